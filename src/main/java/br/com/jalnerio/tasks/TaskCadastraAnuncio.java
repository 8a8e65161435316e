/*
 * Sends an EnvioAnuncioServidor to the server in the background behind a progress dialog. The
 * target is SERVICO_ALTERAR_ANUNCIO when bAlterar is true and SERVICO_CADASTRA_ANUNCIO otherwise.
 * The request always carries the anuncios part and sCdSequenciaFoto, and carries transacoes only
 * on the non-alter path. The reply body is read as a String into sCdAnuncio. onPostExecute passes
 * sCdAnuncio on success or sMensagem on failure to the IComunicacaoGeral listener, and always
 * hides the dialog.
 */
package br.com.jalnerio.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import br.com.jalnerio.R;
import br.com.jalnerio.base.IComunicacaoGeral;
import br.com.jalnerio.model.EnvioAnuncioServidor;
import br.com.jalnerio.model.ObjetoResposta;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.Comunicacao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class TaskCadastraAnuncio extends AsyncTask<Void, Boolean, Boolean>
{
    private EnvioAnuncioServidor envioAnuncioServidor;
    private Context context;
    private String sMensagem;
    private IComunicacaoGeral comunicacaoGeral;
    private AlertDialog alertDialog;
    /**
     * This flag chooses both the dialog text and the service. False selects the path that also
     * sends TRANSACOES.
     */
    private boolean bAlterar;
    /**
     * Sent under CD_SEQUENCIA_FOTOS, the same key that TaskCadastraCacheFotos sends with each
     * uploaded file.
     */
    private String sCdSequenciaFoto;
    private String sCdAnuncio;

    public TaskCadastraAnuncio(Context context, IComunicacaoGeral comunicacaoGeral, EnvioAnuncioServidor envioAnuncioServidor, String sCdSequenciaFoto, boolean bAlterar)
    {
        this.envioAnuncioServidor = null;
        this.context = null;
        this.sMensagem = "";
        this.comunicacaoGeral = null;
        this.alertDialog = null;
        this.bAlterar = false;
        this.sCdSequenciaFoto = "";
        this.sCdAnuncio = "";

        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.envioAnuncioServidor = envioAnuncioServidor;
        this.bAlterar = bAlterar;
        this.sCdSequenciaFoto = sCdSequenciaFoto;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        // The branches differ only in the message text. Both assign the dialog that onPostExecute
        // hides.
        if (bAlterar)
        {
            this.alertDialog = Apoio.criarProgressBar(context, context.getString(R.string.msg_aguarde_finalizando_alteracao));
            this.alertDialog.show();
        }
        else
        {
            this.alertDialog = Apoio.criarProgressBar(context, context.getString(R.string.msg_cadastrando_anuncio));
            this.alertDialog.show();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        boolean bRetorno = false;
        try
        {
            //Gera o erro de conexao caso não tenha a internet
            Apoio.verificaErroConexaoInternet(context);

            Map<String, Object> mapDados = new HashMap<>();
            // Only the anuncios part of envioAnuncioServidor is sent on both paths. If
            // envioAnuncioServidor is null this line throws, and the catch turns that into a
            // failure message.
            mapDados.put("ANUNCIO", this.envioAnuncioServidor.anuncios);
            mapDados.put("CD_SEQUENCIA_FOTOS", this.sCdSequenciaFoto);

            String sMetodoServidor = "";
            if (bAlterar)
            {
                sMetodoServidor = Comunicacao.SERVICO_ALTERAR_ANUNCIO;
            }
            else
            {
                sMetodoServidor = Comunicacao.SERVICO_CADASTRA_ANUNCIO;
                // TRANSACOES is added only here, so an alter request carries just ANUNCIO and
                // CD_SEQUENCIA_FOTOS.
                mapDados.put("TRANSACOES", this.envioAnuncioServidor.transacoes);
            }

            String sJSONParametros = Apoio.montaObjetoEnvioJSON(mapDados);

            // The fourth argument is 40 here, against 10 in most other tasks. The trailing flags
            // match those of the other app services.
            ObjetoResposta resposta = Comunicacao.chamaServico(Comunicacao.URL_CONEXAO_SERVIDOR + sMetodoServidor,
                                                               "POST",
                                                               sJSONParametros,
                                                               40,
                                                               "application/json",
                                                               true, true, true, true);
            if (resposta.iCodigo > 0)
            {
                Gson gson = Apoio.criaGsonPadrao();
                // TypeToken<String> behaves like String.class, so a JSON string body becomes
                // sCdAnuncio directly. A JSON null leaves sCdAnuncio null even though the result
                // is true.
                this.sCdAnuncio = gson.fromJson(resposta.sObjeto,
                                                new TypeToken<String>(){}.getType());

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
            if (resultado)
            {
                // On success the payload is sCdAnuncio; on failure it is the message String.
                this.comunicacaoGeral.comunicaGeral(this.getClass(), 0, true, this.sCdAnuncio);
            }
            else
            {
                this.comunicacaoGeral.comunicaGeral(this.getClass(), 0, false, this.sMensagem);
            }
        }
        catch (Exception ex)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), ex), context.getString(R.string.atencao), context.getString(R.string.ok));
        }
        finally
        {
            Apoio.escondeProgressBar(this.alertDialog);
        }
    }
}
