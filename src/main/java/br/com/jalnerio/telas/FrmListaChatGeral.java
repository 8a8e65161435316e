/*
 * Shows the signed-in user's chat conversations in a pull-to-refresh list and opens one chat when
 * a row is tapped. carregaDados starts an async task, and its result, adapter row clicks and retry
 * taps all come back through onReceiveData, each told apart by the class passed in. A successful
 * load stores the conversation list in a field, which is then read to build the adapter and the
 * chat Intent extras. When the chat screen returns RESULT_OK this screen closes with RESULT_OK
 * too; any other result reloads the list.
 */
package br.com.jalnerio.telas;

import android.app.Activity;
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
import br.com.jalnerio.adapters.AdapterListaChatGeral;
import br.com.jalnerio.base.OblevexActivity;
import br.com.jalnerio.constant.Const;
import br.com.jalnerio.model.ListaConversasChatAnuncioGeral;
import br.com.jalnerio.tasks.TaskObtemMensagensAnuncioGeral;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.LnlTentarNovamente;

import java.util.ArrayList;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

/**
 * Implements OnRefreshListener so a pull-down gesture on the swipe layout calls onRefresh, which
 * runs the same load path as the first load.
 */
public class FrmListaChatGeral extends OblevexActivity implements SwipeRefreshLayout.OnRefreshListener {

    private Toolbar                                   toolbar                 = null;
    private RecyclerView                              rcvChatGeral            = null;
    private LinearLayout                              lnlErroChatLista        = null;
    private LinearLayout                              lnlListaVazia           = null;
    private SwipeRefreshLayout                        swipeRefreshLayout      = null;
    private AdapterListaChatGeral                     adapterListaChatGeral   = null;
    /**
     * Stays null until the first successful load and is replaced on each later one; abreTelaChat
     * indexes it by the adapter's row position, so rows and this list must stay in the same order.
     */
    private ArrayList<ListaConversasChatAnuncioGeral> arrListaConversas       = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Chamada da view, construida com o layout
        setContentView(R.layout.frm_chat_geral);
        // The layout is set before super.onCreate, so any findViewById run from the base class's
        // onCreate can already find these views.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        // Componentes visuais
        toolbar               = (Toolbar)findViewById(R.id.toolbar);
        rcvChatGeral          = (RecyclerView) findViewById(R.id.rcvChatGeral);
        // Needed by onReceiveData, which stops the refresh animation on both success and failure
        // so the spinner never stays on.
        swipeRefreshLayout    = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        lnlErroChatLista      = (LinearLayout) findViewById(R.id.lnlErroChatLista);
        lnlListaVazia         = (LinearLayout) findViewById(R.id.lnlListaVazia);

        // Cria a toolbar
        Apoio.adicionaBotaoVoltarToolbar(this, toolbar, this, false, getString(R.string.chat));

        // Registro dos eventos
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Only starts the request and returns; the list arrives later in onReceiveData. Also used by
     * onRefresh and by onActivityResult to reload.
     */
    @Override
    public void carregaDados() throws Exception {
        // Recupera todas as conversas de Chat
        TaskObtemMensagensAnuncioGeral taskObtemMensagensAnuncioGeral = new TaskObtemMensagensAnuncioGeral(this, this);
        taskObtemMensagensAnuncioGeral.execute();
    }

    /**
     * Builds a new layout manager and adapter on every call, replacing the previous adapter, so
     * each reload shows exactly the latest arrListaConversas; it must only run after that field
     * has been set.
     */
    private void preencheListaConversas() throws Exception {
        // Define o comportamento da lista como listbox
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rcvChatGeral.setLayoutManager(layoutManager);

        // Carrega o adapter com os dados
        adapterListaChatGeral = new AdapterListaChatGeral(this, this, arrListaConversas);
        rcvChatGeral.setAdapter(adapterListaChatGeral);

        // Atualiza as views com o novo adapter
        adapterListaChatGeral.notifyDataSetChanged();
    }

    /**
     * iPosicao is the row index reported by the adapter; an index outside the list throws, and
     * that exception is caught and shown by onReceiveData.
     */
    private void abreTelaChat(int iPosicao) throws Exception {
        // Cria a intent
        Intent intcChat = new Intent(this, FrmChat.class);

        // Carrega os dados no Extra
        intcChat.putExtra("CD_ANUNCIO", arrListaConversas.get(iPosicao).lCdAnuncio);
        intcChat.putExtra("EXTRA_NOME_USUARIO", arrListaConversas.get(iPosicao).sDsNome);
        intcChat.putExtra("EXTRA_NOME_PET", arrListaConversas.get(iPosicao).sDsNomePet);
        intcChat.putExtra("CD_ANUNCIO_FOTO", arrListaConversas.get(iPosicao).lCdAnuncioFoto);
        intcChat.putExtra("CD_DONO_PET", arrListaConversas.get(iPosicao).lCdUsuarioAnuncio);
        // The sender is always the logged-in user read from stored settings, while the receiver is
        // the other user in the chosen conversation.
        intcChat.putExtra("CD_USUARIO_ORIGEM", Apoio.retornaConfigValorLongUsuario(this, "CD_USUARIO"));
        intcChat.putExtra("CD_USUARIO_DESTINO", arrListaConversas.get(iPosicao).lCdUsuario);

        // Exibe a tela
        startActivityForResult(intcChat, Const.RETORNO_TELA_CHAT);
    }

