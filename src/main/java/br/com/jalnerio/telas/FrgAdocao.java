/*
 * Shows the list of pet adoption ads, loads it through TaskAnuncios and routes each user action on
 * an ad (details, favourite, chat, share, report, sponsored link) to other screens, dialogs or
 * background tasks. Adapters, tasks and the retry view report back through onReceiveData, which
 * dispatches on the class that sent the data. Screens started for a result come back through
 * onActivityResult. A reload only happens while the PREFS_ATUALIZA_ADOCOES preference is true: a
 * successful load clears it, and pull-to-refresh sets it again. The clicked list position,
 * iTipoTela and bChat carry a pending action across the login screen so it can resume afterwards.
 */
package br.com.jalnerio.telas;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.jalnerio.R;
import br.com.jalnerio.adapters.AdapterAdocao;
import br.com.jalnerio.adapters.AdapterDenunciar;
import br.com.jalnerio.base.OblevexFragment;
import br.com.jalnerio.constant.Const;
import br.com.jalnerio.model.MotivosDenuncia;
import br.com.jalnerio.model.ObtemAnuncios;
import br.com.jalnerio.model.ObtemAnunciosRetorno;
import br.com.jalnerio.tasks.TaskAnuncios;
import br.com.jalnerio.tasks.TaskCadastraFavorito;
import br.com.jalnerio.tasks.TaskEnviarDenuncia;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.Comunicacao;
import br.com.jalnerio.util.LnlTentarNovamente;
import br.com.jalnerio.util.ObtemAnunciosRetornoSorter;

import java.util.ArrayList;
import java.util.Collections;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

/**
 * Fragment de Adocoes
 */
