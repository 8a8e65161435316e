/*
 * Lets the user pick one of five fixed reasons for removing an ad, then either removes it through
 * TaskExcluirAnuncio or returns a special result code. Row taps come from AdapterExcluirMotivo
 * into onReceiveData, which marks a single reason as selected in arrMotivos and records its title
 * in sMotivoExclusao. The Remove button leads to mostraDialogRemover, which checks the choice; for
 * the adopted-through-the-app reason it finishes without running the task. The task's outcome
 * returns to onReceiveData, which on success sets two preference flags and finishes with a result
 * code that depends on the reason.
 */
package br.com.jalnerio.telas;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import br.com.jalnerio.R;
import br.com.jalnerio.adapters.AdapterExcluirMotivo;
import br.com.jalnerio.base.OblevexActivity;
import br.com.jalnerio.base.OblevexClick;
import br.com.jalnerio.constant.Const;
import br.com.jalnerio.model.MotivosExclusao;
import br.com.jalnerio.tasks.TaskExcluirAnuncio;
import br.com.jalnerio.util.Apoio;

import java.util.ArrayList;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class FrmExcluirAnuncio extends OblevexActivity implements View.OnClickListener {
    private RecyclerView rcvExcluirAnuncio                  = null;
    private Button cmdRemover                               = null;
    private Toolbar toolbar                                 = null;
    private LinearLayout lnlOutros                          = null;
    private EditText txtOutros                              = null;
    /**
     * Built once by preencheListaMotivos. The bSelecionado flags of its entries hold the
     * single-choice state that the adapter draws.
     */
    private ArrayList<MotivosExclusao> arrMotivos           = null;
    private AdapterExcluirMotivo adapterExcluirMotivo       = null;
    /**
     * Ad code from the CD_ANUNCIO extra, 0 when the extra is missing. It is passed unchanged to
     * the removal task.
     */
    private long lCdAnuncio                                 = 0;
    /**
     * Title of the most recently tapped reason, null until a row is chosen.
     */
    private String sMotivoExclusao                          = null;
    /**
     * Set once any row is selected and never cleared. mostraDialogRemover tests it before calling
     * equals on sMotivoExclusao, so that call never runs on a null title.
     */
    private boolean bMotivoSelecionado                      = false;
    private OblevexClick oblevexClick                           = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_excluir_anuncio);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        rcvExcluirAnuncio = findViewById(R.id.rcvExcluirAnuncio);
        cmdRemover        = findViewById(R.id.cmdRemover);
        toolbar           = findViewById(R.id.toolbar);
        lnlOutros         = findViewById(R.id.lnlOutros);
        txtOutros         = findViewById(R.id.txtOutros);

        // The free-text area for the "other" reason starts hidden and appears only while that
        // reason is selected.
        lnlOutros.setVisibility(View.GONE);

        Apoio.adicionaBotaoVoltarToolbar(this, toolbar, this,false, getString(R.string.actionbar_excluir_anuncio));

        oblevexClick = new OblevexClick(this);

        cmdRemover.setOnClickListener(oblevexClick);
    }

    @Override
    public void carregaDados() throws Exception {
        preencheListaMotivos();
    }

    @Override
    public void obtemParametros() throws Exception {
        lCdAnuncio = getIntent().getLongExtra("CD_ANUNCIO", 0);
    }

    private void preencheListaMotivos() throws Exception {
        RecyclerView.LayoutManager layoutManager;

        MotivosExclusao motivoExclusaoAnuncio;

        // Five reasons are added in a fixed order, with titles taken from string resources and
        // trimmed. Only the last one has bOutros set, which marks it as the reason that needs
        // typed text.
        arrMotivos = new ArrayList<>();

        motivoExclusaoAnuncio = new MotivosExclusao();
        motivoExclusaoAnuncio.sTitulo = getString(R.string.exclusao_anuncio_topo).trim();
        motivoExclusaoAnuncio.bSelecionado = false;
        motivoExclusaoAnuncio.bOutros = false;
        arrMotivos.add(motivoExclusaoAnuncio);

        motivoExclusaoAnuncio = new MotivosExclusao();
        motivoExclusaoAnuncio.sTitulo = getString(R.string.exclusao_desisti).trim();
        motivoExclusaoAnuncio.bSelecionado = false;
        motivoExclusaoAnuncio.bOutros = false;
        arrMotivos.add(motivoExclusaoAnuncio);

        motivoExclusaoAnuncio = new MotivosExclusao();
        motivoExclusaoAnuncio.sTitulo = getString(R.string.exclusao_adotado_meaudote).trim();
        motivoExclusaoAnuncio.bSelecionado = false;
        motivoExclusaoAnuncio.bOutros = false;
        arrMotivos.add(motivoExclusaoAnuncio);

        motivoExclusaoAnuncio = new MotivosExclusao();
        motivoExclusaoAnuncio.sTitulo = getString(R.string.exclusao_doado_outro_meio).trim();
        motivoExclusaoAnuncio.bSelecionado = false;
        motivoExclusaoAnuncio.bOutros = false;
        arrMotivos.add(motivoExclusaoAnuncio);

        motivoExclusaoAnuncio = new MotivosExclusao();
        motivoExclusaoAnuncio.sTitulo = getString(R.string.exclusao_outro).trim();
        motivoExclusaoAnuncio.bSelecionado = false;
        motivoExclusaoAnuncio.bOutros = true;
        arrMotivos.add(motivoExclusaoAnuncio);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rcvExcluirAnuncio.setLayoutManager(layoutManager);

        // The adapter gets this activity as its callback target, which is how row taps reach
        // onReceiveData.
        adapterExcluirMotivo = new AdapterExcluirMotivo(this, this, arrMotivos);
        rcvExcluirAnuncio.setAdapter(adapterExcluirMotivo);
        adapterExcluirMotivo.notifyDataSetChanged();
    }

    /**
     * Keeps exactly one entry selected: the entry at iPosicao is set, all others are cleared, and
     * the text area follows the chosen entry's bOutros flag. Tapping position 4 shows the text
     * area; tapping position 1 afterwards hides it and deselects position 4.
     */
    private void selecionaItem(int iPosicao) throws Exception {
        bMotivoSelecionado = true;

        for (int iCont = 0; iCont < arrMotivos.size(); iCont++) {
            MotivosExclusao motivosExclusao = arrMotivos.get(iCont);

            if (iCont == iPosicao) {
                motivosExclusao.bSelecionado = true;

                if (motivosExclusao.bOutros) {
                    lnlOutros.setVisibility(View.VISIBLE);
                } else {
                    lnlOutros.setVisibility(View.GONE);
                }
            } else {
                motivosExclusao.bSelecionado = false;
            }

            arrMotivos.set(iCont, motivosExclusao);
        }

        // The whole list is redrawn so the previously selected row loses its mark, and then the
        // chosen row is scrolled into view.
        adapterExcluirMotivo.notifyDataSetChanged();
        rcvExcluirAnuncio.scrollToPosition(iPosicao);
    }

    private void mostraDialogRemover() throws Exception {
        // Checks run in order: first no reason chosen, then "other" with blank text. The
        // blank-text case moves focus to the text field before showing its alert.
        if (!bMotivoSelecionado) {
            DialogAlerta.show(this,  getString(R.string.selecionar_motivo) , getString(R.string.atencao), getString(R.string.ok));
        } else if (sMotivoExclusao.equals(getString(R.string.exclusao_outro)) && txtOutros.getText().toString().trim().equals("")) {
            Apoio.requisitarFoco(txtOutros, this);
            DialogAlerta.show(this,  getString(R.string.informar_motivo_outros) , getString(R.string.atencao), getString(R.string.ok));
        } else if (sMotivoExclusao.equals(getString(R.string.exclusao_adotado_meaudote))) {
            // Adopted through the app: the caller (4000) goes on to confirm the adoption, which closes the ad.
            Apoio.finalizaActivity(this, Const.RETORNO_TELA_EXCLUIR_ADOTADO_MEAUDOTE);
        } else {
            // The trimmed text of txtOutros is appended after a space only for the "other" reason;
            // text typed earlier and then hidden by choosing another reason is not sent.
            String sMotivo = sMotivoExclusao;
            if (sMotivoExclusao.equals(getString(R.string.exclusao_outro)))
                sMotivo += " " + txtOutros.getText().toString().trim();

            // The task reports back through onReceiveData, with TaskExcluirAnuncio as its source
            // class.
            TaskExcluirAnuncio taskExcluirAnuncio = new TaskExcluirAnuncio(this, this, lCdAnuncio, sMotivo);
            taskExcluirAnuncio.execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled. Only the home button does anything, and it acts as
        // back.
        super.onOptionsItemSelected(item);

        try {
            int id = item.getItemId();

            if (id == android.R.id.home) {
                onBackPressed();
            }
        } catch(Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        try {
            if (v == cmdRemover) {
                mostraDialogRemover();
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onReceiveData(Class telaOrigem, int viewId, boolean success, Object... objects) {
        try {
            if (telaOrigem == AdapterExcluirMotivo.class) {
                // The adapter sends the tapped position as the first object. Negative positions
                // are ignored.
                int iPosicao = (int) objects[0];

                if (iPosicao >= 0) {
                    switch (viewId) {
                        case R.id.lnlItem:
                            // selecionaItem runs before the title is stored, so if it throws,
                            // sMotivoExclusao keeps its earlier value.
                            selecionaItem(iPosicao);

                            sMotivoExclusao = arrMotivos.get(iPosicao).sTitulo;
                            break;
                    }
                }
            } else if (telaOrigem == TaskExcluirAnuncio.class) {
                if (success) {
                    // Both flags are written as true only after a successful removal.
                    Apoio.gravaPrefsValorBoolean(this, "PREFS_ATUALIZA_FAVORITOS", true);
                    Apoio.gravaPrefsValorBoolean(this, "PREFS_ATUALIZA_DOE_SEU_PET", true);

                    // Removal for the top reason finishes with RETORNO_TELA_EXCLUIR_ANUNCIO_TOPO.
                    // Any other reason that reaches the task finishes with RESULT_OK.
                    if (sMotivoExclusao.equals(getString(R.string.exclusao_anuncio_topo))) {
                        Apoio.finalizaActivity(this, Const.RETORNO_TELA_EXCLUIR_ANUNCIO_TOPO);
                    } else {
                        Apoio.finalizaActivity(this, RESULT_OK);
                    }
                } else {
                    // On failure the first object becomes the alert message, so the task must
                    // supply one in that slot.
                    DialogAlerta.show(this,  objects[0].toString() , getString(R.string.atencao), getString(R.string.ok));
                }
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onBackPressed() {
        // Back and the toolbar home button both finish with RESULT_CANCELED without starting the
        // removal task.
        super.onBackPressed();

        Apoio.finalizaActivity(this, RESULT_CANCELED);
    }
}
