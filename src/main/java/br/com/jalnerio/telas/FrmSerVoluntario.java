/*
 * Shows the volunteer page text loaded through TaskConfiguracoes, with one button to join and one
 * to leave. Each button sends its request right away when a user is logged in. Otherwise it opens
 * FrmLogin for a result and records in bDeixarVoluntario which request to send once login returns
 * RESULT_OK. Joining builds a Voluntarios record, filling its city by reverse-geocoding the last
 * saved coordinates, and sends it with TaskEnviarVoluntario. Leaving runs TaskExcluiVoluntario.
 * Every task reports to onReceiveData, which renders the text, shows the retry view, or shows a
 * dialog with the outcome.
 */
package br.com.jalnerio.telas;

import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import br.com.jalnerio.R;
import br.com.jalnerio.base.OblevexActivity;
import br.com.jalnerio.base.OblevexClick;
import br.com.jalnerio.constant.Const;
import br.com.jalnerio.model.Configuracoes;
import br.com.jalnerio.model.Voluntarios;
import br.com.jalnerio.tasks.TaskConfiguracoes;
import br.com.jalnerio.tasks.TaskEnviarVoluntario;
import br.com.jalnerio.tasks.TaskExcluiVoluntario;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.LnlTentarNovamente;

import java.util.List;
import java.util.Locale;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class FrmSerVoluntario extends OblevexActivity implements View.OnClickListener {
    private Toolbar toolbar = null;
    private WebView webSerVoluntario = null;
    private LinearLayout  lnlErroSerVoluntario = null;
    /**
     * Made visible only after the page text loads and hidden again when loading fails.
     */
    private Button cmdSerVoluntario = null;
    private Button cmdDeixarVoluntario = null;

    private Configuracoes configuracoes = null;
    private OblevexClick oblevexClick = null;
    // Which button asked for the login, so that its return sends that button's request.
    private boolean bDeixarVoluntario = false;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The layout is set before super.onCreate so that view lookups reached during the base
        // class's onCreate can find this screen's views.
        this.setContentView(R.layout.frm_ser_voluntario);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        webSerVoluntario = (WebView) findViewById(R.id.wbvSerVoluntario);
        lnlErroSerVoluntario = (LinearLayout) findViewById(R.id.lnlErroSerVoluntario);
        cmdSerVoluntario = (Button) findViewById(R.id.cmdSerVoluntario);
        cmdDeixarVoluntario = (Button) findViewById(R.id.cmdDeixarVoluntario);

        Apoio.adicionaBotaoVoltarToolbar(this, toolbar, this, false, getString(R.string.actionbar_ser_voluntario));

        oblevexClick = new OblevexClick(this);

        webSerVoluntario.setBackgroundColor(Color.TRANSPARENT);
        // The transparent background shows the layout behind the WebView, and scripts inside the
        // loaded HTML are allowed to run.
        webSerVoluntario.getSettings().setJavaScriptEnabled(true);

        cmdSerVoluntario.setOnClickListener(oblevexClick);
        cmdDeixarVoluntario.setOnClickListener(oblevexClick);
    }

    @Override
    public void carregaDados() throws Exception {
            // The result comes back asynchronously to onReceiveData, where success also reveals
            // cmdSerVoluntario.
            new TaskConfiguracoes(this, 0, 0, (short)0, this).execute();
    }

    private void abreTelaLogin() throws Exception {
        Intent i = new Intent(this, FrmLogin.class);
        // The login result arrives in onActivityResult under Const.RETORNO_TELA_LOGIN, where
        // bDeixarVoluntario decides which request to send.
        startActivityForResult(i, Const.RETORNO_TELA_LOGIN);
    }

    private void carregaTextoTela() throws Exception {
        // Requires configuracoes, which is assigned just before this call in the successful
        // TaskConfiguracoes branch.
        webSerVoluntario.loadDataWithBaseURL(null, configuracoes.sDsTextoVoluntario, "text/html", "utf-8", null);
    }

    /**
     * Builds a new volunteer record for the logged-in user and sends it. The user code comes from
     * stored user configuration, and the city comes from the last saved coordinates when there are
     * any.
     */
    private void enviaSolicitacaoVoluntario() throws Exception {
        Voluntarios voluntarios = new Voluntarios();
        voluntarios.lCdVoluntario = 0;
        voluntarios.lCdUsuario = Apoio.retornaConfigValorLongUsuario(this, "CD_USUARIO");
        // The fixed date string and the empty motive and city are sent as they stand. Only the
        // city may be replaced below.
        voluntarios.sDataEnvioEmail = "0001-01-01 00:00:00";
        voluntarios.sMotivoVoluntario = "";
        voluntarios.sCidade = "";

        // Both coordinates are read from saved preferences rather than from a live location
        // request, so the city reflects whatever was stored last.
        double latitude  = Apoio.retornaDadosLatLong(this, "PREFS_LATITUDE");
        double longitude = Apoio.retornaDadosLatLong(this, "PREFS_LONGITUDE");

        // Obtém a cidade a partir da última localização salva
        if (latitude != 0) {
            // This block is reached only when the saved latitude is non-zero. A latitude of
            // exactly 0 skips geocoding, so sCidade stays empty. At most one address is requested.
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            List<Address> listaEnderecos = null;

            // One lookup: a null list (no geocoder service) or any exception leaves the city empty.
            try {
                listaEnderecos = geocoder.getFromLocation(latitude, longitude, 1);
            }
            catch (Exception ignore) {
            }

            // getSubAdminArea can return null when the address lacks that field, so sCidade may
            // end up null rather than empty.
            if (listaEnderecos != null && !listaEnderecos.isEmpty())
                voluntarios.sCidade = listaEnderecos.get(0).getSubAdminArea();
        }

        // The server's answer arrives in onReceiveData under TaskEnviarVoluntario and is shown in
        // a dialog.
        new TaskEnviarVoluntario(this,this,voluntarios).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        try {
            // Returns true for every item. The home id closes the screen through onBackPressed,
            // the same path the back key uses.
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            }
        }
        catch (Exception e) {
            LogTrace.escreve(   Oblevex.localErro(getClass(),e),
                                Apoio.getPathLogsSDCard(this),
                                Apoio.getArqErr());
            DialogAlerta.show(  this,
                                Apoio.getMsgErr(getClass(),e),
                                getString(R.string.atencao),
                                getString(R.string.ok));
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        try {
            // Set on every click before the branch runs, so the latest button wins. For example,
            // tapping join after leave resets the flag to false.
            bDeixarVoluntario = view == cmdDeixarVoluntario;
            if (view == cmdSerVoluntario) {
                // Users who are not logged in are sent to login first. A successful return then
                // resumes the request of the button that opened it.
                if (Apoio.verificaUsuarioLogado(this))
                    enviaSolicitacaoVoluntario();
                else
                    abreTelaLogin();
            }
            else if (view == cmdDeixarVoluntario) {
                if (Apoio.verificaUsuarioLogado(this)) {
                    // A logged-in user skips the login step, and the removal result is reported to
                    // onReceiveData under TaskExcluiVoluntario.
                    new TaskExcluiVoluntario(this, this).execute();
                }
                else
                    abreTelaLogin();
            }
        }
        catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(),e),
                             Apoio.getPathLogsSDCard(this),
                             Apoio.getArqErr());
            DialogAlerta.show(this,
                              Apoio.getMsgErr(getClass(),e),
                              getString(R.string.atencao),
                              getString(R.string.ok));
        }
    }
    @Override
    public void onReceiveData(Class clsOrigem, int origReq, boolean sucesso, Object... resultados) {
        try {
            if (clsOrigem == TaskConfiguracoes.class) {
                if (sucesso) {
                    configuracoes = (Configuracoes)resultados[0];
                    // Only the join button is toggled by the load result. cmdDeixarVoluntario
                    // keeps whatever visibility the layout gave it.
                    cmdSerVoluntario.setVisibility(View.VISIBLE);
                    LnlTentarNovamente.escondeViewErro(lnlErroSerVoluntario);
                    carregaTextoTela();
                }
                else {
                    String mensagemErro = (String)resultados[0];
                    LnlTentarNovamente lnlTentarNovamente = new LnlTentarNovamente(this);
                    // Each failure creates a new LnlTentarNovamente. The error view is hidden
                    // first and then shown again with this failure's message.
                    LnlTentarNovamente.escondeViewErro(lnlErroSerVoluntario);
                    lnlTentarNovamente.mostrarViewErro(this, lnlErroSerVoluntario, mensagemErro, getString(R.string.tentar_novamente), getClass());
                    cmdSerVoluntario.setVisibility(View.GONE);
                }
            }
            else if (clsOrigem == TaskEnviarVoluntario.class) {
                // On failure the message is read through toString, so resultados[0] does not need
                // to be a String here.
                if (sucesso)
                    DialogAlerta.show(this, getString(R.string.msg_voluntario_sucesso), getString(R.string.atencao), getString(R.string.ok));
                else {
                    DialogAlerta.show(this, resultados[0].toString(), getString(R.string.atencao), getString(R.string.ok));
                }
            }
            else if (clsOrigem == TaskExcluiVoluntario.class) {
                // Uses the same pattern as the send branch: a fixed success message, or the task's
                // own failure text.
                if (sucesso)
                    DialogAlerta.show(this, getString(R.string.msg_desistencia_voluntario), getString(R.string.atencao), getString(R.string.ok));
                else {
                    DialogAlerta.show(this, resultados[0].toString(), getString(R.string.atencao), getString(R.string.ok));
                }
            }
            else if (clsOrigem == LnlTentarNovamente.class) {
                // A retry report naming this screen runs carregaDados again, which reloads the
                // text and can make the join button visible again.
                if ((Class) resultados[0] == FrmSerVoluntario.class)
                    carregaDados();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK return for 1006 sends the request of the button that opened the login
        // screen.
        if (requestCode == Const.RETORNO_TELA_LOGIN && resultCode == RESULT_OK) {
            // Any other result code, such as a cancelled login, leaves the request unsent, and the
            // user has to tap the button again.
            try {
                // The flag still holds the value from the click that opened login, so the matching
                // request is sent now.
                if (bDeixarVoluntario)
                    new TaskExcluiVoluntario(this, this).execute();
                else
                    enviaSolicitacaoVoluntario();
            }
            catch (Exception e) {
                LogTrace.escreve(   Oblevex.localErro(getClass(),e),
                                    Apoio.getPathLogsSDCard(this),
                                    Apoio.getArqErr());
                DialogAlerta.show(  this,
                                    Apoio.getMsgErr(getClass(),e),
                                    getString(R.string.atencao),
                                    getString(R.string.ok));
            }
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the screen is finished with RESULT_CANCELED, so a
        // caller waiting for a result receives a cancel.
        Apoio.finalizaActivity(this, RESULT_CANCELED);
    }
}
