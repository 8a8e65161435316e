/*
 * Lists the conversations about one ad, loaded by TaskObtemMensagensAnuncio, and opens a chat with
 * the chosen user. carregaDados hides the error view and starts the task. It runs again on
 * swipe-to-refresh, from the retry view, and when a chat closes without RESULT_OK. The task's
 * outcome and row taps from AdapterListaChat both arrive in onReceiveData, which picks the case
 * from the source class. obtemParametros must run before carregaDados and abreTelaChat, because
 * they use the ad code, photo code and pet name it reads from the intent.
 */
package br.com.jalnerio.telas;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import br.com.jalnerio.R;
import br.com.jalnerio.adapters.AdapterListaChat;
import br.com.jalnerio.base.OblevexActivity;
import br.com.jalnerio.constant.Const;
import br.com.jalnerio.model.ListaConversasChatAnuncio;
import br.com.jalnerio.tasks.TaskObtemMensagensAnuncio;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.LnlTentarNovamente;

import java.util.ArrayList;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class FrmListaChat extends OblevexActivity implements SwipeRefreshLayout.OnRefreshListener {
    private Toolbar toolbar                             = null;
    private RecyclerView rcvConversas                   = null;
    private LinearLayout lnlErroChatLista               = null;
    private LinearLayout lnlListaVazia                  = null;
    private SwipeRefreshLayout swipeRefreshLayout       = null;
    private AdapterListaChat adapterListaChat           = null;
    /**
     * Replaced on each successful load. When a conversation is opened, it is read by the tapped
     * position.
     */
    private ArrayList<ListaConversasChatAnuncio> arrListaConversas = null;
    /**
     * Ad and photo codes default to 0 when the extras are missing. Both are forwarded to the chat
     * screen.
     */
    private long lCdAnuncio                             = 0;
    private long lCdAnuncioFoto                         = 0;
    private String sDsNomePet                           = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_lista_chat);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        toolbar            = findViewById(R.id.toolbar);
        rcvConversas       = findViewById(R.id.rcvConversas);
        lnlErroChatLista   = findViewById(R.id.lnlErroChatLista);
        lnlListaVazia      = findViewById(R.id.lnlListaVazia);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);

        Apoio.adicionaBotaoVoltarToolbar(this, toolbar, this,false, getString(R.string.chat));

        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void carregaDados() throws Exception {
        // The error view is hidden before each request, so a retry does not leave the previous
        // error on screen.
        LnlTentarNovamente.escondeViewErro(lnlErroChatLista);

        TaskObtemMensagensAnuncio taskObtemMensagensAnuncio = new TaskObtemMensagensAnuncio(this, this, lCdAnuncio);
        taskObtemMensagensAnuncio.execute();
    }

    @Override
    public void obtemParametros() throws Exception {
        lCdAnuncio      = getIntent().getLongExtra("CD_ANUNCIO", 0);
        lCdAnuncioFoto  = getIntent().getLongExtra("CD_ANUNCIO_FOTO", 0);
        sDsNomePet      = getIntent().getStringExtra("EXTRA_NOME_PET");
    }

    private void preencheListaConversas() throws Exception {
        RecyclerView.LayoutManager layoutManager;

        // A new layout manager and a new adapter are created on every load, replacing whatever the
        // list showed before.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rcvConversas.setLayoutManager(layoutManager);

        adapterListaChat = new AdapterListaChat(this, this, arrListaConversas);
        rcvConversas.setAdapter(adapterListaChat);
        adapterListaChat.notifyDataSetChanged();
    }

    private void abreTelaChat(int iPosicao) throws Exception {
        Intent telaChat = new Intent(this, FrmChat.class);

        telaChat.putExtra("CD_ANUNCIO", lCdAnuncio);
        telaChat.putExtra("EXTRA_NOME_USUARIO", arrListaConversas.get(iPosicao).sDsNome);
        telaChat.putExtra("EXTRA_NOME_PET", sDsNomePet);
        telaChat.putExtra("CD_ANUNCIO_FOTO", lCdAnuncioFoto);
        // The current user's CD_USUARIO is sent as both pet owner and origin. The user of the
        // tapped conversation is the destination.
        telaChat.putExtra("CD_DONO_PET", Apoio.retornaConfigValorLongUsuario(this, "CD_USUARIO"));
        telaChat.putExtra("CD_USUARIO_ORIGEM", Apoio.retornaConfigValorLongUsuario(this, "CD_USUARIO"));
        telaChat.putExtra("CD_USUARIO_DESTINO", arrListaConversas.get(iPosicao).lCdUsuario);

        // The result comes back in onActivityResult under RETORNO_TELA_CHAT.
        startActivityForResult(telaChat, Const.RETORNO_TELA_CHAT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
    public void onReceiveData(Class telaOrigem, int viewId, boolean success, Object... objects) throws Exception {
        try {
            if (telaOrigem == AdapterListaChat.class) {
                // The adapter's first object is the tapped position, used as an index into
                // arrListaConversas.
                abreTelaChat((int) objects[0]);
            } else if (telaOrigem == TaskObtemMensagensAnuncio.class) {
                if (success) {
                    arrListaConversas = (ArrayList<ListaConversasChatAnuncio>) objects[0];

                    // Copying into a new list lets a null result count as empty: the copy then has
                    // size zero, and the empty-list view is shown.
                    ArrayList<ListaConversasChatAnuncio> arrListaConversasTemp = new ArrayList<>();

                    if (arrListaConversas != null) {
                        arrListaConversasTemp.addAll(arrListaConversas);
                    }

                    if (arrListaConversasTemp.size() == 0) {
                        lnlListaVazia.setVisibility(View.VISIBLE);
                        lnlErroChatLista.setVisibility(View.GONE);
                    } else {
                        lnlListaVazia.setVisibility(View.GONE);
                        lnlErroChatLista.setVisibility(View.VISIBLE);
                    }

                    preencheListaConversas();

                    // The refresh spinner is stopped in both the success and the failure branch,
                    // whatever started the load.
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    // On failure the first object is the error text, which the retry view shows.
                    String sErro = (String) objects[0];

                    lnlListaVazia.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);

                    LnlTentarNovamente lnlTentarNovamente = new LnlTentarNovamente(this);

                    LnlTentarNovamente.escondeViewErro(lnlErroChatLista);
                    // The screen's own class is passed along. When the retry callback arrives, it
                    // is recognised below by comparing its first object with FrmListaChat.class.
                    lnlTentarNovamente.mostrarViewErro(this, lnlErroChatLista, sErro, getString(R.string.tentar_novamente), this.getClass());
                }
            } else if (telaOrigem == LnlTentarNovamente.class) {
                // Only a retry raised for this screen reloads the list.
                if ((Class) objects[0] == FrmListaChat.class) {
                    carregaDados();
                }
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onRefresh() {
        try {
            carregaDados();
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Only the chat screen's result is handled. RESULT_OK from it closes this list with
            // RESULT_OK, and any other result reloads the conversations.
            case Const.RETORNO_TELA_CHAT:
                try {
                    if (resultCode == RESULT_OK) {
                        Apoio.finalizaActivity(FrmListaChat.this, RESULT_OK);
                    } else {
                        carregaDados();
                    }
                } catch (Exception e) {
                    LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
                    DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back and the toolbar home button both finish with RESULT_CANCELED.
        super.onBackPressed();

        Apoio.finalizaActivity(this, RESULT_CANCELED);
    }
}
