/*
 * Posts the UsuariosEquipamentos object as JSON to the SERVICO_CADASTRA_APARELHO service on a
 * worker thread. The task takes no listener and shows no dialog, and onPostExecute does nothing
 * beyond the base call. The caller therefore gets no result back, and a failure leaves only the
 * log entry written in doInBackground.
 */
package br.com.jalnerio.tasks;

import android.content.Context;
import android.os.AsyncTask;

import br.com.jalnerio.model.ObjetoResposta;
import br.com.jalnerio.model.UsuariosEquipamentos;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.Comunicacao;

import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class TaskAtualizarToken extends AsyncTask<Void, Boolean, Boolean>
{
    private Context context;
    private String sMensagem;
    private UsuariosEquipamentos usuariosEquipamentos;

    public TaskAtualizarToken(Context context, UsuariosEquipamentos usuariosEquipamentos)
    {
        this.context = null;
        this.sMensagem = "";
        this.usuariosEquipamentos = null;

        this.context = context;
        this.usuariosEquipamentos = usuariosEquipamentos;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        boolean bRetorno = false;
        try
        {
            //Gera o erro de conexao caso não tenha a internet
            Apoio.verificaErroConexaoInternet(context);

            // The request has the same shape as in the other tasks: the model object is serialized
            // whole and posted. A positive iCodigo is treated as success.
            ObjetoResposta resposta = Comunicacao.chamaServico(Comunicacao.URL_CONEXAO_SERVIDOR + Comunicacao.SERVICO_CADASTRA_APARELHO,
                                                               "POST",
                                                               Apoio.montaObjetoEnvioJSON(this.usuariosEquipamentos),
                                                               10,
                                                               "application/json",
                                                               true, true, true, true);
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
            // A missing connection or any other exception is written to the SD card error log,
            // which is the only trace a failure leaves.
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            this.sMensagem = Apoio.getMsgErr(context, ex);
        }

        return bRetorno;
    }

    @Override
    protected void onPostExecute(Boolean resultado)
    {
        super.onPostExecute(resultado);
    }
}
