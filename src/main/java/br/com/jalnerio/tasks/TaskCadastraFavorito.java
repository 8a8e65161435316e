/*
 * Sends one ObtemAnunciosRetorno's lCdAnuncio and bFlFavorito, with the stored user code, to the
 * SERVICO_CADASTRA_FAVORITO service in the background. No dialog is shown. The outcome goes to the
 * IComunicacaoGeral listener as the boolean result plus sMensagem.
 */
package br.com.jalnerio.tasks;

import android.content.Context;
import android.os.AsyncTask;

import br.com.jalnerio.R;
import br.com.jalnerio.base.IComunicacaoGeral;
import br.com.jalnerio.model.ObjetoResposta;
import br.com.jalnerio.model.ObtemAnunciosRetorno;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.Comunicacao;

import java.util.HashMap;
import java.util.Map;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class TaskCadastraFavorito extends AsyncTask<Void, Boolean, Boolean>
{
    private Context context;
    private String sMensagem;
    private IComunicacaoGeral comunicacaoGeral;
    private ObtemAnunciosRetorno obtemAnunciosRetorno;

    public TaskCadastraFavorito(Context context, IComunicacaoGeral comunicacaoGeral, ObtemAnunciosRetorno obtemAnunciosRetorno)
    {
        this.context = null;
        this.sMensagem = "";
        this.comunicacaoGeral = null;
        this.obtemAnunciosRetorno = null;

        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.obtemAnunciosRetorno = obtemAnunciosRetorno;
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
            // Read from stored user settings when the background step runs, not supplied by the
            // caller.
            mapDados.put("CD_USUARIO", Apoio.retornaConfigValorLongUsuario(context, "CD_USUARIO"));
            mapDados.put("CD_ANUNCIO", this.obtemAnunciosRetorno.lCdAnuncio);
            // The flag is read when the background step runs, so the value it holds at that moment
            // is what the server receives as FL_INCLUIR.
            mapDados.put("FL_INCLUIR", this.obtemAnunciosRetorno.bFlFavorito);

            ObjetoResposta resposta = Comunicacao.chamaServico(Comunicacao.URL_CONEXAO_SERVIDOR + Comunicacao.SERVICO_CADASTRA_FAVORITO,
                                                               "POST",
                                                               Apoio.montaObjetoEnvioJSON(mapDados),
                                                               10,
                                                               "application/json",
                                                               true, true, true, true);
            // Only a positive iCodigo is success; otherwise the server's message goes to the
            // listener.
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
            // A missing connection or a null obtemAnunciosRetorno both end here, as a logged error
            // and a message with the result false.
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
            // The payload is always the message String, which is empty after a success, so the
            // listener decides from the boolean.
            this.comunicacaoGeral.comunicaGeral(this.getClass(), 0, resultado, this.sMensagem);
        }
        catch (Exception ex)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            // If the listener throws, the error is logged and shown in an alert on the UI thread.
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), ex), context.getString(R.string.atencao), context.getString(R.string.ok));
        }
    }
}
