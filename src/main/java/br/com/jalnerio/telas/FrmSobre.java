/*
 * Shows the about screen: a welcome title, the installed version name and a build date and time
 * from Apoio, then a text that TaskConfiguracoes fetches asynchronously. The task answers through
 * onReceiveData, which either stores the Configuracoes and fills lblSobre or shows an error panel
 * in lnlErroSobre with a retry action. A retry also arrives through onReceiveData and runs
 * carregaDados again. The two buttons share one OblevexClick listener and open the terms-of-use
 * and privacy-policy screens. The back key and the toolbar home item both close the screen with
 * RESULT_CANCELED.
 */
package br.com.jalnerio.telas;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.jalnerio.R;
import br.com.jalnerio.base.OblevexActivity;
import br.com.jalnerio.base.OblevexClick;
import br.com.jalnerio.model.Configuracoes;
import br.com.jalnerio.tasks.TaskConfiguracoes;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.LnlTentarNovamente;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class FrmSobre extends OblevexActivity implements View.OnClickListener {

    private Toolbar toolbar = null;

    private Button cmdPoliticaPrivacidade = null;
    private Button cmdTermosUso = null;

    private TextView lblVersao = null;
    private TextView lblDataVersao = null;
    private TextView lblSobre = null;
    private TextView lblTituloSobre = null;

    private LinearLayout lnlErroSobre = null;

    /**
     * Set only by a successful TaskConfiguracoes callback and null until then, so carregaTextoTela
     * must not run before that callback.
     */
    private Configuracoes configuracoes = null;

    private OblevexClick oblevexClick = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated before the base onCreate runs, so any view lookup made during
        // that call already finds this screen's views.
        setContentView(R.layout.frm_sobre);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        cmdPoliticaPrivacidade = (Button) findViewById(R.id.cmdPoliticaPrivacidade);
        cmdTermosUso = (Button) findViewById(R.id.cmdTermoUso);

        lblVersao = (TextView) findViewById(R.id.lblVersao);
        lblDataVersao = (TextView) findViewById(R.id.lblDataVersao);
        lblSobre = (TextView) findViewById(R.id.lblSobre);
        lblTituloSobre = (TextView) findViewById(R.id.lblTituloSobre);
        lnlErroSobre = (LinearLayout) findViewById(R.id.lnlErroSobre);

        // Adds a back arrow and the about title to the toolbar; its home item is handled in
        // onOptionsItemSelected.
        Apoio.adicionaBotaoVoltarToolbar(this, toolbar, this, false, getString(R.string.actionbar_sobre));

        oblevexClick = new OblevexClick(this);

        //listeners
        cmdTermosUso.setOnClickListener(oblevexClick);
        cmdPoliticaPrivacidade.setOnClickListener(oblevexClick);
    }

    @Override
    public void carregaDados() throws Exception {
        lblTituloSobre.setText(R.string.bem_vindo_meaudote);
        // Flags 0 request no extra package data; only versionName is read, and it is appended
        // directly to the version hint string.
        PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
        lblVersao.setText(getString(R.string.versao_hint) + pi.versionName);

        lblDataVersao.setText(Apoio.getDataHoraCompilacao());

        // All three arguments are zero here. The result comes back later in onReceiveData, and
        // this method is also the retry entry point, so every label is set again on each attempt.
        new TaskConfiguracoes(this, 0, 0, (short) 0, this).execute();
    }

    private void carregaTextoTela() throws Exception{
        // Reached only after a successful callback has set configuracoes.
        lblSobre.setText(configuracoes.sDsTextoSobre);
    }

    private void abreTelaTermoUso() throws Exception {
        Intent it = new Intent(this, FrmTermoDeUso.class);
        startActivity(it);
    }

    private void abreTelaPoliticaPrivacidade() throws Exception {
        Intent it = new Intent(this, FrmPoliticaPrivacidade.class);
        startActivity(it);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base handling runs first. True is returned for every item, so the event is always
        // consumed here.
        super.onOptionsItemSelected(item);
        try {
            if (item.getItemId() == android.R.id.home) {
                // The toolbar home arrow follows the same path as the back key.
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
    public void onClick(View view) {
        try {
            // Both buttons share one OblevexClick listener, so the clicked view is told apart by
            // identity against the fields.
            if (view == cmdPoliticaPrivacidade) {
                abreTelaPoliticaPrivacidade();
            } else if (view == cmdTermosUso) {
                abreTelaTermoUso();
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
    public void onReceiveData(Class classe, int iCdRetorno, boolean bSucesso, Object... parametros) {
        try {
            if (classe == TaskConfiguracoes.class){
                if (bSucesso) {
                    // On success the first parameter is the Configuracoes object; on failure it is
                    // the error message as a String.
                    configuracoes = (Configuracoes) parametros[0];
                    // Clears an error panel left by an earlier failed attempt before the text is
                    // shown.
                    LnlTentarNovamente.escondeViewErro(lnlErroSobre);

                    carregaTextoTela();
                }
                else {
                    String sDsMensagem = (String) parametros[0];
                    LnlTentarNovamente tentarNovamente = new LnlTentarNovamente(this);
                    // The panel is hidden first and then shown again with the new message and a
                    // retry action tagged with this class.
                    LnlTentarNovamente.escondeViewErro(lnlErroSobre);
                    tentarNovamente.mostrarViewErro(this, lnlErroSobre, sDsMensagem, getString(R.string.tentar_novamente), getClass());
                }
            } else if(classe == LnlTentarNovamente.class){
                // The retry panel reports the class it was tagged with, and only the FrmSobre tag
                // passed by getClass() above restarts loading.
                if ((Class) parametros[0] == FrmSobre.class){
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

        // The platform back handling runs first, and then Apoio finishes the activity with
        // RESULT_CANCELED, so callers never get a success result from this screen.
        Apoio.finalizaActivity(this, RESULT_CANCELED);
    }
}
