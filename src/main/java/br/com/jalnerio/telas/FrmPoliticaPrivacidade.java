/*
 * Shows the privacy policy, fetched as HTML through TaskConfiguracoes, inside a WebView.
 * iniciaControles binds the views and carregaDados starts the task. The task answers through
 * onReceiveData, which stores the Configuracoes result and renders its policy text, or shows a
 * retry view whose report calls carregaDados again. Both the toolbar home button and the back key
 * close the screen with RESULT_CANCELED.
 */
package br.com.jalnerio.telas;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.LinearLayout;

import br.com.jalnerio.R;
import br.com.jalnerio.base.OblevexActivity;
import br.com.jalnerio.model.Configuracoes;
import br.com.jalnerio.tasks.TaskConfiguracoes;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.LnlTentarNovamente;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class FrmPoliticaPrivacidade extends OblevexActivity {
    private Toolbar toolbar = null;
    private WebView webPrivacidade = null;
    private LinearLayout lnlErroPoliticaPrivacidade = null;
    private Configuracoes configuracoes = null;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The layout is set before super.onCreate, so any findViewById reached during the base
        // class's own onCreate can already find these views.
        this.setContentView(R.layout.frm_politica_privacidade);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        webPrivacidade = (WebView) findViewById(R.id.wbvPrivacidade);
        lnlErroPoliticaPrivacidade = (LinearLayout) findViewById(R.id.lnlErroPoliticaPrivacidade);

        Apoio.adicionaBotaoVoltarToolbar(this, toolbar, this, false, getString(R.string.actionbar_politica));

        webPrivacidade.setBackgroundColor(Color.TRANSPARENT);
        // JavaScript is enabled so that scripts inside the fetched policy HTML run when the page
        // is rendered.
        webPrivacidade.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void carregaDados() throws Exception {
        // Nothing is returned here: the task reports its outcome asynchronously to onReceiveData,
        // with clsOrigem set to TaskConfiguracoes.
        new TaskConfiguracoes(this, 0, 0, (short)0, this).execute();
    }

    private void carregaTextoTela() throws Exception {
        // Requires configuracoes to be set, and it is called only right after onReceiveData stores
        // a successful result. With a null base URL the string is rendered as standalone HTML,
        // decoded as UTF-8.
        webPrivacidade.loadDataWithBaseURL(null, configuracoes.sDsPoliticaPrivacidade, "text/html", "utf-8", null);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so the event always counts as handled. Only the home id
        // acts, and it goes through onBackPressed so that both exits share one closing path.
        super.onOptionsItemSelected(item);
        try {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            }
        }
        catch (Exception e) {
            LogTrace.escreve( 	Oblevex.localErro(getClass(),e),
                    Apoio.getPathLogsSDCard(this),
                    Apoio.getArqErr());
            DialogAlerta.show(	this,
                    Apoio.getMsgErr(getClass(),e),
                    getString(R.string.atencao),
                    getString(R.string.ok));
        }
        return true;
    }
    @Override
    public void onReceiveData(Class clsOrigem, int origReq, boolean sucesso, Object... resultados) {
        try {
            // The type of resultados[0] depends on sucesso. On success it is the Configuracoes,
            // and on failure it is the error message as a String, so each cast below matches only
            // its own branch.
            if (clsOrigem == TaskConfiguracoes.class) {
                if (sucesso) {
                    configuracoes = (Configuracoes)resultados[0];
                    LnlTentarNovamente.escondeViewErro(lnlErroPoliticaPrivacidade);
                    carregaTextoTela();
                }
                else {
                    String mensagemErro = (String)resultados[0];
                    new LnlTentarNovamente(this).mostrarViewErro(this, lnlErroPoliticaPrivacidade, mensagemErro, getString(R.string.tentar_novamente), getClass());
                }
            }
            else if (clsOrigem == LnlTentarNovamente.class) {
                // A retry report carries a class in resultados[0]. Only a report naming this
                // screen reloads, and it does so by running the whole configuration task again.
                if ((Class) resultados[0] == FrmPoliticaPrivacidade.class) {
                    carregaDados();
                }
            }
        }
        catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(),e),
                    Apoio.getPathLogsSDCard(this),
                    Apoio.getArqErr());
            DialogAlerta.show(	this,
                    Apoio.getMsgErr(getClass(),e),
                    getString(R.string.atencao),
                    getString(R.string.ok));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the helper closes the screen with RESULT_CANCELED, so a
        // caller waiting for a result sees a cancel.
        Apoio.finalizaActivity(this, RESULT_CANCELED);
    }
}
