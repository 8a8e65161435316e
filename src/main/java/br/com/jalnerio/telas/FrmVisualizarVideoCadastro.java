/*
 * Plays a video saved locally during listing creation, taken from the folder named by
 * EXTRA_NOME_PASTA in a file named after the id in EXTRA_IMAGENS. It differs from the general
 * video screen in having no download path. When the file is absent, no video is loaded and the
 * screen stays empty. When it exists, it gets a FileProvider URI and a MediaController, and
 * onPrepared starts playback. Player errors are reported as short toasts for four detail codes.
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
import br.com.jalnerio.util.Apoio;

import java.io.File;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class FrmVisualizarVideoCadastro extends OblevexActivity implements
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    //VIEWS
    private Toolbar toolbar = null;
    private VideoView videoView = null;

    //VARIÁVEIS DE CONTROLE
    private String sNomePet = null;
    private String sImagemBase64 = null;
    /**
     * Id used as the file name, read from EXTRA_IMAGENS and 0 when the extra is missing, which
     * would look for 0.mp4.
     */
    private long lCdFoto = 0;
    private MediaController mediaController = null;
    private Uri uri = null;
    private File file = null;
    /**
     * Folder name from EXTRA_NOME_PASTA, passed to Apoio.getPathArmazenamentoAnuncios to find the
     * directory holding the video.
     */
    private String sPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.frm_visualiza_video);

        super.onCreate(savedInstanceState);

    }

    @Override
    public void iniciaControles() throws Exception {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        videoView = (VideoView) findViewById(R.id.videoView);

        Apoio.adicionaBotaoVoltarToolbar(this, toolbar, this, false, sNomePet);

        // The listeners are registered before carregaDados sets a URI, so onPrepared can start
        // playback and onError can report failures.
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);

    }

    @Override
    public void carregaDados() throws Exception {

        // The file name is built from the id, for example an id of 42 gives 42.mp4 inside the
        // folder from sPath.
        file = new File(Apoio.getPathArmazenamentoAnuncios(FrmVisualizarVideoCadastro.this, sPath), lCdFoto + ".mp4");
        if(file.exists()){

            // The authority must match a FileProvider declared in the manifest whose paths include
            // this storage folder, or getUriForFile throws.
            uri = FileProvider.getUriForFile(FrmVisualizarVideoCadastro.this, getApplicationContext().getPackageName() + ".br.com.jalnerio", file);
            videoView.setVideoURI(uri);

            mediaController = new MediaController(this);
            videoView.setMediaController(mediaController);

            // Seeks to 100 ms into the clip, and onPrepared then starts playback.
            videoView.seekTo(100);

        }
    }

    @Override
    public void obtemParametros() throws Exception {

        Intent chamadorTelaVisualizacao = getIntent();
        lCdFoto = chamadorTelaVisualizacao.getLongExtra("EXTRA_IMAGENS", 0);
        sPath = chamadorTelaVisualizacao.getStringExtra("EXTRA_NOME_PASTA");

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

            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(FrmVisualizarVideoCadastro.this), Apoio.getArqErr());

            DialogAlerta.show(FrmVisualizarVideoCadastro.this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));

        }

        // Returns true for every menu item, which ends menu handling at this screen.
        return true;

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        Apoio.finalizaActivity(this, RESULT_CANCELED);

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        // Only the unknown and server-died codes lead to a toast, and other codes are ignored.
        switch (what) {

            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                try{
                    handleExtras(extra);
                }catch(Exception e){
                    LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(FrmVisualizarVideoCadastro.this), Apoio.getArqErr());
                    DialogAlerta.show(FrmVisualizarVideoCadastro.this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
                }
                break;

            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                try{
                    handleExtras(extra);
                }catch(Exception e){
                    LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(FrmVisualizarVideoCadastro.this), Apoio.getArqErr());
                    DialogAlerta.show(FrmVisualizarVideoCadastro.this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
                }
                break;

            default:
                break;
        }

        // Returning true marks the error as handled, so no completion callback follows it.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        videoView.start();
    }


    /**
     * Shows a toast naming the detail code for the IO, timed-out, malformed and unsupported cases,
     * and does nothing for any other value.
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