    /**
     * arrObj depends on the sender: the task sends the list on success or an error message on
     * failure, the adapter sends an Integer position, and the retry view sends a Class.
     */
    @Override
    public void onReceiveData(Class classTask, int requestCode, boolean sucesso, Object... arrObj) throws Exception {
        try {
            if (classTask == TaskObtemMensagensAnuncioGeral.class) {
                // On success arrObj[0] is cast to the conversation list; on failure the same slot
                // is cast to String as the error text.
                if (sucesso){
                    // Recupera a lista de conversas
                    arrListaConversas = (ArrayList<ListaConversasChatAnuncioGeral>)arrObj[0];

                    // For example, a response with 0 conversations shows the empty-list panel,
                    // while 3 conversations hide it and fill the list.
                    if (arrListaConversas.size() == 0) {
                        // Não existem conversas, informa para o usuário
                        lnlListaVazia.setVisibility(View.VISIBLE);
                        lnlErroChatLista.setVisibility(View.GONE);
                    } else {
                        // Contina a exibição normal
                        lnlListaVazia.setVisibility(View.GONE);
                        lnlErroChatLista.setVisibility(View.VISIBLE);
                    }

                    // Mantem escondida, por padrão
                    LnlTentarNovamente.escondeViewErro(lnlErroChatLista);

                    // Preenche a lista, se houver
                    preencheListaConversas();

                    // Encerra a animação de atualização do swipe
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    // Esconde a view de exibição de lista vazio
                    lnlListaVazia.setVisibility(View.GONE);

                    // Encerra a animação de atualização do swipe
                    swipeRefreshLayout.setRefreshing(false);

                    // Mostra a view de erro
                    LnlTentarNovamente lnlTentarNovamente = new LnlTentarNovamente(this);
                    // getClass() is passed so the retry callback handled below can be matched by
                    // comparing arrObj[0] with FrmListaChatGeral.class.
                    lnlTentarNovamente.mostrarViewErro(this, lnlErroChatLista, (String)arrObj[0], getString(R.string.tentar_novamente), getClass());
                }
            } else if (classTask == AdapterListaChatGeral.class) {
                    // Recupera a posição clicada
                    int iPosicao = (Integer)arrObj[0];

                    // Efetua a abertura da tela de Chat
                    abreTelaChat(iPosicao);
            } else if (classTask == LnlTentarNovamente.class) {
                // Reloads only when the retry request names this screen, ignoring retries meant
                // for other screens.
                if ((Class)arrObj[0] == FrmListaChatGeral.class) {
                    // Recarrega os dados, vindo da tentativa
                    TaskObtemMensagensAnuncioGeral taskObtemMensagensAnuncioGeral = new TaskObtemMensagensAnuncioGeral(this, this);
                    taskObtemMensagensAnuncioGeral.execute();
                }
            }
        } catch (Exception ex) {
            // Any exception from the branches above is logged to the log file and shown in a
            // dialog instead of being rethrown to the caller.
            String sTituloLocal = Oblevex.localErro(getClass(), ex);
            LogTrace.escreve(sTituloLocal, Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intentReturn) {
        super.onActivityResult(requestCode, resultCode, intentReturn);

        // Results for other request codes are left to the base class only.
        if (requestCode == Const.RETORNO_TELA_CHAT){
            try {
                // Verifica o comportamento de retorno
                if (resultCode == Activity.RESULT_OK){
                    // Finaliza esta tela
                    Apoio.finalizaActivity(this, Activity.RESULT_OK);
                } else {
                    // Recarrega a lista de conversas
                    carregaDados();
                }

            } catch (Exception ex) {
                String sTituloLocal = Oblevex.localErro(getClass(), ex);
                LogTrace.escreve(sTituloLocal, Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
                DialogAlerta.show(this, Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao), getString(R.string.ok));
            }
        }
    }

    /**
     * Errors from starting the reload are shown in a dialog, because onRefresh cannot throw
     * checked exceptions.
     */
    @Override
    public void onRefresh() {
        try {
            // Recarrega a lista de conversas
            carregaDados();
        } catch (Exception ex) {
            String sTituloLocal = Oblevex.localErro(getClass(), ex);
            LogTrace.escreve(sTituloLocal, Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        try {
            // Trata o botão clicado mediante o ID
            switch (item.getItemId()) {
                // The toolbar's back arrow takes the same path as the hardware back button, so
                // both end with RESULT_CANCELED.
                case android.R.id.home: {
                    onBackPressed();
                    break;
                }
            }
        } catch (Exception ex) {
            String sTituloLocal = Oblevex.localErro(getClass(), ex);
            LogTrace.escreve(sTituloLocal, Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao), getString(R.string.ok));
        }
        // Returns true for every item, including ids not handled in the switch, so each menu click
        // counts as consumed.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling and hands RESULT_CANCELED to
        // Apoio.finalizaActivity, the same helper used with RESULT_OK when a chat ends.
        Apoio.finalizaActivity(this, Activity.RESULT_CANCELED);
    }

}
