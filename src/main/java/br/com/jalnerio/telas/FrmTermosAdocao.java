/*
 * Final step of an adoption: it shows the adoption contract as HTML, keeps the Conclude button off
 * until a checkbox is ticked, and then sends either an adoption request or a donor's adoption
 * confirmation for one announcement. The intent extras read in obtemParametros choose the mode and
 * supply the announcement code and the confirmation details. carregaDados then fetches the
 * contract with TaskConfiguracoes. onReceiveData routes the answers of the three tasks by class:
 * the contract fills the WebView, and a successful send opens a non-cancelable dialog whose OK
 * sets refresh flags and closes the screen with RESULT_OK. Back leaves with RESULT_CANCELED.
 */
package br.com.jalnerio.telas;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import br.com.jalnerio.R;
import br.com.jalnerio.base.OblevexActivity;
import br.com.jalnerio.base.OblevexClick;
import br.com.jalnerio.model.AdocaoConfirmacao;
import br.com.jalnerio.model.AdocaoSolicitacao;
import br.com.jalnerio.model.Configuracoes;
import br.com.jalnerio.tasks.TaskConfiguracoes;
import br.com.jalnerio.tasks.TaskEnviarAdocaoSolicitacao;
import br.com.jalnerio.tasks.TaskEnviarConfirmacaoAdocao;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.LnlTentarNovamente;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class FrmTermosAdocao extends OblevexActivity implements CompoundButton.OnCheckedChangeListener,
                                                              View.OnClickListener,
                                                              DialogInterface.OnClickListener {

    private Toolbar toolbar = null;

    private WebView webTermosAdocao = null;

    private CheckBox chkTermos = null;

    private Button cmdConcluir = null;

    private LinearLayout lnlErroTermosAdocao = null;

    /**
     * Holds the success dialog of the most recent successful send; onClick(DialogInterface) reacts
     * only to this instance.
     */
    private AlertDialog dlgConfirmacao = null;

    private Configuracoes configuracoes = null;

    /**
     * Set from CD_ANUNCIO, 0 when that extra is missing, and passed unchanged to all three tasks.
     */
    private long lCdAnuncio = 0;
    /**
     * -1 until obtemParametros reads FL_COMO_PET_FOI_ADOTADO, whose default is also -1. Only the
     * confirmation uses it.
     */
    private short iFlComoPetFoiAdotado = -1;
    /**
     * Overwritten by getStringExtra, which returns null when DS_REDES_OUTROS is absent, so the
     * empty initial value does not survive that case.
     */
    private String sDsRedesOutros = "";
    /**
     * True selects the request path and false the confirmation path. It is also sent to
     * TaskConfiguracoes as the short flag 1 or 0.
     */
    private boolean bSolicitacaoConfirmacao = false;

    private OblevexClick oblevexClick = null;

    /**
     * The terms area, which is hidden when the contract cannot be loaded.
     */
    private LinearLayout lnlTermos = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_termos_adocao);
        // The layout is set before the base onCreate, so any view lookup made during that call
        // finds this screen's views.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        webTermosAdocao = (WebView) findViewById(R.id.wbvTermosAdocao);

        chkTermos = (CheckBox) findViewById(R.id.chkTermos);

        cmdConcluir = (Button) findViewById(R.id.cmdConcluir);

        lnlErroTermosAdocao = (LinearLayout) findViewById(R.id.lnlErroTermosAdocao);

        lnlTermos = (LinearLayout) findViewById(R.id.lnlTermos);

        Apoio.adicionaBotaoVoltarToolbar(this, toolbar, this, false, getString(R.string.finalizar_adocao));

        oblevexClick = new OblevexClick(this);

        //parte de codigo para tornar o fundo do WebView transparente
        webTermosAdocao.setBackgroundColor(Color.TRANSPARENT);
        // JavaScript is enabled so that scripts inside the contract HTML can run.
        webTermosAdocao.getSettings().setJavaScriptEnabled(true);

        // listeners
        cmdConcluir.setEnabled(false);
        cmdConcluir.setOnClickListener(oblevexClick);
        chkTermos.setOnCheckedChangeListener(this);
    }

    @Override
    public void carregaDados() throws Exception {
        cmdConcluir.setEnabled(false);
        // Each load, including a retry, disables the button again and tints it grey over its
        // background with SRC_ATOP.
        cmdConcluir.getBackground().setColorFilter(getResources().getColor(R.color.corCinza), PorterDuff.Mode.SRC_ATOP);

        // Example: in request mode, announcement 42 sends (42, the stored CD_USUARIO, 1);
        // confirmation mode sends the same values with flag 0.
        new TaskConfiguracoes(this, lCdAnuncio, Apoio.retornaConfigValorLongUsuario(this, "CD_USUARIO"),
                              (short) (bSolicitacaoConfirmacao ? 1 : 0), this).execute();
    }

    @Override
    public void obtemParametros() throws Exception {
        Intent it = getIntent();

        lCdAnuncio = it.getLongExtra("CD_ANUNCIO", 0);
        bSolicitacaoConfirmacao = it.getBooleanExtra("SOLICITACAO_CONFIRMACAO", false);
        // The int extra is narrowed to short, and its default of -1 stays -1.
        iFlComoPetFoiAdotado = (short) it.getIntExtra("FL_COMO_PET_FOI_ADOTADO", -1);
        sDsRedesOutros = it.getStringExtra("DS_REDES_OUTROS");
    }

    private void carregaTextoTela() throws Exception {
        // Renders the contract string as a page with no base URL, replacing any earlier content.
        webTermosAdocao.loadDataWithBaseURL(null, configuracoes.sDsContratoAdocao, "text/html", "utf-8", null);
    }

    private void chamaComunicacaoEnvioSolicitacao() throws Exception {
        AdocaoSolicitacao modelo = new AdocaoSolicitacao();
        modelo.lCdAnuncio = lCdAnuncio;
        // The adopter is the user code stored in configuration under CD_USUARIO. The contract flag
        // is fixed at 1, because this runs only from the Conclude button, which is enabled only
        // while the box is ticked.
        modelo.lCdUsuarioAdotou = Apoio.retornaConfigValorLongUsuario(this, "CD_USUARIO");
        modelo.iFlContratoLidoAceito = 1;

        new TaskEnviarAdocaoSolicitacao(this, this, modelo).execute();
    }

    private void chamaComunicacaoConfirmacaoAdocao() throws Exception {
        AdocaoConfirmacao modelo = new AdocaoConfirmacao();
        modelo.lCdAnuncio = lCdAnuncio;
        // The donor's acceptance is fixed at 1, and the adoption route and the other-networks text
        // are passed on from the intent unchanged.
        modelo.iFlContratoLidoAceitoDoador = 1;
        modelo.iFlComoPetFoiAdotado = iFlComoPetFoiAdotado;
        modelo.sDsRedesOutros = sDsRedesOutros;

        new TaskEnviarConfirmacaoAdocao(this, this, modelo).execute();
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
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        try {
            // Ticked: the button is enabled with the colorPrimary tint. Unticked: it is disabled
            // with the corCinza tint, the same look that carregaDados sets.
            if (b) {
                cmdConcluir.setEnabled(true);
                cmdConcluir.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
            } else {
                cmdConcluir.setEnabled(false);
                cmdConcluir.getBackground().setColorFilter(getResources().getColor(R.color.corCinza), PorterDuff.Mode.SRC_ATOP);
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
            if (classe == TaskConfiguracoes.class) {
                if (bSucesso) {
                    // On success the first parameter is the Configuracoes object; on failure it is
                    // the message String.
                    configuracoes = (Configuracoes) parametros[0];

                    carregaTextoTela();
                } else {
                    String sDsMensagem = (String) parametros[0];

                    // On failure the whole terms area is hidden, so neither the checkbox nor the
                    // button can be used, and the error panel takes its place.
                    lnlTermos.setVisibility(View.GONE);

                    LnlTentarNovamente tentarNovamente = new LnlTentarNovamente(this);
                    tentarNovamente.escondeBotaoTentarNovamente();
                    LnlTentarNovamente.escondeViewErro(lnlErroTermosAdocao);
                    // The error panel is reset first and then shown again with the new message.
                    tentarNovamente.mostrarViewErro(this, lnlErroTermosAdocao, sDsMensagem, getString(R.string.tentar_novamente), getClass());
                }
            } else if (classe == LnlTentarNovamente.class) {
                // A retry callback restarts loading only when its payload equals
                // TaskConfiguracoes.class.
                if ((Class) parametros[0] == TaskConfiguracoes.class) {
                    carregaDados();
                }
            } else if (classe == TaskEnviarAdocaoSolicitacao.class) {
                if (bSucesso) {
                    // Only the OK label is non-empty. Because the dialog cannot be cancelled, it
                    // closes through its buttons, which onClick(DialogInterface) handles.
                    dlgConfirmacao = Apoio.criarAlertDialog(this,
                                                            getString(R.string.ok),
                                                            "",
                                                            getString(R.string.atencao),
                                                            getString(R.string.msg_solicitacao_sucesso),
                                                            this);
                    dlgConfirmacao.setCancelable(false);
                    dlgConfirmacao.show();
                    // AlertDialog creates its buttons only on show(), so any restyling of them has
                    // to come after that call.
                    Apoio.trocaCoresBotoesDialog(dlgConfirmacao, this);
                } else {
                    // On failure the first parameter's text is shown as is, and the screen stays
                    // open, so Conclude can be pressed again.
                    DialogAlerta.show(this,
                                      parametros[0].toString(),
                                      getString(R.string.atencao),
                                      getString(R.string.ok));
                }
            } else if (classe == TaskEnviarConfirmacaoAdocao.class) {
                if (bSucesso) {
                    // The confirmation success shares dlgConfirmacao and the same OK handling as
                    // the request success; only the message differs.
                    dlgConfirmacao = Apoio.criarAlertDialog(this,
                                                            getString(R.string.ok),
                                                            "",
                                                            getString(R.string.atencao),
                                                            getString(R.string.msg_confirmacao_adocao_meaudote),
                                                            this);
                    dlgConfirmacao.setCancelable(false);
                    dlgConfirmacao.show();
                    Apoio.trocaCoresBotoesDialog(dlgConfirmacao, this);
                } else {
                    DialogAlerta.show(this,
                                      parametros[0].toString(),
                                      getString(R.string.atencao),
                                      getString(R.string.ok));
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
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            // Other dialogs reaching this listener are ignored, and so is any button on this
            // dialog other than the positive one.
            if (dialogInterface == dlgConfirmacao) {
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    //alimenta essa preferência manualmente, para forçar o download dos dados
                    Apoio.gravaPrefsValorBoolean(this, "PREFS_ATUALIZA_FAVORITOS", true);
                    Apoio.gravaPrefsValorBoolean(this, "PREFS_ATUALIZA_DOE_SEU_PET", true);
                    Apoio.gravaPrefsValorBoolean(this, "PREFS_ATUALIZA_ADOCOES", true);

                    // RESULT_OK is returned only here, after a successful send and a press of OK
                    // on its dialog.
                    Apoio.finalizaActivity(this, Activity.RESULT_OK);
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
    public void onClick(View view) {
        try {
            if (view == cmdConcluir) {
                // Request mode sends the adopter's request; otherwise the donor's confirmation is
                // sent.
                if (bSolicitacaoConfirmacao) {
                    chamaComunicacaoEnvioSolicitacao();
                } else {
                    chamaComunicacaoConfirmacaoAdocao();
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
        // RESULT_CANCELED, so the caller sees no completed adoption.
        Apoio.finalizaActivity(this, RESULT_CANCELED);
    }
}
