/*
 * Compresses a video into an output path with SiliCompressor off the UI thread while a
 * "compressing video" progress dialog is shown, then passes the result to an IComunicacaoGeral
 * listener. doInBackground records success in bResult and returns the path that compressVideo
 * gives back. onPostExecute sends the flag, the source file and that path together. The execute
 * arguments are ignored; the input and output files come from the constructor.
 */
package br.com.jalnerio.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import br.com.jalnerio.R;
import br.com.jalnerio.base.IComunicacaoGeral;
import br.com.jalnerio.util.Apoio;

import com.iceteck.silicompressorr.SiliCompressor;

import java.io.File;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class TaskCompressVideo extends AsyncTask<String, String, String> {

    private Context context = null;
    private File fileVideo = null;
    private File fileVideoOutput = null;
    private IComunicacaoGeral comunicacaoGeral = null;

    /**
     * Written in doInBackground and read in onPostExecute. It is true whenever compressVideo
     * returns without throwing, even if the returned path is null.
     */
    boolean bResult = false;
    private AlertDialog alertDialog = null;

    public TaskCompressVideo(Context context, IComunicacaoGeral comunicacaoGeral, File fileVideo, File fileVideoOutput) {
        this.context = context;
        this.fileVideo = fileVideo;
        this.fileVideoOutput = fileVideoOutput;
        this.comunicacaoGeral = comunicacaoGeral;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.alertDialog = Apoio.criarProgressBar(context, context.getString(R.string.compactando_video));
        this.alertDialog.show();
    }

    @Override
    protected String doInBackground(String... strings) {
        String sVideoFile = null;

        try {
            // What reaches the listener is the returned string, not the fileVideoOutput path
            // passed in here.
            sVideoFile = SiliCompressor.with(this.context).compressVideo(
                    this.fileVideo.getPath(),
                    this.fileVideoOutput.getPath()
            );
            this.bResult = true;
        } catch (Exception ex) {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogsSDCard(this.context), Apoio.getArqErr());
            this.bResult = false;
        }

        // Null when compression threw, so in that case the listener receives false together with a
        // null path.
        return sVideoFile;
    }

    @Override
    protected void onPostExecute(String sVideoFile) {
        super.onPostExecute(sVideoFile);

        try {
            // The source file goes along with the result, so the listener can match the output to
            // its input.
            this.comunicacaoGeral.comunicaGeral(getClass(), 0, this.bResult, this.fileVideo, sVideoFile);
        } catch (Exception ex) {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogsSDCard(this.context), Apoio.getArqErr());
            DialogAlerta.show(this.context, Apoio.getMsgErr(getClass(), ex), this.context.getString(R.string.atencao), this.context.getString(R.string.ok));
        } finally {
            // Runs even when the listener throws, so the dialog does not stay open.
            Apoio.escondeProgressBar(this.alertDialog);
        }
    }
}
