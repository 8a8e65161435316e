/*
 * Looks up a CEP string in the background and passes either a DadosCEP object or an error message
 * to the IComunicacaoGeral listener. There is no onPreExecute override and no dialog.
 * doInBackground fills either dadosCEP or sMensagem, and onPostExecute sends whichever one matches
 * the returned flag.
 */
package br.com.jalnerio.tasks;

import android.content.Context;
import android.os.AsyncTask;

import br.com.jalnerio.R;
import br.com.jalnerio.base.IComunicacaoGeral;
import br.com.jalnerio.model.DadosCEP;
import br.com.jalnerio.model.ObjetoResposta;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.Comunicacao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class TaskBuscaCEP extends AsyncTask<Void, Boolean, Boolean>
{
    private Context context;
    private String sMensagem;
    private IComunicacaoGeral comunicacaoGeral;
    private DadosCEP dadosCEP;
    private String sCEP;

    public TaskBuscaCEP(Context context, IComunicacaoGeral comunicacaoGeral, String sCEP)
    {
        this.context = null;
        this.sMensagem = "";
        this.comunicacaoGeral = null;
        this.dadosCEP = null;
        this.sCEP = "";

        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.sCEP = sCEP;
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        boolean bRetorno = false;

        try
        {
            //Gera o erro de conexao caso não tenha a internet
            Apoio.verificaErroConexaoInternet(context);

            // The target is URL_LINK_CEP on its own, not URL_CONEXAO_SERVIDOR plus a service name.
            // The four trailing flags are all false, where the app's own services pass true. The
            // CEP is serialized by itself as the JSON body, not wrapped in a map.
            ObjetoResposta resposta = Comunicacao.chamaServico(Comunicacao.URL_LINK_CEP,
                                                               "POST",
                                                               Apoio.montaObjetoEnvioJSON(this.sCEP),
                                                               10,
                                                               "application/json",
                                                               false,
                                                               false,
                                                               false,
                                                               false);
            if (resposta.iCodigo > 0)
            {
                Gson gson = Apoio.criaGsonPadrao();

                // A TypeToken of a non-generic type behaves like DadosCEP.class. If the body is a
                // JSON null, Gson returns null and that null is still reported together with true.
                this.dadosCEP = gson.fromJson(resposta.sObjeto,
                                              new TypeToken<DadosCEP>() {}.getType());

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
            // Connection failures and parsing errors alike end here: they are logged and turned
            // into the message sent with false.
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
                // On success the listener receives the DadosCEP; on failure it receives the
                // message String.
                comunicacaoGeral.comunicaGeral(this.getClass(), 0, true, this.dadosCEP);
            }
            else
            {
                comunicacaoGeral.comunicaGeral(this.getClass(), 0, false, this.sMensagem);
            }
        }
        catch (Exception ex)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), ex), context.getString(R.string.atencao), context.getString(R.string.ok));
        }
    }
}
