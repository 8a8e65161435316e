/*
 * Plays a pet video whose id comes from the Intent, using a local copy named video.mp4 in the
 * app's storage directory when one exists. If there is no copy, it starts
 * TaskObtemFotoAnuncioCadastrado for the video. onReceiveData then decodes the Base64 result,
 * writes it to that same file and loads it. Either path gives the VideoView a FileProvider URI and
 * a MediaController, and onPrepared starts playback once the player is ready. Player errors are
 * turned into short toasts for four detail codes.
 */
package br.com.jalnerio.telas;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import br.com.jalnerio.R;
import br.com.jalnerio.base.OblevexActivity;
import br.com.jalnerio.constant.Const;
import br.com.jalnerio.tasks.TaskObtemFotoAnuncioCadastrado;
import br.com.jalnerio.util.Apoio;

import java.io.File;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class FrmVisualizarVideo extends OblevexActivity implements
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    //VIEWS
    private Toolbar toolbar = null;
    private VideoView videoView = null;

    //VARIÁVEIS DE CONTROLE
    private String sNomePet = null;
    private String sImagemBase64 = null;
    /**
     * Id of the video to fetch, read from EXTRA_IMAGENS and 0 when that extra is missing.
     */
    private long lCdFoto = 0;
    private MediaController mediaController = null;
    private Uri uri = null;
    private File file = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.frm_visualiza_video);

        super.onCreate(savedInstanceState);

    }

    @Override
    public void iniciaControles() throws Exception {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        videoView = (VideoView) findViewById(R.id.videoView);

        // sNomePet comes from obtemParametros, so the toolbar title is the pet name only when that
        // method runs before this one.
        Apoio.adicionaBotaoVoltarToolbar(this, toolbar, this, false, sNomePet);

        // The prepared and error listeners are registered here, before carregaDados sets a URI, so
        // the callbacks are in place before the player starts preparing.
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);

    }

    @Override
    public void carregaDados() throws Exception {

        //CASO JA EXISTA O VIDEO NO DIRETORIO
        file = new File(Apoio.getPathSDCard(FrmVisualizarVideo.this), "video.mp4");
        if(file.exists()){

            // The authority is the package name plus a fixed suffix. It must match a FileProvider
            // declared in the manifest whose paths cover this file, or getUriForFile throws.
            uri = FileProvider.getUriForFile(FrmVisualizarVideo.this, getApplicationContext().getPackageName() + ".br.com.jalnerio", file);
            videoView.setVideoURI(uri);

            mediaController = new MediaController(this);
            videoView.setMediaController(mediaController);

            // Seeks to 100 ms into the clip. Playback itself starts later, in onPrepared.
            videoView.seekTo(100);

            // Returns early so an existing local copy is played without starting the download
            // task.
            return;

        }

        TaskObtemFotoAnuncioCadastrado task = new TaskObtemFotoAnuncioCadastrado(FrmVisualizarVideo.this, FrmVisualizarVideo.this, lCdFoto, Const.TIPO_VIDEO, true);
        // The task runs asynchronously and delivers its result to onReceiveData.
        task.execute();

    }

    @Override
    public void obtemParametros() throws Exception {

        Intent chamadorTelaVisualizacao = getIntent();
        lCdFoto = chamadorTelaVisualizacao.getLongExtra("EXTRA_IMAGENS", 0);
        sNomePet = chamadorTelaVisualizacao.getStringExtra("EXTRA_NOME_PET");

    }

    @Override
    public void onReceiveData(Class classe, int iCallback, boolean bExecucaoOK, Object...resultado) throws Exception {

        // Only results from the video task are handled, and results from any other class are
        // ignored.
        if(classe == TaskObtemFotoAnuncioCadastrado.class) {

            if(bExecucaoOK) {

                // On success resultado[0] holds the video as a Base64 string, and on failure it
                // holds the message shown in the else branch.
                sImagemBase64 = (String) resultado[0];

                //TRADUZ ARRAY DE BYTES
                byte[] bytes = Apoio.converteBase64ByteArray(sImagemBase64);

                //GRAVA ARQUIVO LOCALMENTE
                file = new File(Apoio.getPathSDCard(FrmVisualizarVideo.this), "video.mp4");
                // Writes to the same file name checked in carregaDados, replacing any earlier
                // copy, so later visits find it and skip the download.
                Apoio.gravaArquivo(bytes, file);

                uri = FileProvider.getUriForFile(FrmVisualizarVideo.this, getApplicationContext().getPackageName() + ".br.com.jalnerio", file);
                videoView.setVideoURI(uri);

                mediaController = new MediaController(this);
                videoView.setMediaController(mediaController);

                videoView.seekTo(100);

            }else{

                DialogAlerta.show(FrmVisualizarVideo.this, resultado[0].toString(), getString(R.string.atencao), getString(R.string.ok));

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);

        try{

            switch (item.getItemId()){

                case android.R.id.home:
                    onBackPressed();
                    break;
            }

        }catch(Exception e){

            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(FrmVisualizarVideo.this), Apoio.getArqErr());

            DialogAlerta.show(FrmVisualizarVideo.this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));

        }

        // Returns true for every item, which ends menu handling at this screen.
        return true;

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        Apoio.finalizaActivity(this, RESULT_CANCELED);

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        // Only the unknown and server-died codes lead to a toast from handleExtras, and every
        // other code is dropped silently.
        switch (what) {

            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                try{
                    handleExtras(extra);
                }catch(Exception e){
                    LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(FrmVisualizarVideo.this), Apoio.getArqErr());
                    DialogAlerta.show(FrmVisualizarVideo.this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
                }
                break;

            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                try{
                    handleExtras(extra);
                }catch(Exception e){
                    LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(FrmVisualizarVideo.this), Apoio.getArqErr());
                    DialogAlerta.show(FrmVisualizarVideo.this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
                }
                break;

            default:
                break;
        }

        // Returning true reports the error as handled, so the player does not go on to call a
        // completion listener.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        videoView.start();
    }


    /**
     * Shows a toast naming the detail code for the IO, timed-out, malformed and unsupported cases,
     * and shows nothing for any other value.
     */
    private void handleExtras(int extra) {

        switch (extra) {

            case MediaPlayer.MEDIA_ERROR_IO:
                Toast.makeText(this, "MEDIA_ERROR_IO", Toast.LENGTH_SHORT).show();
                break;

            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                Toast.makeText(this, "MEDIA_ERROR_TIMED_OUT", Toast.LENGTH_SHORT).show();
                break;

            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                Toast.makeText(this, "MEDIA_ERROR_MALFORMED", Toast.LENGTH_SHORT).show();
                break;

            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                Toast.makeText(this, "MEDIA_ERROR_UNSUPPORTED", Toast.LENGTH_SHORT).show();
                break;

        }

    }

}
