/*
 * Uploads one locally saved photo or video as Base64 to the SERVICO_CADASTRA_CACHE_FOTOS service,
 * tagged with sCdSequenciaFoto and an order number. The file is found by a naming rule: sPath plus
 * iContFotosVideosEnviados plus an extension chosen by tipoImagem.iFlVideo. No dialog is shown.
 * onPostExecute reports the boolean result and sMensagem to the IComunicacaoGeral listener.
 */
package br.com.jalnerio.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;

import br.com.jalnerio.R;
import br.com.jalnerio.base.IComunicacaoGeral;
import br.com.jalnerio.constant.Const;
import br.com.jalnerio.model.ObjetoResposta;
import br.com.jalnerio.model.TipoImagem;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.Comunicacao;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class TaskCadastraCacheFotos extends AsyncTask<Void, Boolean, Boolean>
{
    private Context context;
    private String sMensagem;
    private IComunicacaoGeral comunicacaoGeral;
    private String sCdSequenciaFoto;
    private TipoImagem tipoImagem;
    private String sPath;
    /**
     * This value is both the file name and NR_ORDEM, so the file on disk must be named after the
     * same number the server receives.
     */
    private int iContFotosVideosEnviados;

    public TaskCadastraCacheFotos(Context context, IComunicacaoGeral comunicacaoGeral, String sCdSequenciaFoto, int iContFotosVideosEnviados, TipoImagem tipoImagem, String sPath)
    {
        this.context = null;
        this.sMensagem = "";
        this.comunicacaoGeral = null;
        this.sCdSequenciaFoto = "";
        this.sPath = "";
        this.iContFotosVideosEnviados = 0;
        this.tipoImagem = null;

        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.sCdSequenciaFoto = sCdSequenciaFoto;
        this.iContFotosVideosEnviados = iContFotosVideosEnviados;
        this.tipoImagem = tipoImagem;
        this.sPath = sPath;
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        boolean bRetorno = false;
        try
        {
            //Gera o erro de conexao caso não tenha a internet
            Apoio.verificaErroConexaoInternet(context);

            File file =  null;
            Bitmap bitmap = null;

            Map<String, Object> mapDados = new HashMap<>();
            mapDados.put("CD_SEQUENCIA_FOTOS", this.sCdSequenciaFoto);
            mapDados.put("NR_ORDEM", this.iContFotosVideosEnviados);
            // Any iFlVideo other than Const.TIPO_VIDEO is handled as an image. A null tipoImagem
            // throws here, and the catch turns that into a failure.
            if (this.tipoImagem.iFlVideo == Const.TIPO_VIDEO)
            {
                // For example, a count of 3 reads 3.mp4 inside sPath and sends NR_ORDEM 3.
                file = new File(this.sPath, this.iContFotosVideosEnviados + ".mp4");
                // The authority is the package name plus ".br.com.jalnerio". FileProvider throws
                // unless that authority matches a provider configured for the directory, and the
                // catch turns the exception into a failure message.
                Uri uri = FileProvider.getUriForFile(this.context, this.context.getPackageName() + ".br.com.jalnerio", file);

                mapDados.put("DS_FOTO", Apoio.converteVideoBase64(this.context, uri));
            }
            else
            {
                file = new File(this.sPath, this.iContFotosVideosEnviados + ".png");
                // decodeFile returns null instead of throwing when the file is missing or cannot
                // be decoded, so that case reaches converteParaBase64 with a null bitmap.
                bitmap = BitmapFactory.decodeFile(file.getPath());

                mapDados.put("DS_FOTO", Apoio.converteParaBase64(bitmap));
            }
            // The flag is sent exactly as received, so the server gets the same value that chose
            // the file extension above.
            mapDados.put("FL_VIDEO", this.tipoImagem.iFlVideo);

            // The fourth argument is 40, as in TaskCadastraAnuncio. The first two trailing flags
            // are false here, where the other app services pass true.
            ObjetoResposta resposta = Comunicacao.chamaServico(Comunicacao.URL_CONEXAO_SERVIDOR + Comunicacao.SERVICO_CADASTRA_CACHE_FOTOS,
                                                               "POST",
                                                               Apoio.montaObjetoEnvioJSON(mapDados),
                                                               40,
                                                               "application/json",
                                                               false,
                                                               false,
                                                               true, true);
            if (resposta.iCodigo > 0)
            {
                bRetorno = true;
            }
            else
            {
                this.sMensagem = resposta.sMensagem;
            }
        }
        catch (Exception ex)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            this.sMensagem = Apoio.getMsgErr(context, ex);
        }

        return bRetorno;
    }

    @Override
    protected void onPostExecute(Boolean resultado)
    {
        super.onPostExecute(resultado);
        try
        {
            // The payload is the message String in both cases, and it is empty after a success.
            this.comunicacaoGeral.comunicaGeral(this.getClass(), 0, resultado, this.sMensagem);
        }
        catch (Exception ex)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), ex), context.getString(R.string.atencao), context.getString(R.string.ok));
        }
    }
}
