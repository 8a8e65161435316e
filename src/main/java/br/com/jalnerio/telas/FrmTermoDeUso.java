/*
 * Shows the terms of use as HTML in a WebView with a transparent background. TaskConfiguracoes
 * loads the text, and its callback in onReceiveData either renders configuracoes.sDsTermoUso or
 * shows an error panel with a retry. A retry tagged with this class runs carregaDados again. The
 * toolbar home item and the back key both close the screen with RESULT_CANCELED.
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

public class FrmTermoDeUso extends OblevexActivity {

    private Toolbar toolbar = null;

    private WebView webTermoUso = null;

    private LinearLayout lnlErroTermoUso = null;

    /**
     * Null until a successful TaskConfiguracoes callback sets it.
     */
    private Configuracoes configuracoes = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_termo_de_uso);
        // The layout is set before the base onCreate, so any view lookup made during that call
        // finds this screen's views.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        webTermoUso = (WebView) findViewById(R.id.wbvTermoUso);

        lnlErroTermoUso = (LinearLayout) findViewById(R.id.lnlErroTermoUso);

        Apoio.adicionaBotaoVoltarToolbar(this, toolbar, this, false, getString(R.string.actionbar_termo));

        //parte de codigo para tornar o fundo do WebView transparente
        webTermoUso.setBackgroundColor(Color.TRANSPARENT);
        // JavaScript is enabled so that scripts inside the served HTML can run.
        webTermoUso.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void carregaDados() throws Exception {
        // All ids and the flag are zero, since only the shared configuration text is needed. The
        // result arrives asynchronously in onReceiveData.
        new TaskConfiguracoes(this, 0, 0, (short) 0, this).execute();
    }

    private void carregaTextoTela() throws Exception {
        // With a null base URL, text/html and utf-8, the string is rendered as a page, and each
        // successful load replaces the previous document.
        webTermoUso.loadDataWithBaseURL(null, configuracoes.sDsTermoUso, "text/html", "utf-8", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base handling runs first, and true is returned for every item.
        super.onOptionsItemSelected(item);
        try {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e),
                             Apoio.getPathLogsSDCard(this),
                             Apoio.getArqErr());
            DialogAlerta.show(this,
                              Apoio.getMsgErr(getClass(), e),
                              getString(R.string.atencao),
                              getString(R.string.ok));
        }
        return true;
    }

    @Override
    public void onReceiveData(Class classe, int iCdRetorno, boolean bSucesso, Object... parametros) {
        try {
            if (classe == TaskConfiguracoes.class){
                if (bSucesso) {
                    // On success the first parameter is the Configuracoes object; on failure it is
                    // the message String.
                    configuracoes = (Configuracoes) parametros[0];

                    // Clears an error panel left by an earlier failed attempt.
                    LnlTentarNovamente.escondeViewErro(lnlErroTermoUso);

                    carregaTextoTela();
                }
                else {
                    String sDsMensagem = (String) parametros[0];
                    LnlTentarNovamente tentarNovamente = new LnlTentarNovamente(this);
                    // The retry is tagged with getClass(), which matches the FrmTermoDeUso check
                    // in the retry branch below.
                    tentarNovamente.mostrarViewErro(this, lnlErroTermoUso, sDsMensagem, getString(R.string.tentar_novamente), getClass());
                }
            } else if (classe == LnlTentarNovamente.class){
                // Loading restarts only for a retry raised by this screen's own panel.
                if ((Class) parametros[0] == FrmTermoDeUso.class){
                    carregaDados();
                }
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e),
                             Apoio.getPathLogsSDCard(this),
                             Apoio.getArqErr());
            DialogAlerta.show(this,
                              Apoio.getMsgErr(getClass(), e),
                              getString(R.string.atencao),
                              getString(R.string.ok));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The platform back handling runs first, and then the screen finishes with
        // RESULT_CANCELED.
        Apoio.finalizaActivity(this, RESULT_CANCELED);
    }
}
