/*
 * Lists the signed-in user's adoptions and lets the user ask to withdraw from one of them.
 * carregaDados starts TaskMinhasAdocoes, and every result, whether from tasks, adapters or the
 * retry view, comes back through onReceiveData, which switches on the sending class. Tapping the
 * withdraw view on an item stores that item's position, then opens a dialog of five reasons whose
 * taps come back as AdapterMotivoDesistencia events and mark one reason as selected. Pressing OK
 * validates the choice and sends TaskEnviarAdocaoDesistencia for the stored item; on success the
 * list is loaded again.
 */
package br.com.jalnerio.telas;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import br.com.jalnerio.R;
import br.com.jalnerio.adapters.AdapterMinhasAdocoes;
import br.com.jalnerio.adapters.AdapterMotivoDesistencia;
import br.com.jalnerio.base.OblevexActivity;
import br.com.jalnerio.model.AdocaoDesistencia;
import br.com.jalnerio.model.MinhasAdocoes;
import br.com.jalnerio.model.MotivosDesistencia;
import br.com.jalnerio.tasks.TaskEnviarAdocaoDesistencia;
import br.com.jalnerio.tasks.TaskMinhasAdocoes;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.LnlTentarNovamente;

import java.util.ArrayList;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

/**
 * Serves as the click listener for both of its dialogs, told apart by identity in onClick, and as
 * the swipe-to-refresh listener that reloads the list.
 */
