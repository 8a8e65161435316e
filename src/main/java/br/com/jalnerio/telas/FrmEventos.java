/*
 * Lists events fetched by an async task and lets the user open an event's details or show its
 * address on a map, with pull-to-refresh and a retry view. carregaDados starts TaskEventos, and
 * its result, adapter taps and retry taps all come back through onReceiveData, told apart by the
 * class that sent them. Each load replaces the event list field, which item taps then read by
 * position.
 */
package br.com.jalnerio.telas;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import br.com.jalnerio.R;
import br.com.jalnerio.adapters.AdapterEventos;
import br.com.jalnerio.base.OblevexActivity;
import br.com.jalnerio.model.Eventos;
import br.com.jalnerio.tasks.TaskEventos;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.LnlTentarNovamente;

import java.util.ArrayList;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class FrmEventos extends OblevexActivity implements SwipeRefreshLayout.OnRefreshListener{

    private Toolbar toolbar = null;
    private RecyclerView rcvEventos = null;
    private LinearLayout lnlErroEventos = null;
    private LinearLayout lnlListaVazia = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private AdapterEventos evtAdapterEventos = null;
    /**
     * Set from each task result and indexed by the positions the adapter reports; it is null if
     * the task hands back null.
     */
    private ArrayList<Eventos> arrEventos = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_eventos);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rcvEventos = (RecyclerView) findViewById(R.id.rcvEventos);
        lnlErroEventos = (LinearLayout) findViewById(R.id.lnlErroEventos);
        lnlListaVazia = (LinearLayout) findViewById(R.id.lnlListaVazia);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);

        Apoio.adicionaBotaoVoltarToolbar(this,toolbar,this,false, getString(R.string.actionbar_eventos));
    }

    @Override
    public void carregaDados() throws Exception {
        LnlTentarNovamente.escondeViewErro(lnlErroEventos);
        TaskEventos taskEventos = new TaskEventos(this,this);
        taskEventos.execute();

        swipeRefreshLayout.setOnRefreshListener(this);
    }


    private void preencheListaEventos() throws Exception {

        // A three-column grid is used when Apoio.verificaOrientacaoTela returns true, otherwise a
        // vertical list; a new adapter over arrEventos is built on every load.
        if (Apoio.verificaOrientacaoTela(this)) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
            rcvEventos.setLayoutManager(gridLayoutManager);
        }else{
            LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            rcvEventos.setLayoutManager(mLinearLayoutManager);
        }

        evtAdapterEventos = new AdapterEventos(this, this, arrEventos);
        rcvEventos.setAdapter(evtAdapterEventos);
        evtAdapterEventos.notifyDataSetChanged();
    }

    private void abreTelaEventosDetalhes(int iPosicao) throws Exception {
        Intent intent = new Intent(this, FrmEventosDetalhes.class);
        // The tapped Eventos object is passed whole as the EXTRA_EVENTO extra.
        intent.putExtra("EXTRA_EVENTO", arrEventos.get(iPosicao));
        startActivity(intent);
    }

    private void abreMapa(int iPosicao) throws Exception {
        Eventos eventos;
        String sEndereco = null;

        eventos = arrEventos.get(iPosicao);

        // Builds one line as street, number - district - city - state - postal code; the ",
        // number" part is left out when the number is empty.
        sEndereco = eventos.sDsLogradouro;
        if (!eventos.sDsNumLogradouro.isEmpty()) {
            sEndereco += ", " + eventos.sDsNumLogradouro;
        }
        sEndereco += " - " + eventos.sDsBairro;
        sEndereco += " - " + eventos.sDsCidade;
        sEndereco += " - " + eventos.sDsUf;
        sEndereco += " - " + eventos.sDsCep;

        Apoio.abreEnderecoMaps(this, sEndereco);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every item returns true; only the home item acts, by going back.
        super.onOptionsItemSelected(menuItem);
        try {
            if (menuItem.getItemId() == android.R.id.home) {
                onBackPressed();
            }
        } catch (Exception erro) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), erro), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(this.getClass(), erro), getString(R.string.atencao), getString(R.string.ok));
        }
        return true;
    }

    @Override
    public void onReceiveData(Class classe, int idView, boolean bOK, Object... param) {
        try {
            if (classe == AdapterEventos.class) {
                // Adapter taps carry the position in param[0]; a negative position is ignored, and
                // idView picks details for the item row or the map for the map icon.
                int iPosicao = (int) param[0];
                if (iPosicao >= 0) {
                    if (idView == R.id.lnlItem) {
                        abreTelaEventosDetalhes(iPosicao);
                    }
                    else
                    if(idView == R.id.imgMapa){
                        abreMapa(iPosicao);
                    }
                }
            }
            else
            if (classe == TaskEventos.class) {
                if (bOK) {
                    arrEventos = (ArrayList<Eventos>) param[0];

                    // Copying into a new list turns a null result into an empty one, so a null
                    // result and an empty result both show the empty-list view.
                    ArrayList<Eventos> arrEventosLista = new ArrayList<>();
                    if (arrEventos != null) {
                        arrEventosLista.addAll(arrEventos);
                    }
                    if (arrEventosLista.size() == 0) {
                        lnlListaVazia.setVisibility(View.VISIBLE);
                        lnlErroEventos.setVisibility(View.GONE);
                    }else{
                        lnlListaVazia.setVisibility(View.GONE);
                        lnlErroEventos.setVisibility(View.VISIBLE);
                    }
                    preencheListaEventos();
                    swipeRefreshLayout.setRefreshing(false);
                }else {
                    // On failure param[0] holds the message text; the empty view is hidden and a
                    // retry view carrying that message is shown in lnlErroEventos, tagged with
                    // this screen's class.
                    String sMsgErro = (String) param[0];
                    lnlListaVazia.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);

                    LnlTentarNovamente lnlTentarNovamente = new LnlTentarNovamente(this);
                    LnlTentarNovamente.escondeViewErro(lnlErroEventos);
                    lnlTentarNovamente.mostrarViewErro(this, lnlErroEventos, sMsgErro, getString(R.string.tentar_novamente), this.getClass());
                }
            }else
            if (classe == LnlTentarNovamente.class) {
                // The retry view reports the class it was tagged with, and only FrmEventos.class
                // reloads here.
                Class classeReferenciaTelas = (Class) param[0];
                if (classeReferenciaTelas == FrmEventos.class) {
                    carregaDados();
                }
            }
        }catch (Exception erro){
            LogTrace.escreve(Oblevex.localErro(this.getClass(),erro), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(this.getClass(),erro), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The screen closes with RESULT_CANCELED after the base back handling.
        Apoio.finalizaActivity(this, RESULT_CANCELED);
    }

    @Override
    public void onRefresh() {
        try {
            // Reuses carregaDados; the task result stops the spinner on both success and failure.
            carregaDados();
        }catch (Exception erro) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), erro), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(this.getClass(), erro), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