public class FrgAdocao extends OblevexFragment implements DialogInterface.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView rcvAdocoes = null;
    private RecyclerView rcvDenunciar = null;
    /**
     * These dialogs share this fragment as click listener, so onClick tells them apart by
     * comparing the dialog it receives with these references; each reference is replaced whenever
     * its dialog is rebuilt.
     */
    private AlertDialog dlgDenuncia = null;
    private AlertDialog dlgConfirmarDenuncia = null;
    private AlertDialog dlgMensagemValidacao = null;
    private AlertDialog dlgAvaliarApp = null;

    private SwipeRefreshLayout swipeRefreshLayout = null;

    private EditText txtDenuncia = null;

    private TextInputLayout inputDenuncia = null;

    /**
     * Bound to R.id.lnlPrincipal, so the main content container also hosts the retry view from
     * LnlTentarNovamente; it is hidden only when a loaded list is empty.
     */
    private LinearLayout lnlErroAnuncios = null;
    private LinearLayout lnlListaVazia = null;
    private TextView txtListaVazia = null;

    /**
     * Recreated each time the report dialog opens; the index of the chosen entry is what gets sent
     * as the report type.
     */
    private ArrayList<MotivosDenuncia> arrMotivos = null;
    /**
     * Holds the ads in display order after sorting and sponsored reinsertion; positions reported
     * by AdapterAdocao index into this list.
     */
    private ArrayList<ObtemAnunciosRetorno> arrAnuncios = null;

    private AdapterDenunciar adapterDenunciar = null;
    private AdapterAdocao adapterAdocao = null;
    /**
     * Current filter, created with all criteria unset in carregaDados, replaced by the argument of
     * filtraAnuncios and reused by each reload and by verificaRetornoFiltro.
     */
    private ObtemAnuncios anuncios = null;
    /**
     * Ad whose favourite flag is being saved, kept until TaskCadastraFavorito reports back so the
     * result branch can store or revert it.
     */
    private ObtemAnunciosRetorno obtemAnunciosRetornoFavoritos = null;

    /**
     * Index of the chosen report reason, set by selecionaItem; stays -1 until a reason is clicked.
     */
    private short iTipoDenuncia = -1;
    /**
     * Position of the last ad clicked in the adapter; share, chat, report and favourite all read
     * the ad at this position, also after returning from the login screen.
     */
    private int iPosicaoListaClicado = 0;
    /**
     * Code of the ad opened in the details screen, used on return to find that ad by code rather
     * than by position.
     */
    private long lCdAnuncioClicado = 0;
    /**
     * True when the pending action before login was a chat; only read when iTipoTela is 0.
     */
    private boolean bChat = false;
    /**
     * True while the selected report reason is the free-text entry, which makes typed text
     * mandatory in enviarDenuncia.
     */
    private boolean bOutros = false;
    private int iTipoTela = -1;   // 0 - Chat, 1 - Denuncia, 2 - Favoritos

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View vwTela = null;

        // Any failure while inflating or wiring the view is logged and shown in an alert; the
        // method then returns whatever view was inflated, or null if inflating itself failed.
        try {
            vwTela = inflater.inflate(R.layout.frg_adocao, container, false);

            iniciaFluxoDados(vwTela);
        }
        catch (Exception e){
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(getActivity()), Apoio.getArqErr());
            DialogAlerta.show(getActivity(), Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }

        return vwTela;
    }

    /**
     * Marks on the host FrmPrincipal that this fragment's view exists; the cast requires the host
     * activity to be FrmPrincipal.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((FrmPrincipal)getActivity()).bAdocaoCriada = true;
    }

    /**
     * Binds the list, refresh and empty-state views and registers this fragment as pull-to-refresh
     * listener, which leads to onRefresh.
     */
    public void iniciaControles(View view) throws Exception{
        rcvAdocoes = (RecyclerView) view.findViewById(R.id.rcvAdocoes);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        lnlErroAnuncios = (LinearLayout) view.findViewById(R.id.lnlPrincipal);
        lnlListaVazia = (LinearLayout) view.findViewById(R.id.lnlListaVazia);
        txtListaVazia = (TextView) view.findViewById(R.id.txtListaVazia);

        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Starts from a filter with every criterion unset: -1 for codes, flags, ages and radius, empty
     * strings for names and coordinates. verificaRetornoFiltro treats exactly these -1 values as
     * the default filter. Coordinates and the user code are filled in by filtraAnuncios, called at
     * once.
     */
    public void carregaDados(View view) throws Exception{
        anuncios = new ObtemAnuncios();

        anuncios.sDsNomeUsuario = "";
        anuncios.sDsNomePet = "";
        anuncios.lCdTipoPet = -1L;
        anuncios.lCdRacaPet = -1L;
        anuncios.lCdPortePet = -1L;
        anuncios.iFlSexoPet = -1;
        anuncios.iNrIdadeAnos = -1;
        anuncios.iNrIdadeMeses = -1;
        anuncios.iFlVacinado = -1;
        anuncios.iFlCastrado = -1;
        anuncios.iFlVermifugado = -1;
        anuncios.iFlChipado = -1;
        anuncios.dNrRaioDistancia = -1.0;

        anuncios.sDsLatitude = "";
        anuncios.sDsLongitude = "";

        filtraAnuncios(anuncios);
    }

    /**
     * Builds a new adapter on each load instead of updating the old one, so the adapter always
     * holds the current arrAnuncios reference. When Apoio.verificaOrientacaoTela returns true the
     * ads are laid out in a three-column grid, otherwise in a single vertical list.
     */
    private void preencheListaAdocoes() throws Exception {
        RecyclerView.LayoutManager layoutManager;

        if (Apoio.verificaOrientacaoTela(getActivity())){
            layoutManager = new GridLayoutManager(getActivity(), 3);

            rcvAdocoes.setLayoutManager(layoutManager);
        }
        else {
            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

            rcvAdocoes.setLayoutManager(layoutManager);
        }

        // The fragment is passed to the adapter as receiver, and clicks come back through the
        // AdapterAdocao branch of onReceiveData with the position as first value.
        adapterAdocao = new AdapterAdocao(getActivity(), FrgAdocao.this, arrAnuncios);
        rcvAdocoes.setAdapter(adapterAdocao);
        adapterAdocao.notifyDataSetChanged();
    }

    /**
     * Opens the details screen for one ad, passing along the distance text shown in the list; the
     * result comes back under RETORNO_TELA_DETALHES in onActivityResult.
     */
    public void abreTelaDetalhesAdocao(long lCdAnuncio, String sValorDistancia) throws Exception{
        Intent intAdocao = new Intent(getActivity(), FrmAdocaoDetalhes.class);
        intAdocao.putExtra("CD_ANUNCIO", lCdAnuncio);
        intAdocao.putExtra("EXTRA_VALOR_DISTANCIA", sValorDistancia);
        startActivityForResult(intAdocao, Const.RETORNO_TELA_DETALHES);
    }

    /**
     * Called directly when the user is logged in, or from onActivityResult after login with the
     * position saved in iPosicaoListaClicado.
     */
    private void selecionaFavorito(int iPosicao) throws Exception{

        // The flag is flipped on the object held by the list itself. On success the same object is
        // stored back at the clicked position; on failure it is flipped back.
        obtemAnunciosRetornoFavoritos = arrAnuncios.get(iPosicao);

        // Inverte o valor atual do flag de favorito para salvar no banco
        obtemAnunciosRetornoFavoritos.bFlFavorito = !obtemAnunciosRetornoFavoritos.bFlFavorito;

        // The save runs in the background; its outcome arrives in the TaskCadastraFavorito branch
        // of onReceiveData.
        new TaskCadastraFavorito(getActivity(), FrgAdocao.this, obtemAnunciosRetornoFavoritos).execute();
    }

    /**
     * When PREFS_ATUALIZA_ADOCOES is false nothing is fetched and only the refresh spinner is
     * stopped, so calls from onActivityResult reload the list only if something has set that
     * preference again.
     */
    public void filtraAnuncios(ObtemAnuncios anuncios) throws Exception{

        // 4-) Verifica se a lista deve ser atualizada
        if(Apoio.retornaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_ADOCOES")) {
            // The argument replaces the stored filter, so later reloads and verificaRetornoFiltro
            // use the latest criteria; coordinates are read from the saved preferences on each
            // call.
            this.anuncios = anuncios;
            this.anuncios.sDsLatitude = Apoio.retornaConfigValorStringNormal(getActivity(), "PREFS_LATITUDE");
            this.anuncios.sDsLongitude = Apoio.retornaConfigValorStringNormal(getActivity(), "PREFS_LONGITUDE");

            // 5-) Dispara a Task de busca dos anuncios
            if (Apoio.verificaUsuarioLogado(getActivity())) {
                this.anuncios.lCdUsuario = Apoio.retornaConfigValorLongUsuario(getActivity(), "CD_USUARIO");
            } else {
                // Without a logged-in user the request carries user code 0.
                this.anuncios.lCdUsuario = 0L;
            }

            // The ads, or an error message, arrive in the TaskAnuncios branch of onReceiveData.
            new TaskAnuncios(getActivity(), FrgAdocao.this, this.anuncios).execute();
        }
        else{
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Shares the clicked ad as plain text: the share message, a blank line, then the link prefix
     * from Comunicacao followed by the ad code, offered through the system chooser.
     */
    private void abreTelaCompartilhar() throws Exception{
        String sTextoCompartilhar = getString(R.string.texto_compartilhar);
        long lCdAnuncio = arrAnuncios.get(iPosicaoListaClicado).lCdAnuncio;

        Intent intCompartilhar = new Intent();
        intCompartilhar.setAction(Intent.ACTION_SEND);
        intCompartilhar.putExtra(Intent.EXTRA_TEXT, sTextoCompartilhar + "\n \n" + Comunicacao.URL_LINK_COMPARTILHAR + lCdAnuncio);
        intCompartilhar.setType("text/plain");
        startActivity(Intent.createChooser(intCompartilhar, getString(R.string.compartilhar)));
    }

    /**
     * The ad owner goes to FrmListaChat, which receives only the ad, pet name and photo; anyone
     * else goes straight to FrmChat with the owner as destination and the logged-in user as
     * origin. Both return under RETORNO_TELA_CHAT.
     */
    private void abreTelaChat() throws Exception{
        long lCdUsuarioLogado = Apoio.retornaConfigValorLongUsuario(getActivity(), "CD_USUARIO");

        // Verifica se eh o dono do anuncio
        if (arrAnuncios.get(iPosicaoListaClicado).lCdUsuario == lCdUsuarioLogado) {

            Intent intAdocoes = new Intent(getActivity(), FrmListaChat.class);
            intAdocoes.putExtra("CD_ANUNCIO", arrAnuncios.get(iPosicaoListaClicado).lCdAnuncio);
            intAdocoes.putExtra("EXTRA_NOME_PET", arrAnuncios.get(iPosicaoListaClicado).sDsNomePet);
            intAdocoes.putExtra("CD_ANUNCIO_FOTO", arrAnuncios.get(iPosicaoListaClicado).lCdAnuncioFoto);
            startActivityForResult(intAdocoes, Const.RETORNO_TELA_CHAT);
        }
        else {
            Intent intAdocoes = new Intent(getActivity(), FrmChat.class);
            intAdocoes.putExtra("CD_ANUNCIO", arrAnuncios.get(iPosicaoListaClicado).lCdAnuncio);
            intAdocoes.putExtra("EXTRA_NOME_PET", arrAnuncios.get(iPosicaoListaClicado).sDsNomePet);
            intAdocoes.putExtra("EXTRA_NOME_USUARIO", arrAnuncios.get(iPosicaoListaClicado).sDsNome);
            intAdocoes.putExtra("CD_ANUNCIO_FOTO", arrAnuncios.get(iPosicaoListaClicado).lCdAnuncioFoto);
            intAdocoes.putExtra("CD_DONO_PET", arrAnuncios.get(iPosicaoListaClicado).lCdUsuario);
            intAdocoes.putExtra("CD_USUARIO_ORIGEM", lCdUsuarioLogado);
            intAdocoes.putExtra("CD_USUARIO_DESTINO", arrAnuncios.get(iPosicaoListaClicado).lCdUsuario);
            startActivityForResult(intAdocoes, Const.RETORNO_TELA_CHAT);
        }
    }

    /**
     * The login result is handled under RETORNO_TELA_LOGIN, where iTipoTela decides which action
     * resumes.
     */
    private void abreTelaLogin() throws Exception{
        Intent intAdocoes = new Intent(getActivity(), FrmLogin.class);
        startActivityForResult(intAdocoes, Const.RETORNO_TELA_LOGIN);
    }

    /**
     * Reruns the current filter; like every reload it depends on PREFS_ATUALIZA_ADOCOES.
     */
    public void recarregaLista() throws Exception{
        filtraAnuncios(anuncios);
    }

    /*
    * Dialogo para escolher o motivo da denuncia do anuncio
    * */
    private void abreDialogoDenuncia() throws Exception{
        // The dialog is rebuilt on each call and arrMotivos is recreated, so no reason starts
        // selected; both buttons report to onClick, where only the positive one acts.
        LayoutInflater viewInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = viewInflater.inflate(R.layout.dlg_denuncia, null);

        rcvDenunciar = (RecyclerView) view.findViewById(R.id.rcvDenunciar);
        inputDenuncia = (TextInputLayout) view.findViewById(R.id.inputDenuncia);
        txtDenuncia = (EditText) view.findViewById(R.id.txtDenuncia);

        AlertDialog.Builder dlgDenuncia = new AlertDialog.Builder(getActivity());

        dlgDenuncia.setNegativeButton(getString(R.string.cancelar), this);
        dlgDenuncia.setPositiveButton(getString(R.string.enviar), this);

        dlgDenuncia.setView(view);

        this.dlgDenuncia = dlgDenuncia.create();
        this.dlgDenuncia.setTitle(R.string.toolbar_denuncia);
        // Not cancelable, so it closes only through its buttons.
        this.dlgDenuncia.setCancelable(false);
        this.dlgDenuncia.show();

        Apoio.trocaCoresBotoesDialog(this.dlgDenuncia, getActivity());

        arrMotivos = new ArrayList<>();

        // O ultimo motivo eh o item "outros", que permite digitar outro motivo
        MotivosDenuncia objDenuncia = new MotivosDenuncia();
        objDenuncia.sTitulo = getString(R.string.venda);
        objDenuncia.bSelecionado = false;
        objDenuncia.bOutros = false;
        arrMotivos.add(objDenuncia);

        objDenuncia = new MotivosDenuncia();
        objDenuncia.sTitulo = getString(R.string.spam);
        objDenuncia.bSelecionado = false;
        objDenuncia.bOutros = false;
        arrMotivos.add(objDenuncia);

        objDenuncia = new MotivosDenuncia();
        objDenuncia.sTitulo = getString(R.string.denuncia_outra_pessoa);
        objDenuncia.bSelecionado = false;
        objDenuncia.bOutros = false;
        arrMotivos.add(objDenuncia);

        objDenuncia = new MotivosDenuncia();
        objDenuncia.sTitulo = getString(R.string.outros);
        objDenuncia.bSelecionado = false;
        objDenuncia.bOutros = true;
        arrMotivos.add(objDenuncia);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        rcvDenunciar.setLayoutManager(layoutManager);

        adapterDenunciar = new AdapterDenunciar(getActivity(), FrgAdocao.this, arrMotivos);
        rcvDenunciar.setAdapter(adapterDenunciar);
        adapterDenunciar.notifyDataSetChanged();
    }

    /**
     * Keeps exactly one reason selected: the clicked position is marked and every other one
     * cleared. Example: clicking position 3, the free-text entry, shows the text field, sets
     * bOutros and stores 3 in iTipoDenuncia; clicking position 1 afterwards hides the field and
     * clears bOutros.
     */
    private void selecionaItem(int iPosicao) throws  Exception{
        MotivosDenuncia motivo;

        // Seleciona o item clicado e tira a selecao dos demais
        for (int i = 0; i < arrMotivos.size(); i++){
            motivo = arrMotivos.get(i);

            if (i == iPosicao){
                motivo.bSelecionado = true;

                if (motivo.bOutros){
                    inputDenuncia.setVisibility(View.VISIBLE);

                    bOutros = true;
                }
                else{
                    inputDenuncia.setVisibility(View.GONE);

                    bOutros = false;
                }
            }
            else{
                motivo.bSelecionado = false;
            }

            // Assigned on every pass of the loop, always with the clicked position.
            iTipoDenuncia = (short) iPosicao;

            arrMotivos.set(i, motivo);
        }

        adapterDenunciar.notifyDataSetChanged();

        // Keeps the clicked entry in view after the redraw.
        rcvDenunciar.scrollToPosition(iPosicao);
    }

    /**
     * Returns true as soon as any reason is marked, and false for an empty list.
     */
    private boolean verificaItemSelecionadoLista() throws Exception{
        boolean bSelecionado = false;

        for (int i = 0; i < arrMotivos.size(); i++){
            if (arrMotivos.get(i).bSelecionado) {
                bSelecionado = true;
                break;
            }
        }

        return bSelecionado;
    }

    /**
     * Validates in two steps before sending: a reason must be selected, and if it is the free-text
     * entry the typed text must not be blank after trimming. Each failure shows
     * dlgMensagemValidacao, whose button brings the report dialog back through onClick.
     */
    private void enviarDenuncia() throws Exception{
        if (!verificaItemSelecionadoLista()){
            dlgMensagemValidacao = Apoio.criarAlertDialog(getActivity(), getString(R.string.ok), "", getString(R.string.atencao), getString(R.string.msg_denuncia_nao_selecionada), this);
            dlgMensagemValidacao.setCancelable(false);
            dlgMensagemValidacao.show();

            Apoio.trocaCoresBotoesDialog(dlgMensagemValidacao, getActivity());
        }
        else{
            // Text is trimmed and uppercased both for the blank check and for sending.
            String sTextoOutros = txtDenuncia.getText().toString().trim().toUpperCase();

            if (bOutros && sTextoOutros.equals("")){
                dlgMensagemValidacao = Apoio.criarAlertDialog(getActivity(), getString(R.string.ok), "", getString(R.string.atencao), getString(R.string.msg_digitar_denuncia), this);
                dlgMensagemValidacao.setCancelable(false);
                dlgMensagemValidacao.show();

                Apoio.trocaCoresBotoesDialog(dlgMensagemValidacao, getActivity());
            }
            else{
                long lCdAnuncio = arrAnuncios.get(iPosicaoListaClicado).lCdAnuncio;
                String sDsDenuncia = "";

                // Only the last reason carries free text. With four reasons, index 3 gives 3 + 1
                // == 4 and the typed text is sent; index 1 gives 2 and an empty description is
                // sent.
                if (this.iTipoDenuncia + 1 == arrMotivos.size()){
                    sDsDenuncia = txtDenuncia.getText().toString().trim().toUpperCase();
                }

                // The outcome arrives in the TaskEnviarDenuncia branch of onReceiveData, which
                // only shows a message.
                new TaskEnviarDenuncia(getActivity(), FrgAdocao.this, lCdAnuncio, iTipoDenuncia, sDsDenuncia).execute();
            }
        }
    }

    /**
     * Its yes button reaches onClick, which opens the rating screen through Apoio.
     */
    private void verificaAvaliacaoApp() throws Exception{

        // Pergunta se o usuario quer avaliar o app
        dlgAvaliarApp = Apoio.criarAlertDialog(getActivity(),
                                            getString(R.string.sim),
                                            getString(R.string.nao),
                                            getString(R.string.atencao),
                                            getString(R.string.avaliar_opiniao),
                                            FrgAdocao.this);

        dlgAvaliarApp.setCancelable(false);
        dlgAvaliarApp.show();
        Apoio.trocaCoresBotoesDialog(dlgAvaliarApp, getActivity());
    }

    /**
     * Must run after the sort, on the list returned by guardaAnunciosPatrocinio, whose entries are
     * in descending original position. Walking it backwards inserts in ascending order, so each
     * index is valid when used. Example: [A, S1, B, S2, C] is stored as [S2 at 3, S1 at 1]; after
     * sorting to [C, A, B], S1 goes to 1 giving [C, S1, A, B], then S2 to 3 giving [C, S1, A, S2,
     * B].
     */
    private void devolveAnunciosPatrocinio(ArrayList<ObtemAnunciosRetorno> arrAnunciosPatrocinio) throws Exception{

        // Devolve os anuncios patrocinados as suas posicoes originais
        for(int i = arrAnunciosPatrocinio.size() - 1; i >= 0; i--){
            ObtemAnunciosRetorno objAnuncio = arrAnunciosPatrocinio.get(i);

            arrAnuncios.add(objAnuncio.iPosicaoPublicidadeArray , objAnuncio);
        }
    }

    /**
     * Zero counts as a missing coordinate: when the user's or the ad's latitude or longitude is 0,
     * or an ad coordinate fails to parse, the distance becomes -1.0 instead of being computed.
     * Runs on the full list, sponsored ads included, before they are set apart.
     */
    private void calculaDistancias() throws Exception{

        // Faz a chamada apenas uma vez
        double dLatitudeUsuario = Apoio.retornaDadosLatLong(getActivity(), "PREFS_LATITUDE");
        double dLongitudeUsuario = Apoio.retornaDadosLatLong(getActivity(), "PREFS_LONGITUDE");

        for (ObtemAnunciosRetorno objAnuncio : arrAnuncios){
            // Ad coordinates are strings parsed with English number format, falling back to 0.0.
            double dLatitudeAnuncio = Apoio.tryParseCulturaIngles(objAnuncio.sDsLatitude, 0.0);
            double dLongitudeAnuncio = Apoio.tryParseCulturaIngles(objAnuncio.sDsLongitude, 0.0);

            if (dLatitudeUsuario != 0 && dLongitudeUsuario != 0 && dLatitudeAnuncio != 0 && dLongitudeAnuncio != 0){
                objAnuncio.dNrRaioDistancia = Apoio.calculaDistancia(dLatitudeUsuario, dLongitudeUsuario, dLatitudeAnuncio, dLongitudeAnuncio, "K");
            }
            else{
                objAnuncio.dNrRaioDistancia = -1.0;
            }
        }
    }

    /**
     * Shared by the dialogs; the dialog reference picks the branch and the button picks the
     * action. Exceptions are logged and shown like in the other entry points.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            if (dialog == dlgConfirmarDenuncia){
                if(which == DialogInterface.BUTTON_POSITIVE){
                    // Confirming opens the reason picker.
                    abreDialogoDenuncia();
                }
                else if(which == DialogInterface.BUTTON_NEGATIVE){
                    dlgConfirmarDenuncia.dismiss();
                }
            }
            else if (dialog == dlgDenuncia){
                if (which == DialogInterface.BUTTON_POSITIVE){
                    enviarDenuncia();
                }
            }
            else if(dialog == dlgMensagemValidacao){
                // An AlertDialog closes when one of its buttons is clicked, so the report dialog
                // is gone by the time validation fails; showing the same instance again lets the
                // user correct the choice with the earlier selection and text intact.
                dlgDenuncia.show();
            }
            else if (dialog == dlgAvaliarApp){
                if(which == DialogInterface.BUTTON_POSITIVE){

                    Apoio.abreTelaAvaliacaoApp(getActivity());
                }
            }
        }
        catch (Exception e){
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(getActivity()), Apoio.getArqErr());
            DialogAlerta.show(getActivity(), Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    /**
     * Report path used after login: unlike the direct click, it first asks for confirmation
     * through dlgConfirmarDenuncia, and it refuses when the logged-in user owns the ad.
     */
    private void abreDenuncia() throws Exception{
        if (arrAnuncios.get(iPosicaoListaClicado).lCdUsuario != Apoio.retornaConfigValorLongUsuario(getActivity(), "CD_USUARIO")) {

            dlgConfirmarDenuncia = Apoio.criarAlertDialog(getActivity(),
                                                          getString(R.string.sim),
                                                          getString(R.string.nao),
                                                          getString(R.string.atencao),
                                                          getString(R.string.msg_confirmacao_denuncia),
                                                          FrgAdocao.this);

            dlgConfirmarDenuncia.setCancelable(false);
            dlgConfirmarDenuncia.show();
            Apoio.trocaCoresBotoesDialog(dlgConfirmarDenuncia, getActivity());
        }
        else{
            DialogAlerta.show(getActivity(), getString(R.string.erro_denuncia_usuario), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    /**
     * Single callback for adapters, tasks and the retry view: tipoClasse names the sender, idView
     * the clicked view, bStatus the task outcome, and dados holds the payload. Exceptions from any
     * branch are logged and shown in an alert.
     */
    @Override
    public void onReceiveData(Class tipoClasse, int idView, boolean bStatus, Object... dados) {

        try {
            if (tipoClasse == AdapterAdocao.class) {
                // Negative positions are ignored.
                iPosicaoListaClicado = (int) dados[0];

                if (iPosicaoListaClicado >= 0) {
                    if (idView == R.id.lnlItem) {
                        lCdAnuncioClicado = arrAnuncios.get(iPosicaoListaClicado).lCdAnuncio;

                        String dsValorDistancia = (String) dados[1];
                        abreTelaDetalhesAdocao(lCdAnuncioClicado, dsValorDistancia);
                    }
                    else if (idView == R.id.imgFavorito) {
                        // iTipoTela is set to 2 before the login check, so the favourite can
                        // resume after logging in.
                        bChat = false;
                        iTipoTela = 2;

                        if (!Apoio.verificaUsuarioLogado(getActivity())) {
                            abreTelaLogin();
                        }
                        else{
                            selecionaFavorito(iPosicaoListaClicado);
                        }
                    }
                    else if (idView == R.id.imgChat) {
                        // For chat, iTipoTela is set to 0 only when login is needed; after login,
                        // bChat makes onActivityResult open the chat.
                        bChat = true;

                        if (!Apoio.verificaUsuarioLogado(getActivity())) {
                            iTipoTela = 0;
                            abreTelaLogin();
                        }
                        else {
                            abreTelaChat();
                        }
                    }
                    else if (idView == R.id.imgCompartilhar) {
                        abreTelaCompartilhar();
                    }
                    else if (idView == R.id.imgDenunciar) {
                        // Logged-in users go straight to the reason picker without the
                        // confirmation step used after login; owners of the ad get an error alert
                        // instead.
                        if (Apoio.verificaUsuarioLogado(getActivity())) {
                            if (arrAnuncios.get(iPosicaoListaClicado).lCdUsuario != Apoio.retornaConfigValorLongUsuario(getActivity(), "CD_USUARIO")) {
                                abreDialogoDenuncia();
                            }
                            else{
                                DialogAlerta.show(getActivity(), getString(R.string.erro_denuncia_usuario), getString(R.string.atencao), getString(R.string.ok));
                            }
                        }
                        else{
                            iTipoTela = 1;
                            abreTelaLogin();
                        }
                    }
                    else if (idView == R.id.cardAnuncioPatrocinado) {
                        // Opens the sponsored ad's URL with whatever app handles ACTION_VIEW.
                        Intent intCliqueAnuncioPatrocinado = new Intent(Intent.ACTION_VIEW, Uri.parse(arrAnuncios.get(iPosicaoListaClicado).sDsURLAnuncioPatrocinado));
                        startActivity(intCliqueAnuncioPatrocinado);
                    }
                }
            }
            else if (tipoClasse == AdapterDenunciar.class){
                // Clicks in the reason list only select the reason; sending waits for the dialog's
                // positive button.
                int iPosicaoItemLista = (int) dados[0];

                if (iPosicaoItemLista >= 0) {
                    if (idView == R.id.lnlItem) {

                        selecionaItem(iPosicaoItemLista);
                    }
                }
            }
            // TASK
            else if (tipoClasse == TaskAnuncios.class){

                if (bStatus){
                    FrmPrincipal frmPrincipal = (FrmPrincipal) getActivity();

                    // Processing order matters: distances are computed first, then sponsored ads
                    // are removed, the rest is sorted with ObtemAnunciosRetornoSorter, and
                    // sponsored ads go back to their original positions, so only regular ads are
                    // reordered.
                    arrAnuncios = (ArrayList<ObtemAnunciosRetorno>) dados[0];

                    // 6-) Calcula as distancias de todos os anuncios
                    calculaDistancias();

                    // 4-) Guarda os anuncios patrocinados em um novo array
                    ArrayList<ObtemAnunciosRetorno> arrAnunciosPatrocinio = guardaAnunciosPatrocinio();

                    // 7-) Organiza lista
                    Collections.sort(arrAnuncios, new ObtemAnunciosRetornoSorter());

                    // 8-) Retorna anuncios patrocinados
                    devolveAnunciosPatrocinio(arrAnunciosPatrocinio);

                    // Se estava com msg de erro, limpa a mesma
                    LnlTentarNovamente.escondeViewErro(lnlErroAnuncios);

                    // On an empty result the message shown depends on whether GPS is on.
                    if (arrAnuncios.size() == 0){

                        lnlErroAnuncios.setVisibility(View.GONE);
                        lnlListaVazia.setVisibility(View.VISIBLE);

                        if (Apoio.gpsLigado(getContext())) {
                            txtListaVazia.setText(getString(R.string.ops_pets_doacao_lista_vazia));
                        }
                        else {
                            txtListaVazia.setText(getString(R.string.ops_pets_doacao_lista_vazia_ligar_gps));
                        }

                        // bRetornoFiltro on FrmPrincipal marks a load that follows the filter
                        // screen; it is cleared here so the stored-search notice appears once, and
                        // only for a logged-in user with a non-default filter.
                        if (frmPrincipal.bRetornoFiltro){
                            frmPrincipal.bRetornoFiltro = false;

                            // 2-) Verifica se o usuario esta logado
                            if (Apoio.verificaUsuarioLogado(getActivity())) {

                                // Se o filtro foi preenchido com valores diferentes do padrao, avisa que a pesquisa foi armazenada
                                if (!verificaRetornoFiltro()) {
                                    DialogAlerta.show(getActivity(), getString(R.string.pesquisa_armazenada), getString(R.string.atencao),
                                            getString(R.string.ok));
                                }
                            }
                        }
                    }
                    else{
                        // lnlErroAnuncios is the main container, so it must be visible again when
                        // there are ads.
                        lnlErroAnuncios.setVisibility(View.VISIBLE);
                        lnlListaVazia.setVisibility(View.GONE);
                    }

                    preencheListaAdocoes();

                    // Apos carregar com sucesso, os anuncios so serao atualizados quando solicitado novamente
                    Apoio.gravaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_ADOCOES", false);

                    swipeRefreshLayout.setRefreshing(false);
                }
                else{
                    // On failure dados[0] is the error text; the empty view is hidden and the
                    // retry view replaces any earlier one. PREFS_ATUALIZA_ADOCOES stays true
                    // because only a success clears it, so a retry can fetch again.
                    String mensagem = (String) dados[0];

                    lnlListaVazia.setVisibility(View.GONE);
                    LnlTentarNovamente lnlTentarNovamente = new LnlTentarNovamente(getActivity());
                    LnlTentarNovamente.escondeViewErro(lnlErroAnuncios);
                    lnlTentarNovamente.mostrarViewErro(FrgAdocao.this, lnlErroAnuncios, mensagem, getString(R.string.tentar_novamente), getClass());
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
            else if (tipoClasse == TaskEnviarDenuncia.class) {

                if (bStatus) {

                    DialogAlerta.show(getActivity(),
                                      getString(R.string.adotar_denuncia_enviada),
                                      getString(R.string.atencao),
                                      getString(R.string.ok));
                }
                else {
                    DialogAlerta.show(getActivity(),
                                      dados[0].toString(),
                                      getString(R.string.atencao),
                                      getString(R.string.ok));
                }
            }
            else if (tipoClasse == TaskCadastraFavorito.class){
                if (bStatus){
                    arrAnuncios.set(iPosicaoListaClicado, obtemAnunciosRetornoFavoritos);

                    // Sets PREFS_ATUALIZA_FAVORITOS so that code reading this preference knows the
                    // favourites changed.
                    Apoio.gravaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_FAVORITOS", true);

                    adapterAdocao.notifyDataSetChanged();
                }
                else{
                    obtemAnunciosRetornoFavoritos.bFlFavorito = !obtemAnunciosRetornoFavoritos.bFlFavorito;
                    DialogAlerta.show(getActivity(), dados[0].toString(), getString(R.string.atencao), getString(R.string.ok));
                }
            }
            else if (tipoClasse == LnlTentarNovamente.class){
                Class tipo = (Class<?>) dados[0];      // Classe que chamou o metodo

                // Only a retry raised by this fragment reruns the current filter.
                if (tipo == FrgAdocao.class){
                    filtraAnuncios(anuncios);
                }
            }
        }
        catch (Exception e){
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(getActivity()), Apoio.getArqErr());
            DialogAlerta.show(getActivity(), Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    /**
     * Handles screens started for a result; each reload below goes through filtraAnuncios and so
     * depends on PREFS_ATUALIZA_ADOCOES.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == Const.RETORNO_TELA_DETALHES) {
                if (resultCode == Activity.RESULT_OK) {

                    if (data != null) {

                        // The ad is found by code, not by position, and takes the favourite flag
                        // reported by the details screen, defaulting to false when the extra is
                        // missing.
                        for (int i = 0; i < arrAnuncios.size(); i++){
                            if (arrAnuncios.get(i).lCdAnuncio == lCdAnuncioClicado){
                                arrAnuncios.get(i).bFlFavorito = data.getBooleanExtra("FL_FAVORITO", false);

                                break;
                            }
                        }
                    }

                    filtraAnuncios(anuncios);

                    // Volta para a posicao do item clicado
                    rcvAdocoes.scrollToPosition(iPosicaoListaClicado);
                }
                else if (resultCode == Const.SUCESSO_ADOCAO){
                    // Clearing bRetornoFiltro keeps the reload after a successful adoption from
                    // showing the stored-search notice; the user is then asked to rate the app.
                    FrmPrincipal frmPrincipal = (FrmPrincipal)getActivity();
                    frmPrincipal.bRetornoFiltro = false;

                    filtraAnuncios(anuncios);

                    verificaAvaliacaoApp();
                }
            }
            else if (requestCode == Const.RETORNO_TELA_CHAT) {
                if (resultCode == Activity.RESULT_OK) {
                    filtraAnuncios(anuncios);

                    verificaAvaliacaoApp();
                }
            }
            else if (requestCode == Const.RETORNO_TELA_LOGIN){
                if (resultCode == Activity.RESULT_OK){
                    // Resumes the action that needed login on the ad at iPosicaoListaClicado; with
                    // type 0 and bChat false only the list is reloaded.
                    if (iTipoTela == 0){
                        if (bChat) {
                            abreTelaChat();
                        }
                        else{
                            filtraAnuncios(anuncios);
                        }
                    }
                    else if (iTipoTela == 1) {
                        abreDenuncia();
                    }
                    else if (iTipoTela == 2){
                        selecionaFavorito(iPosicaoListaClicado);
                    }
                }
            }
            else if (requestCode == Const.RETORNO_TELA_FILTROS) {

                // Coming back from the filters with an empty list, a logged-in user with a
                // non-default filter is told the search was stored.
                if (arrAnuncios.size() == 0) {
                    // 2-) Verifica se o usuario esta logado
                    if (Apoio.verificaUsuarioLogado(getActivity())) {

                        // 3-) Verifica se o filtro foi alterado
                        if(!verificaRetornoFiltro()) {

                            DialogAlerta.show(getActivity(), getString(R.string.pesquisa_armazenada), getString(R.string.atencao),
                                    getString(R.string.ok));
                        }
                    }
                }
            }
        }
        catch (Exception e){
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(getActivity()), Apoio.getArqErr());
            DialogAlerta.show(getActivity(), Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    // Retorna true se todos os dados do filtro estao com os valores padrao
    private boolean verificaRetornoFiltro() {
        // Compares every criterion with the -1 set by carregaDados; names and coordinates are not
        // checked. Callers negate the result to detect a customised filter.
        boolean bRetornoFiltro ;

        bRetornoFiltro = anuncios.lCdTipoPet == -1L &&
                anuncios.lCdRacaPet == -1L &&
                anuncios.lCdPortePet == -1L &&
                anuncios.iFlSexoPet == -1 &&
                anuncios.iNrIdadeAnos == -1 &&
                anuncios.iNrIdadeMeses == -1 &&
                anuncios.iFlVacinado == -1 &&
                anuncios.iFlCastrado == -1 &&
                anuncios.iFlVermifugado == -1 &&
                anuncios.iFlChipado == -1 &&
                anuncios.dNrRaioDistancia.doubleValue() == -1.0;

        return bRetornoFiltro;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh forces a fetch by setting PREFS_ATUALIZA_ADOCOES before filtering; the
        // spinner stops when TaskAnuncios reports back.
        try {
            Apoio.gravaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_ADOCOES", true);

            filtraAnuncios(anuncios);
        }
        catch (Exception e){
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(getActivity()), Apoio.getArqErr());
            DialogAlerta.show(getActivity(), Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    // 4-) Guarda os anuncios patrocinados em um novo array
    private ArrayList<ObtemAnunciosRetorno> guardaAnunciosPatrocinio(){

        // Each sponsored ad (iFlAnuncioPatrocinado == 1) records its current index in
        // iPosicaoPublicidadeArray and is moved out of arrAnuncios; the returned list is in
        // descending index order, which devolveAnunciosPatrocinio relies on.
        ArrayList<ObtemAnunciosRetorno> arrAnunciosPatrocinado = new ArrayList<>();

        // Roda de tras para frente para que a remocao nao altere os indices ainda nao percorridos
        for(int i = arrAnuncios.size() - 1; i >= 0; i--){
            ObtemAnunciosRetorno objAnuncio = arrAnuncios.get(i);

            if (objAnuncio.iFlAnuncioPatrocinado == 1){
                objAnuncio.iPosicaoPublicidadeArray = i;

                // Cria um novo array com os anuncios patrocinados
                arrAnunciosPatrocinado.add(objAnuncio);

                // Remove os anuncios patrocinados do array principal
                arrAnuncios.remove(i);
            }
        }

        return arrAnunciosPatrocinado;
    }
}