public class FrmMinhasAdocoes extends OblevexActivity implements DialogInterface.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private Toolbar toolbar = null;
    private RecyclerView rcvMinhasAdocoes = null;
    private LinearLayout lnlErroMinhasAdocoes = null;
    private LinearLayout lnlListaVazia = null;
    private AlertDialog dlgMotivoDesistencia = null;
    private AlertDialog dlgMensagemValidacao = null;
    private RecyclerView rcvMotivoDesistencia = null;

    private TextInputLayout inputOutros = null;
    private EditText txtOutros = null;

    private SwipeRefreshLayout swipeRefreshLayout = null;

    private AdapterMinhasAdocoes adapterMinhasAdocoes = null;
    private ArrayList<MinhasAdocoes> arrMinhasAdocoes = null;

    private AdapterMotivoDesistencia adapterMotivoDesistencia = null;
    private ArrayList<MotivosDesistencia> arrMotivosDesistencia = null;

    /**
     * Trimmed, uppercased text from the "others" field, read on every OK press but sent only when
     * the chosen reason is the last one.
     */
    private String sMotivoDesistenciaOutros = "";
    /**
     * iTipoProcesso of the chosen reason, from 0 to 4, copied in onClick and narrowed to short
     * when the request is built.
     */
    private int iFlMotivoDesistencia = 0;
    /**
     * Index in arrMotivosDesistencia of the reason last tapped; it keeps its old value until
     * another tap, so onClick checks that some reason is selected before reading it.
     */
    private int iPosicaoMotivoDesistencia = 0;

    /**
     * Index in arrMinhasAdocoes of the item whose withdraw view was tapped; set before the dialog
     * opens so the request names that item's lCdAnuncio.
     */
    private int iPosicaoItemLista = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place whenever the base
        // class runs view lookups such as iniciaControles.
        setContentView(R.layout.frm_minhas_adocoes);

        super.onCreate(savedInstanceState);
    }

    //Métodos privados
    private void preencheListaMinhasAdocoes()throws Exception{
        // When Apoio.verificaOrientacaoTela returns true the items go three per row; otherwise
        // they go in one vertical column.
        if(Apoio.verificaOrientacaoTela(this)) {
            GridLayoutManager glm = new GridLayoutManager(this, 3);
            rcvMinhasAdocoes.setLayoutManager(glm);
        }else{
            LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            rcvMinhasAdocoes.setLayoutManager(llm);
        }

        // A new adapter is built on every load, so the list shows whatever arrMinhasAdocoes the
        // last TaskMinhasAdocoes result held; this activity is passed so adapter taps reach
        // onReceiveData.
        adapterMinhasAdocoes = new AdapterMinhasAdocoes(this, this, arrMinhasAdocoes);
        rcvMinhasAdocoes.setAdapter(adapterMinhasAdocoes);
        adapterMinhasAdocoes.notifyDataSetChanged();
    }

    /**
     * Builds the dialog from scratch on each call, so each withdraw tap starts with no reason
     * selected and an empty text field. The views are kept in fields because selecionaItem and
     * onClick read them later. The dialog cannot be cancelled, so only its two buttons close it,
     * and both route to onClick.
     */
    private void abreDialogoMotivoDesistencia()throws Exception{
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View frmDialogo = inflater.inflate(R.layout.dlg_motivo_desistencia, null);

        rcvMotivoDesistencia = (RecyclerView) frmDialogo.findViewById(R.id.rcvMotivoDesistencia);

        inputOutros = (TextInputLayout) frmDialogo.findViewById(R.id.inputOutros);
        txtOutros = (EditText) frmDialogo.findViewById(R.id.txtOutros);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNegativeButton(getString(R.string.cancelar), this);
        builder.setPositiveButton(getString(R.string.ok), this);
        builder.setView(frmDialogo);

        dlgMotivoDesistencia = builder.create();
        dlgMotivoDesistencia.setTitle(R.string.toolbar_desistencia);
        dlgMotivoDesistencia.setCancelable(false);
        dlgMotivoDesistencia.show();
        Apoio.trocaCoresBotoesDialog(dlgMotivoDesistencia, this);

        // The order is part of the logic: iTipoProcesso equals each reason's index, and only the
        // fifth has bOutros set. onClick treats type 4 as "others", and
        // enviaSolicitacaoDesistencia detects it as the last index.
        arrMotivosDesistencia = new ArrayList<>();
        MotivosDesistencia objMotivo = new MotivosDesistencia();
        objMotivo.sTitulo = getString(R.string.motivo_desistencia_pessoais);
        objMotivo.bSelecionado = false;
        objMotivo.bOutros = false;
        objMotivo.iTipoProcesso = 0;
        arrMotivosDesistencia.add(objMotivo);

        objMotivo = new MotivosDesistencia();
        objMotivo.sTitulo = getString(R.string.motivo_desistencia_financeiros);
        objMotivo.bSelecionado = false;
        objMotivo.bOutros = false;
        objMotivo.iTipoProcesso = 1;
        arrMotivosDesistencia.add(objMotivo);

        objMotivo = new MotivosDesistencia();
        objMotivo.sTitulo = getString(R.string.motivo_desistencia_pet);
        objMotivo.bSelecionado = false;
        objMotivo.bOutros = false;
        objMotivo.iTipoProcesso = 2;
        arrMotivosDesistencia.add(objMotivo);

        objMotivo = new MotivosDesistencia();
        objMotivo.sTitulo = getString(R.string.motivo_desistencia_doador);
        objMotivo.bSelecionado = false;
        objMotivo.bOutros = false;
        objMotivo.iTipoProcesso = 3;
        arrMotivosDesistencia.add(objMotivo);

        objMotivo = new MotivosDesistencia();
        objMotivo.sTitulo = getString(R.string.motivo_desistencia_outros);
        objMotivo.bSelecionado = false;
        objMotivo.bOutros = true;
        objMotivo.iTipoProcesso = 4;
        arrMotivosDesistencia.add(objMotivo);

        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rcvMotivoDesistencia.setLayoutManager(llm);
        adapterMotivoDesistencia = new AdapterMotivoDesistencia(this, this, arrMotivosDesistencia);
        rcvMotivoDesistencia.setAdapter(adapterMotivoDesistencia);
        adapterMotivoDesistencia.notifyDataSetChanged();
    }

    /**
     * Keeps single selection by marking only the reason at iPosicao and clearing every other one.
     * The text field is shown and focused only when that reason is the "others" entry, and hidden
     * for any other reason. If iPosicao matches no index, every reason ends unselected and the
     * field's visibility is left as it was.
     */
    private void selecionaItem(int iPosicao)throws Exception{
        MotivosDesistencia auxiliar;

        for(int iIndice = 0; iIndice < arrMotivosDesistencia.size(); iIndice++){
            auxiliar = arrMotivosDesistencia.get(iIndice);

            if(iIndice == iPosicao){
                auxiliar.bSelecionado = true;
                if(auxiliar.bOutros) {
                    inputOutros.setVisibility(View.VISIBLE);
                    inputOutros.requestFocus();
                }else{
                    inputOutros.setVisibility(View.GONE);
                }
            }else{
                auxiliar.bSelecionado = false;
            }

            arrMotivosDesistencia.set(iIndice, auxiliar);
        }

        adapterMotivoDesistencia.notifyDataSetChanged();
        // Scrolls to the tapped reason so it stays in view after the adapter redraws.
        rcvMotivoDesistencia.scrollToPosition(iPosicao);
    }

    private void enviaSolicitacaoDesistencia()throws Exception{
        AdocaoDesistencia objDesistencia = new AdocaoDesistencia();

        // Uses the item stored when its withdraw view was tapped, not the reason position.
        objDesistencia.lCdAnuncio = arrMinhasAdocoes.get(iPosicaoItemLista).lCdAnuncio;
        objDesistencia.iFlMotivoDesistencia = (short) iFlMotivoDesistencia;

        // Free text is sent only for the last reason. For example, choosing "others" gives
        // iFlMotivoDesistencia 4, and 4 + 1 equals the list size of 5, so the typed text is
        // attached. For type 2, 3 does not equal 5, so an empty string is sent.
        if((iFlMotivoDesistencia + 1) == arrMotivosDesistencia.size())
            objDesistencia.sDsOutrosDesistencia = sMotivoDesistenciaOutros;
        else
            objDesistencia.sDsOutrosDesistencia = "";

        TaskEnviarAdocaoDesistencia taskDesistencia = new TaskEnviarAdocaoDesistencia(this, this, objDesistencia);
        taskDesistencia.execute();
    }

    /**
     * Returns true as soon as any reason is marked, and false for an empty list; onClick uses it
     * to block an OK press with nothing chosen.
     */
    private boolean verificaItemSelecionadoLista()throws Exception{
        boolean bSelecionado = false;

        for(int iIndice = 0; iIndice < arrMotivosDesistencia.size(); iIndice++){
            if(arrMotivosDesistencia.get(iIndice).bSelecionado){
                bSelecionado = true;
                break;
            }
        }

        return bSelecionado;
    }

    //Métodos sobrecarregados
    @Override
    public void iniciaControles() throws Exception {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rcvMinhasAdocoes = (RecyclerView) findViewById(R.id.rcvMinhasAdocoes);
        lnlErroMinhasAdocoes = (LinearLayout) findViewById(R.id.lnlErroMinhasAdocoes);
        lnlListaVazia = (LinearLayout) findViewById(R.id.lnlListaVazia);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);

        Apoio.adicionaBotaoVoltarToolbar(this, toolbar, this, false, getString(R.string.actionbar_minhas_adocoes));

        // A pull gesture calls onRefresh, which runs the same load as carregaDados.
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void carregaDados() throws Exception {
        // Clears any earlier error view before the new fetch; the user code is read from the
        // "CD_USUARIO" setting and the list arrives later in onReceiveData.
        LnlTentarNovamente.escondeViewErro(lnlErroMinhasAdocoes);

        long lCdUsuario = Apoio.retornaConfigValorLongUsuario(this, "CD_USUARIO");

        TaskMinhasAdocoes taskMinhasAdocoes = new TaskMinhasAdocoes(this, this, lCdUsuario);
        taskMinhasAdocoes.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    break;
            }
        }catch (Exception erro){
            LogTrace.escreve(Oblevex.localErro(getClass(), erro), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), erro), getString(R.string.atencao), getString(R.string.ok));
        }

        // Returns true for every item, whether or not it is the home button.
        return true;
    }

    @Override
    public void onClick(DialogInterface adaptadorDialogo, int iIndice) {
        try {
            // OK on the reason dialog is validated here. Cancel falls through and does nothing
            // more, because the dialog's own buttons close it.
            if(adaptadorDialogo == dlgMotivoDesistencia){
                if(iIndice == AlertDialog.BUTTON_POSITIVE){
                    // The reason dialog has already closed on OK, so a validation message is shown
                    // instead. Its OK button then reopens the same dialog instance, which keeps
                    // the earlier selection and typed text.
                    if(!verificaItemSelecionadoLista()){
                        dlgMensagemValidacao = Apoio.criarAlertDialog(this, getString(R.string.ok), "", getString(R.string.atencao), getString(R.string.msg_desistencia_nao_selecionada), this);
                        dlgMensagemValidacao.setCancelable(false);
                        dlgMensagemValidacao.show();
                        Apoio.trocaCoresBotoesDialog(dlgMensagemValidacao, this);

                        return;
                    }

                    // trim() makes a field of only spaces count as empty in the type-4 check
                    // below.
                    sMotivoDesistenciaOutros = txtOutros.getText().toString().trim().toUpperCase();
                    iFlMotivoDesistencia = arrMotivosDesistencia.get(iPosicaoMotivoDesistencia).iTipoProcesso;

                    if(iFlMotivoDesistencia == 4){
                        if(sMotivoDesistenciaOutros.equals("")){
                            dlgMensagemValidacao = Apoio.criarAlertDialog(this, getString(R.string.ok), "", getString(R.string.atencao), getString(R.string.campo_qual_obrigatorio), this);
                            dlgMensagemValidacao.setCancelable(false);
                            dlgMensagemValidacao.show();
                            Apoio.trocaCoresBotoesDialog(dlgMensagemValidacao, this);

                            return;
                        }
                    }

                    enviaSolicitacaoDesistencia();
                }
            }else if(adaptadorDialogo == dlgMensagemValidacao){
                dlgMotivoDesistencia.show();
            }
        }catch (Exception erro){
            LogTrace.escreve(Oblevex.localErro(getClass(), erro), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), erro), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onReceiveData(Class classe, int viewId, boolean bSucesso, Object... objObjetos) {
        try {
            if(classe == AdapterMinhasAdocoes.class){
                // Adapter events carry the item position first; it is stored before any view check
                // so a later withdrawal request targets this item.
                iPosicaoItemLista = (int) objObjetos[0];

                switch (viewId){
                    case R.id.lnlDesistir:
                        abreDialogoMotivoDesistencia();
                        break;
                }
            }else if (classe == TaskMinhasAdocoes.class) {
                if (bSucesso) {
                    arrMinhasAdocoes = (ArrayList) objObjetos[0];

                    ArrayList<MinhasAdocoes> arrPets = new ArrayList<>();

                    // A null result is treated as an empty list when deciding which placeholder to
                    // show.
                    if (arrMinhasAdocoes != null)
                        arrPets.addAll(arrMinhasAdocoes);

                    if (arrPets.size() == 0) {
                        lnlListaVazia.setVisibility(View.VISIBLE);
                        lnlErroMinhasAdocoes.setVisibility(View.GONE);
                    } else {
                        lnlListaVazia.setVisibility(View.GONE);
                        lnlErroMinhasAdocoes.setVisibility(View.VISIBLE);
                    }

                    preencheListaMinhasAdocoes();
                    // Stops the refresh spinner in both branches, whether the load was started by
                    // a swipe or by carregaDados.
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    // On failure the first extra is the message text; it goes into the retry view,
                    // whose tap comes back as a LnlTentarNovamente event.
                    String sRetorno = (String) objObjetos[0];

                    lnlListaVazia.setVisibility(View.GONE);

                    LnlTentarNovamente tentarNovamente = new LnlTentarNovamente(this);
                    LnlTentarNovamente.escondeViewErro(lnlErroMinhasAdocoes);
                    tentarNovamente.mostrarViewErro(this, lnlErroMinhasAdocoes, sRetorno, getString(R.string.tentar_novamente), getClass());
                    swipeRefreshLayout.setRefreshing(false);
                }
            }else if(classe == AdapterMotivoDesistencia.class){
                int iPosicao = (int) objObjetos[0];

                // Negative positions are ignored, so no reason changes.
                if(iPosicao >= 0){
                    if(viewId == R.id.lnlItem){
                        iPosicaoMotivoDesistencia = iPosicao;
                        selecionaItem(iPosicao);
                    }
                }
            }else if(classe == TaskEnviarAdocaoDesistencia.class){
                if(bSucesso){
                    DialogAlerta.show(this, getString(R.string.msg_solicitacao_desistencia), getString(R.string.atencao), getString(R.string.ok));
                    // Reloads after a successful request so the list shows the item's new state.
                    carregaDados();
                }else{
                    DialogAlerta.show(this, objObjetos[0].toString(), getString(R.string.atencao), getString(R.string.ok));
                }
            }else if(classe == LnlTentarNovamente.class){
                Class classeErro = (Class) objObjetos[0];

                // A retry event only reloads when it was raised for this screen's class.
                if(classeErro == FrmMinhasAdocoes.class){
                    carregaDados();
                }
            }
        }catch (Exception erro){
            LogTrace.escreve(Oblevex.localErro(getClass(), erro), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), erro), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after the default back handling and closes the screen with RESULT_CANCELED.
        Apoio.finalizaActivity(this, RESULT_CANCELED);
    }

    @Override
    public void onRefresh() {
        try {
            carregaDados();
        }catch (Exception erro){
            LogTrace.escreve(Oblevex.localErro(getClass(), erro), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), erro), getString(R.string.atencao), getString(R.string.ok));
        }
    }
}
