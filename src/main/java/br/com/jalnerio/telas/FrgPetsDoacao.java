/*
 * Lists the signed-in user's own pet adoption listings and handles every action on them: editing,
 * deleting, chat, details, marking a pet as adopted, and paid renewal. Async tasks and the two
 * adapters report back through onReceiveData, which dispatches on the sender's class, and screens
 * opened with startActivityForResult report back through onActivityResult. Most results raise the
 * PREFS_ATUALIZA_* preference flags and call recarregaLista. The PREFS_ATUALIZA_DOE_SEU_PET flag
 * decides whether filtraAnuncios really fetches, and a successful load clears it.
 * iPosicaoEscolhida holds the row last tapped and is read later by dialog and task callbacks, so
 * those flows assume arrAnunciosUsuario has not been replaced in between.
 */
package br.com.jalnerio.telas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import br.com.jalnerio.R;
import br.com.jalnerio.adapters.AdapterFormaAdocao;
import br.com.jalnerio.adapters.AdapterPetsDoacao;
import br.com.jalnerio.base.OblevexClick;
import br.com.jalnerio.base.OblevexFragment;
import br.com.jalnerio.constant.Const;
import br.com.jalnerio.model.AdocaoConfirmacao;
import br.com.jalnerio.model.Anuncios;
import br.com.jalnerio.model.EnvioAnuncioServidor;
import br.com.jalnerio.model.FormaAdocao;
import br.com.jalnerio.model.ObtemAnuncios;
import br.com.jalnerio.model.ObtemAnunciosUsuarioRetorno;
import br.com.jalnerio.model.Usuarios;
import br.com.jalnerio.tasks.TaskAlteraAnuncioPago;
import br.com.jalnerio.tasks.TaskDesistenciaDoador;
import br.com.jalnerio.tasks.TaskEnviarConfirmacaoAdocao;
import br.com.jalnerio.tasks.TaskObtemAnunciosUsuario;
import br.com.jalnerio.tasks.TaskObtemBonificacao;
import br.com.jalnerio.tasks.TaskObtemDadosUsuario;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.GerenciadorCompras;
import br.com.jalnerio.util.LnlTentarNovamente;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

/**
 * The fragment is its own dialog, view-click and pull-to-refresh listener.
 * onClick(DialogInterface) tells dialogs apart by comparing the instance it receives with the dlg*
 * fields below, so each field must hold the dialog most recently created for that role.
 */
public class FrgPetsDoacao extends OblevexFragment implements DialogInterface.OnClickListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView rcvPets = null;
    private RecyclerView rcvAdocao = null;
    private FloatingActionButton cmdAdicionarPet = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private LinearLayout lnlAvisoLogar = null;
    private Button cmdFazerLogin = null;
    private Button cmdPublicarAnuncios = null;
    private CoordinatorLayout coordinatorFragment = null;
    private LinearLayout lnlErroPetsDoacao = null;
    private LinearLayout lnlAvisoListaVazia = null;
    /**
     * The adoption-form dialog. It is kept so the OK button of dlgMensagemValidacao can show it
     * again with the user's choice intact.
     */
    private AlertDialog dlgConfirmaAdocao = null;
    private TextInputLayout inputOutrosAdotado = null;
    private EditText txtOutrosAdotado = null;
    /**
     * Yes/no dialog shown before the form: Yes opens the form, any other button sends a withdrawal
     * for the chosen listing.
     */
    private AlertDialog dlgAdotar = null;
    private AlertDialog dlgMensagemValidacao = null;
    private AlertDialog dlgAvaliarApp = null;
    private AlertDialog dlgConfirmarRenovacao = null;
    private AlertDialog dlgConfirmacao = null;

    /**
     * Replaced on each successful load. Positions reported by AdapterPetsDoacao index into this
     * list, and it stays null until the first load returns.
     */
    private ArrayList<ObtemAnunciosUsuarioRetorno> arrAnunciosUsuario = null;
    /**
     * Filter sent with every fetch. inicializaFiltros fills it with an empty name and -1 for each
     * numeric criterion, and filtraAnuncios adds the user code before each request.
     */
    private ObtemAnuncios anuncios = null;

    /**
     * Row index taken from the last AdapterPetsDoacao callback. Adoption, withdrawal, renewal and
     * purchase flows read it later.
     */
    private int iPosicaoEscolhida = -1;
    /**
     * iTipoProcesso of the chosen adoption form, 0 to 5. It is sent as is, or forwarded to the
     * terms screen when it is 0.
     */
    private int iFlComoPetFoiAdotado = -1;
    /**
     * Index into arrMotivos of the last form row tapped. Every tap also marks that row selected,
     * so once verificaItemSelecionadoLista passes, it points at the selected row.
     */
    private int iPosicaoFormaAdocao = -1;

    /**
     * Set only by the add button, so a successful login can continue to the plans screen; the
     * login button clears it.
     */
    private boolean bBotaoAdicionar = false;

    /**
     * Free text of the form dialog, trimmed and upper-cased. It is required for types 3, 4 and 5.
     */
    private String sDsRedesOutros = "";

    private ArrayList<FormaAdocao> arrMotivos = null;
    private AdapterFormaAdocao adapterFormaAdocao = null;
    private AdapterPetsDoacao adapterPetsDoacao = null;
    private OblevexClick oblevexClick = null;
    /**
     * Created and bound in constroiServicoPagamento when a renewal is confirmed; null before that.
     */
    private GerenciadorCompras gerenciadorCompras;

    /**
     * Bonus balance from TaskObtemBonificacao, set to 0 when that task fails. It is compared with
     * the plan price during renewal.
     */
    private float fVlBonificacao = 0.0f;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        try{
            view = inflater.inflate(R.layout.frg_pets_doacao, container, false);
            iniciaFluxoDados(view);
        }
        catch (Exception e){
            // If inflation or setup throws, the error is logged and shown, and the view returned
            // may be null.
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogsSDCard(getActivity()), Apoio.getArqErr());
            DialogAlerta.show(getActivity(), Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }

        return view;
    }

    @Override
    public void iniciaControles(View view) throws Exception{
        rcvPets = view.findViewById(R.id.rcvPets);
        cmdAdicionarPet = view.findViewById(R.id.fabAdicionarPet);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        lnlAvisoLogar = view.findViewById(R.id.lnlAvisoLogar);
        cmdFazerLogin = view.findViewById(R.id.cmdFazerLogin);
        coordinatorFragment = view.findViewById(R.id.rtlFragment);
        lnlErroPetsDoacao = view.findViewById(R.id.lnlPrincipal);
        lnlAvisoListaVazia = view.findViewById(R.id.lnlAvisoListaVazia);
        cmdPublicarAnuncios = view.findViewById(R.id.cmdPublicarAnuncios);
        // One OblevexClick built around this fragment serves all three buttons below.
        // onClick(View) tells them apart by reference.
        oblevexClick = new OblevexClick(this);

        swipeRefreshLayout.setOnRefreshListener(this);
        cmdAdicionarPet.setOnClickListener(oblevexClick);
        cmdFazerLogin.setOnClickListener(oblevexClick);
        cmdPublicarAnuncios.setOnClickListener(oblevexClick);
    }

    @Override
    public void carregaDados(View view) throws Exception{
        // Both flags are raised so the filtraAnuncios calls that follow really fetch instead of
        // only stopping the refresh spinner.
        Apoio.gravaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_ADOCOES", true);
        Apoio.gravaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_DOE_SEU_PET", true);
        // Must run before recarregaLista, which passes the anuncios field to filtraAnuncios and
        // would otherwise pass null.
        inicializaFiltros();
        recarregaLista();
        verificaAnunciosPendentes();
    }

    private void inicializaFiltros() throws Exception{
        // Builds the default filter and hands it to filtraAnuncios, which stores it as the
        // anuncios field. This happens even when no user is signed in.
        anuncios = new ObtemAnuncios();
        anuncios.sDsNomePet = "";
        anuncios.lCdTipoPet = -1;
        anuncios.lCdRacaPet = -1;
        anuncios.lCdPortePet = -1;
        anuncios.iFlSexoPet = -1;
        anuncios.iNrIdadeAnos = -1;
        anuncios.iNrIdadeMeses = -1;
        anuncios.iFlVacinado = -1;
        anuncios.iFlCastrado = -1;
        anuncios.iFlVermifugado = -1;
        anuncios.iFlChipado = -1;
        filtraAnuncios(anuncios);
    }

    private void verificaAnunciosPendentes() throws Exception{
        // The publish button shows only while Apoio reports listings that are still pending.
        if(Apoio.verificaAnunciosPendentes(getActivity()))
            cmdPublicarAnuncios.setVisibility(View.VISIBLE);
        else
            cmdPublicarAnuncios.setVisibility(View.GONE);
    }

    /**
     * Scrolls to the listing whose code came with a push notification. The push flag is cleared
     * first so later reloads do not scroll again. Only the first row with a matching lCdAnuncio is
     * used, and the list must already be loaded.
     */
    public void verificaPetSolicitacaoRenovacao(final long lCdAnuncio) throws  Exception{
        Apoio.gravaPrefsValorBoolean(getActivity(), "PREFS_PUSH_ABRIR_DOE_PET", false);
        for(int iCont = 0; iCont < arrAnunciosUsuario.size(); iCont++){
            if(arrAnunciosUsuario.get(iCont).lCdAnuncio == lCdAnuncio){
                // Copied into a final local so the anonymous Runnable can capture it.
                final int finalICont = iCont;
                Handler handler = new Handler();
                // The scroll is posted with the Const.TEMPO_POSICIONAR_LISTA delay. This method is
                // called right after preencheListaPets has installed a new adapter.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            rcvPets.smoothScrollToPosition(finalICont);
                        }
                        catch (Exception e){
                            // Inside the Runnable, this.getClass() is the anonymous class, so the
                            // logged location names it and not the fragment.
                            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogsSDCard(getActivity()), Apoio.getArqErr());
                            DialogAlerta.show(getActivity(), Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
                        }
                    }
                }, Const.TEMPO_POSICIONAR_LISTA);
                // Stops at the first match; duplicate codes further down are ignored.
                break;
            }
        }
    }

    /**
     * Signed in: shows the list area, raises the fetch flag and fetches with the current filter.
     * Signed out: shows the login notice, hides the list and the empty notice, and only refreshes
     * the existing adapter, without any network call.
     */
    public void recarregaLista() throws Exception{
        if (Apoio.verificaUsuarioLogado(getActivity())) {
            verificaAnunciosPendentes();
            // Raising the flag here means every reload while signed in reaches the server,
            // whatever the flag held before.
            Apoio.gravaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_DOE_SEU_PET", true);
            lnlAvisoLogar.setVisibility(View.GONE);
            lnlErroPetsDoacao.setVisibility(View.VISIBLE);
            filtraAnuncios(anuncios);
        }
        else {
            if(lnlAvisoLogar != null)
                lnlAvisoLogar.setVisibility(View.VISIBLE);
            lnlErroPetsDoacao.setVisibility(View.GONE);
            lnlAvisoListaVazia.setVisibility(View.GONE);
            // The adapter is null until the first successful load has run preencheListaPets.
            if(adapterPetsDoacao != null)
                adapterPetsDoacao.notifyDataSetChanged();
        }
    }

    /**
     * Picks a 3-column grid when Apoio.verificaOrientacaoTela returns true and a vertical list
     * otherwise. Each load builds a new adapter over the current arrAnunciosUsuario, and row taps
     * come back to onReceiveData as AdapterPetsDoacao.class.
     */
    private void preencheListaPets() throws Exception{
        if(Apoio.verificaOrientacaoTela(getActivity())){
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
            rcvPets.setLayoutManager(gridLayoutManager);
        }
        else{
            LinearLayoutManager llmConteudo = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            rcvPets.setLayoutManager(llmConteudo);
        }

        adapterPetsDoacao = new AdapterPetsDoacao(getActivity(), this, arrAnunciosUsuario);
        rcvPets.setAdapter(adapterPetsDoacao);
        adapterPetsDoacao.notifyDataSetChanged();
    }

    private void abreTelaExcluirAnuncio(int iPosicao) throws Exception{
        Intent intent = new Intent(getActivity(), FrmExcluirAnuncio.class);
        // Only the listing code goes to the delete screen. Its result code decides in
        // onActivityResult between reloading, restarting the adopted flow or opening plans.
        intent.putExtra("CD_ANUNCIO", arrAnunciosUsuario.get(iPosicao).lCdAnuncio);
        startActivityForResult(intent, Const.RETORNO_TELA_EXCLUIR);
    }

    private void abreTelaChat(int iPosicao) throws Exception{
        Intent intent = new Intent(getActivity(), FrmListaChat.class);
        intent.putExtra("CD_ANUNCIO", arrAnunciosUsuario.get(iPosicao).lCdAnuncio);
        intent.putExtra("EXTRA_NOME_PET", arrAnunciosUsuario.get(iPosicao).sDsNomePet);
        // The chat list gets the listing code, pet name and photo code of the tapped row.
        intent.putExtra("CD_ANUNCIO_FOTO", arrAnunciosUsuario.get(iPosicao).lCdAnuncioFoto);
        startActivity(intent);
    }

    private void abreTelaDetalhesAdocao(long lCdAnuncio, String sDistancia, int iStatus) throws Exception{
        Intent intent = new Intent(getActivity(), FrmAdocaoDetalhes.class);
        intent.putExtra("CD_ANUNCIO", lCdAnuncio);
        intent.putExtra("EXTRA_VALOR_DISTANCIA", sDistancia);
        intent.putExtra("EXTRA_ANUNCIO_STATUS", iStatus);
        // iStatus is either 5 or 0, as chosen in onReceiveData.
        startActivityForResult(intent, Const.RETORNO_TELA_DETALHES);
    }

    private void abreTelaPlanos() throws Exception{
        Intent intent = new Intent(getActivity(), FrmAnuncioPlanos.class);
        startActivityForResult(intent, Const.RETORNO_TELA_PLANOS);
    }

    /**
     * Used only for adoption form type 0. It forwards the chosen listing, the form type and the
     * free text, and passes SOLICITACAO_CONFIRMACAO as false; the confirmation is then left to the
     * terms screen, whose OK result reloads the list and asks for a rating.
     */
    private void abreTelaTermosAdocao() throws Exception{
        ObtemAnunciosUsuarioRetorno anunciosUsuarioRetorno = arrAnunciosUsuario.get(iPosicaoEscolhida);
        Intent intent = new Intent(getActivity(), FrmTermosAdocao.class);
        intent.putExtra("CD_ANUNCIO", anunciosUsuarioRetorno.lCdAnuncio);
        intent.putExtra("SOLICITACAO_CONFIRMACAO", false);
        intent.putExtra("FL_COMO_PET_FOI_ADOTADO", iFlComoPetFoiAdotado);
        intent.putExtra("DS_REDES_OUTROS", sDsRedesOutros);
        startActivityForResult(intent, Const.RETORNO_TELA_TERMO_ADOCAO);
    }

    private void abreTelaLogin() throws  Exception{
        Intent intent = new Intent(getActivity(), FrmLogin.class);
        startActivityForResult(intent, Const.RETORNO_TELA_LOGIN);
    }

    /**
     * Builds the non-cancelable "how was the pet adopted" dialog from the dlg_denuncia layout.
     * Both buttons route to onClick(DialogInterface). The button colours are changed after show(),
     * because AlertDialog creates its buttons only when first shown.
     */
    private void abreDialogoFormaAdocao() throws Exception{
        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = li.inflate(R.layout.dlg_denuncia, null);

        rcvAdocao = view.findViewById(R.id.rcvDenunciar);
        inputOutrosAdotado = view.findViewById(R.id.inputDenuncia);
        txtOutrosAdotado = view.findViewById(R.id.txtDenuncia);
        txtOutrosAdotado.setTextColor(getResources().getColor(R.color.corPreto));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setNegativeButton(getActivity().getString(R.string.cancelar), this);
        builder.setPositiveButton(getActivity().getString(R.string.ok), this);
        builder.setView(view);

        dlgConfirmaAdocao = builder.create();
        dlgConfirmaAdocao.setTitle(R.string.toolbar_forma_adocao);
        dlgConfirmaAdocao.setCancelable(false);
        dlgConfirmaAdocao.show();
        Apoio.trocaCoresBotoesDialog(dlgConfirmaAdocao, getActivity());

        // The option list is rebuilt each time the dialog opens, so no earlier selection carries
        // over.
        arrMotivos = new ArrayList<>();

        // Each entry's iTipoProcesso is what gets sent as iFlComoPetFoiAdotado. Entries with
        // bOutros true (types 3, 4 and 5) reveal the free-text field when selected.
        FormaAdocao motivoPersonalizado = new FormaAdocao();
        motivoPersonalizado.sTitulo = getString(R.string.app_name);
        motivoPersonalizado.bSelecionado = false;
        motivoPersonalizado.bOutros = false;
        motivoPersonalizado.iTipoProcesso = 0;

        arrMotivos.add(motivoPersonalizado);

        motivoPersonalizado = new FormaAdocao();
        motivoPersonalizado.sTitulo = getString(R.string.feira_adocao);
        motivoPersonalizado.bSelecionado = false;
        motivoPersonalizado.bOutros = false;
        motivoPersonalizado.iTipoProcesso = 1;

        arrMotivos.add(motivoPersonalizado);

        motivoPersonalizado = new FormaAdocao();
        motivoPersonalizado.sTitulo = getString(R.string.pessoalmente);
        motivoPersonalizado.bSelecionado = false;
        motivoPersonalizado.bOutros = false;
        motivoPersonalizado.iTipoProcesso = 2;

        arrMotivos.add(motivoPersonalizado);

        motivoPersonalizado = new FormaAdocao();
        motivoPersonalizado.sTitulo = getString(R.string.atraves_redes_sociais);
        motivoPersonalizado.bSelecionado = false;
        motivoPersonalizado.bOutros = true;
        motivoPersonalizado.iTipoProcesso = 3;

        arrMotivos.add(motivoPersonalizado);

        motivoPersonalizado = new FormaAdocao();
        motivoPersonalizado.sTitulo = getString(R.string.atraves_outro_app);
        motivoPersonalizado.bSelecionado = false;
        motivoPersonalizado.bOutros = true;
        motivoPersonalizado.iTipoProcesso = 4;

        arrMotivos.add(motivoPersonalizado);

        motivoPersonalizado = new FormaAdocao();
        motivoPersonalizado.sTitulo = getString(R.string.outros);
        motivoPersonalizado.bSelecionado = false;
        motivoPersonalizado.bOutros = true;
        motivoPersonalizado.iTipoProcesso = 5;

        arrMotivos.add(motivoPersonalizado);

        LinearLayoutManager llmMotivos = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rcvAdocao.setLayoutManager(llmMotivos);
        adapterFormaAdocao = new AdapterFormaAdocao(getActivity(), this, arrMotivos);
        rcvAdocao.setAdapter(adapterFormaAdocao);
        adapterFormaAdocao.notifyDataSetChanged();
    }

    /**
     * Keeps exactly one option selected. For example, tapping index 3 sets bSelecionado on entry
     * 3, clears it on the other five, and shows the text field because entry 3 has bOutros true.
     * Tapping index 1 hides the field again.
     */
    private void selecionaItem(int iPosicao) throws Exception{
        for(int iCont = 0; iCont < arrMotivos.size(); iCont++){
            FormaAdocao motivo = arrMotivos.get(iCont);

            if(iCont == iPosicao){
                motivo.bSelecionado = true;

                if(motivo.bOutros)
                    inputOutrosAdotado.setVisibility(View.VISIBLE);
                else
                    inputOutrosAdotado.setVisibility(View.GONE);
            }
            else
                motivo.bSelecionado = false;

            arrMotivos.set(iCont, motivo);
        }

        // Redraws every row so the old selection mark disappears.
        adapterFormaAdocao.notifyDataSetChanged();
        rcvAdocao.scrollToPosition(iPosicao);
    }

    /**
     * True as soon as one option is marked. An empty list, or a freshly opened dialog, gives
     * false.
     */
    private boolean verificaItemSelecionadoLista() throws Exception{
        boolean bEncontrado = false;

        for(int iCont = 0; iCont < arrMotivos.size(); iCont++){
            FormaAdocao motivo = arrMotivos.get(iCont);

            if(motivo.bSelecionado) {
                bEncontrado = true;
                break;
            }
        }

        return bEncontrado;
    }

    /**
     * Fetches only while PREFS_ATUALIZA_DOE_SEU_PET is true. The given filter becomes the anuncios
     * field, with the stored CD_USUARIO attached, and the result arrives in onReceiveData as
     * TaskObtemAnunciosUsuario.class.
     */
    public void filtraAnuncios(ObtemAnuncios obtemAnuncios) throws Exception{
        if(Apoio.retornaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_DOE_SEU_PET")) {

            anuncios = obtemAnuncios;
            anuncios.lCdUsuario = Apoio.retornaConfigValorLongUsuario(getActivity(), "CD_USUARIO");
            new TaskObtemAnunciosUsuario(getActivity(), this, anuncios).execute();
        }
        else
            swipeRefreshLayout.setRefreshing(false);
    }

    private void abreTelaEditarAnuncio(int iPosicao) throws Exception{
        // The edit screen gets an empty EnvioAnuncioServidor, with a new Anuncios and an empty
        // photo list, plus the edit flag and the listing code.
        EnvioAnuncioServidor anuncio = new EnvioAnuncioServidor();
        anuncio.anuncios = new Anuncios();
        anuncio.arrAnunciosFoto = new ArrayList<>();
        Intent intent = new Intent(getActivity(), FrmAnuncioCadastroPet.class);
        intent.putExtra("EXTRA_EDITAR_ANUNCIO", true);
        intent.putExtra("CD_ANUNCIO", arrAnunciosUsuario.get(iPosicao).lCdAnuncio);
        intent.putExtra("EXTRA_ANUNCIO_SERVIDOR", anuncio);
        startActivityForResult(intent, Const.RETORNO_TELA_EDITAR);
    }

    /**
     * Asks whether the user wants to rate the app; Yes opens the rating screen through Apoio. It
     * is shown after the terms or plans screen returns OK.
     */
    private void verificaAvaliacaoApp() throws Exception{
        dlgAvaliarApp = Apoio.criarAlertDialog(getActivity(), getString(R.string.sim), getString(R.string.nao), getString(R.string.atencao), getString(R.string.avaliar_opiniao), this);
        dlgAvaliarApp.setCancelable(false);
        dlgAvaliarApp.show();
        Apoio.trocaCoresBotoesDialog(dlgAvaliarApp, getActivity());
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {

            // The which argument is one of the DialogInterface.BUTTON_* constants.
            if(dialogInterface == dlgAdotar) {
                if (i == DialogInterface.BUTTON_POSITIVE)
                    abreDialogoFormaAdocao();
                else {
                  // Any button other than Yes sends a withdrawal for the chosen listing. A cancel
                  // by back press does not reach this listener.
                  new TaskDesistenciaDoador(getActivity(), this, arrAnunciosUsuario.get(iPosicaoEscolhida).lCdAnuncio).execute();
                }
            }
            else if(dialogInterface == dlgConfirmacao) {
                // This dialog has only an OK button. It raises the three refresh flags and reloads
                // so the adopted listing's new state shows.
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    Apoio.gravaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_FAVORITOS", true);
                    Apoio.gravaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_DOE_SEU_PET", true);
                    Apoio.gravaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_ADOCOES", true);
                    recarregaLista();
                }
            }
            else if (dialogInterface == dlgConfirmaAdocao) {
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    // AlertDialog buttons dismiss the dialog, so a failed check shows a validation
                    // message whose OK brings the form back (see dlgMensagemValidacao below).
                    if (!verificaItemSelecionadoLista()) {
                        dlgMensagemValidacao = Apoio.criarAlertDialog(getActivity(), getString(R.string.ok), "", getString(R.string.atencao), getString(R.string.msg_adocao_nao_selecionado), this);
                        dlgMensagemValidacao.setCancelable(false);
                        dlgMensagemValidacao.show();
                        Apoio.trocaCoresBotoesDialog(dlgMensagemValidacao, getActivity());
                    } else {
                        sDsRedesOutros = txtOutrosAdotado.getText().toString().trim().toUpperCase();
                        // Safe to index only because the check above found a marked row, and every
                        // marking also set iPosicaoFormaAdocao.
                        iFlComoPetFoiAdotado = arrMotivos.get(iPosicaoFormaAdocao).iTipoProcesso;

                        // Type 0 leaves the confirmation to the terms screen and skips the request
                        // sent below.
                        if (iFlComoPetFoiAdotado == 0){
                            abreTelaTermosAdocao();
                            return;
                        }

                        // Types 3 to 5 need the text. For example, choosing type 4 with the field
                        // blank shows campo_qual_obrigatorio, and its OK re-shows the same form
                        // with type 4 still marked.
                        if ((iFlComoPetFoiAdotado == 3 || iFlComoPetFoiAdotado == 4 || iFlComoPetFoiAdotado == 5) && sDsRedesOutros.equals("")) {
                            dlgMensagemValidacao = Apoio.criarAlertDialog(getActivity(), getString(R.string.ok), "", getString(R.string.atencao), getString(R.string.campo_qual_obrigatorio), this);
                            dlgMensagemValidacao.setCancelable(false);
                            dlgMensagemValidacao.show();
                            Apoio.trocaCoresBotoesDialog(dlgMensagemValidacao, getActivity());
                            return;
                        }

                        // Reached for types 1 and 2, and for types 3 to 5 with text filled in.
                        chamaComunicacaoConfirmacaoAdocao();
                    }
                }
            }
            else if(dialogInterface == dlgMensagemValidacao)
                dlgConfirmaAdocao.show();
            else if(dialogInterface == dlgAvaliarApp) {
                if(i == DialogInterface.BUTTON_POSITIVE)
                    Apoio.abreTelaAvaliacaoApp(getActivity());
            }
            else if(dialogInterface == dlgConfirmarRenovacao) {
                if(i == DialogInterface.BUTTON_POSITIVE){
                    // The billing connection is bound before the bonus is fetched, because the
                    // bonus callback may call gerenciadorCompras.efetuaCompraDeItem, which needs
                    // the manager built here.
                    constroiServicoPagamento();
                    TaskObtemBonificacao taskObtemBonificacao = new TaskObtemBonificacao(getActivity(), this);
                    taskObtemBonificacao.execute();
                }
            }
        }
        catch (Exception e){
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogsSDCard(getActivity()), Apoio.getArqErr());
            DialogAlerta.show(getActivity(), Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    /**
     * Sends the adoption confirmation for the chosen listing with iFlContratoLidoAceitoDoador
     * fixed at 1. The form type 0 to 5 fits in a short without loss. The outcome comes back as
     * TaskEnviarConfirmacaoAdocao.class.
     */
    private void chamaComunicacaoConfirmacaoAdocao() throws Exception{
        AdocaoConfirmacao confirmacao = new AdocaoConfirmacao();
        confirmacao.lCdAnuncio = arrAnunciosUsuario.get(iPosicaoEscolhida).lCdAnuncio;
        confirmacao.iFlContratoLidoAceitoDoador = 1;
        confirmacao.iFlComoPetFoiAdotado = (short)iFlComoPetFoiAdotado;
        confirmacao.sDsRedesOutros = sDsRedesOutros;

        new TaskEnviarConfirmacaoAdocao(getActivity(), this, confirmacao).execute();
    }

    /**
     * Picks how to pay for renewing the chosen listing by comparing the bonus with
     * fVlPlanoAndroid. For example, with a plan of 9.90: a bonus of 12.00 takes the bonus branch
     * and sends 9.90, a bonus of 5.00 goes to an in-app purchase of sCdPlanoGoogle, and a plan of
     * 0 renews directly.
     */
    public void verificaBonificacaoRealizaRenovacao() throws Exception{
        float fVlPagoPlano = arrAnunciosUsuario.get(iPosicaoEscolhida).fVlPlanoAndroid;
        long lCdAnuncio = arrAnunciosUsuario.get(iPosicaoEscolhida).lCdAnuncio;
        String sCdPlanoGoogle = arrAnunciosUsuario.get(iPosicaoEscolhida).sCdPlanoGoogle;

        if (fVlPagoPlano == 0){
            // A free plan renews at once, with an empty transaction string and a bonus of 0.0.
            // This call differs from the bonus branch only in its sixth argument (1 here, 0 there)
            // and in the bonus amount.
            TaskAlteraAnuncioPago taskAlteraAnuncioPago = new TaskAlteraAnuncioPago(getActivity(),
                    this,
                    lCdAnuncio,
                    1,
                    "",
                    (short)1,
                    0.0,
                    (short)1,
                    Apoio.retornaConfigValorStringNormal(getActivity(), "PREFS_LATITUDE"),
                    Apoio.retornaConfigValorStringNormal(getActivity(), "PREFS_LONGITUDE"));
            taskAlteraAnuncioPago.execute();
        }
        else if (fVlBonificacao >= fVlPagoPlano){
            // Only the plan price is charged against the bonus, not the whole balance; the float
            // is widened to double for the task.
            double dValorBonificacao = fVlPagoPlano;
            TaskAlteraAnuncioPago taskAlteraAnuncioPago = new TaskAlteraAnuncioPago(getActivity(),
                    this,
                    lCdAnuncio,
                    1,
                    "",
                    (short)0,
                    dValorBonificacao,
                    (short)1,
                    Apoio.retornaConfigValorStringNormal(getActivity(), "PREFS_LATITUDE"),
                    Apoio.retornaConfigValorStringNormal(getActivity(), "PREFS_LONGITUDE"));
            taskAlteraAnuncioPago.execute();
        }
        else if (fVlBonificacao < fVlPagoPlano){
            // The purchase result is not handled here; consomeItemAlteraAnuncio takes the purchase
            // Intent and finishes the renewal.
            gerenciadorCompras.efetuaCompraDeItem(sCdPlanoGoogle);
        }
    }

    /**
     * A new GerenciadorCompras is created for each confirmed renewal and passed to bindService as
     * the ServiceConnection. The explicit package restricts the bind intent to the Play Store's
     * billing service.
     */
    private void constroiServicoPagamento() throws Exception{
        gerenciadorCompras = new GerenciadorCompras(getActivity());
        // Liga ao serviço de compras in-app da Play Store
        Intent intentAS = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intentAS.setPackage("com.android.vending");
        getActivity().bindService(intentAS, gerenciadorCompras, Context.BIND_AUTO_CREATE);
    }

    /**
     * Does nothing if no renewal was ever confirmed. Otherwise it unbinds the connection and then
     * tells the manager to release its service.
     */
    public void anulaServicoPagamento() throws Exception{
        if(gerenciadorCompras != null){
            getActivity().unbindService(gerenciadorCompras);
            gerenciadorCompras.anulaServico();
        }
    }

    @Override
    public void onClick(View v) {
        try{
            // The add button needs a signed-in user. When none is signed in it opens login and
            // keeps bBotaoAdicionar true, so a successful login continues to the plans screen.
            if(v == cmdAdicionarPet){
                bBotaoAdicionar = true;
                if(Apoio.verificaUsuarioLogado(getActivity()))
                    abreTelaPlanos();
                else
                    abreTelaLogin();
            }
            else if(v == cmdFazerLogin){
                bBotaoAdicionar = false;
                abreTelaLogin();
            }
            else if(v == cmdPublicarAnuncios){
                // Whatever result the pending-listings screen returns, onActivityResult reloads
                // the list.
                Intent intent = new Intent(getActivity(), FrmAnunciosPendentes.class);
                startActivityForResult(intent, Const.RETORNO_TELA_ANUNCIOS_PENDENTES);
            }
        }
        catch (Exception e){
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogsSDCard(getActivity()), Apoio.getArqErr());
            DialogAlerta.show(getActivity(), Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onReceiveData(Class classeOrigem, int iIdOrigem, boolean bSucesso, Object... objResposta) {
        try{
            if(classeOrigem == AdapterPetsDoacao.class){
                // Stored before the sign check, so a negative index also overwrites the earlier
                // choice.
                iPosicaoEscolhida = (int)objResposta[0];
                if(iPosicaoEscolhida >= 0){
                    if(iIdOrigem == R.id.lnlAdotado) {
                        // Marking a listing as adopted first loads the user's record; the reply
                        // decides between asking for missing data and showing dlgAdotar.
                        new TaskObtemDadosUsuario(getContext(), this, Apoio.retornaConfigValorLongUsuario(getActivity(), "CD_USUARIO")).execute();
                    }
                    else if(iIdOrigem == R.id.lnlExcluir)
                        abreTelaExcluirAnuncio(iPosicaoEscolhida);
                    else if(iIdOrigem == R.id.lnlEditar)
                        abreTelaEditarAnuncio(iPosicaoEscolhida);
                    else if(iIdOrigem == R.id.imgChat)
                        abreTelaChat(iPosicaoEscolhida);
                    else if(iIdOrigem == R.id.rtlItem) {

                        long lCdAnuncio = arrAnunciosUsuario.get(iPosicaoEscolhida).lCdAnuncio;
                        int iStatus = 0;
                        double dLatitude = Apoio.retornaDadosLatLong(getActivity(), "PREFS_LATITUDE");
                        double dLongitude = Apoio.retornaDadosLatLong(getActivity(), "PREFS_LONGITUDE");
                        StringBuilder sbDistancia = new StringBuilder();

                        // No distance is computed when the listing has no latitude text or the
                        // stored device latitude is exactly 0; the screen then gets
                        // distancia_nao_informada.
                        if (arrAnunciosUsuario.get(iPosicaoEscolhida).sDsLatitude.equals("") || dLatitude == 0){
                            sbDistancia.append(getString(R.string.distancia_nao_informada));
                        }
                        else {
                            // Listing coordinates are parsed with a fallback of 0.0 when the text
                            // cannot be read.
                            double dDistancia = Apoio.calculaDistancia(dLatitude,
                                    dLongitude,
                                    Apoio.tryParseCulturaIngles(arrAnunciosUsuario.get(iPosicaoEscolhida).sDsLatitude, 0.0),
                                    Apoio.tryParseCulturaIngles(arrAnunciosUsuario.get(iPosicaoEscolhida).sDsLongitude, 0.0),
                                    "K");

                            // Locale.US fixes the decimal point. For example, a distance of 3.456
                            // becomes "3.46 KM".
                            sbDistancia.append(String.format(Locale.US, "%.2f", dDistancia));
                            sbDistancia.append(" KM");
                        }

                        // Only status 5 is passed through to the details screen; every other
                        // status is sent as 0.
                        if(arrAnunciosUsuario.get(iPosicaoEscolhida).iFlStatus == 5)
                            iStatus = 5;

                        abreTelaDetalhesAdocao(lCdAnuncio, sbDistancia.toString(), iStatus);
                    }
                    else if(iIdOrigem == R.id.lnlRenovar) {
                        // Cancelable, unlike the adoption dialogs, so dismissing it just abandons
                        // the renewal.
                        dlgConfirmarRenovacao = Apoio.criarAlertDialog(getActivity(), getString(R.string.sim), getString(R.string.nao), getString(R.string.atencao), getString(R.string.msg_confirmar_renovacao), this);
                        dlgConfirmarRenovacao.setCancelable(true);
                        dlgConfirmarRenovacao.show();
                        Apoio.trocaCoresBotoesDialog(dlgConfirmarRenovacao, getActivity());
                    }
                    else if(iIdOrigem == R.id.lnlExcluirAnuncioRenovar)
                        abreTelaExcluirAnuncio(iPosicaoEscolhida);
                }
            }
            else if(classeOrigem == AdapterFormaAdocao.class) {
                // A form row tap both records the index and marks that row, which keeps
                // iPosicaoFormaAdocao and the bSelecionado flags in step.
                int iPosicao = (int)objResposta[0];
                if(iPosicao >= 0) {
                    if(iIdOrigem == R.id.lnlItem) {
                        iPosicaoFormaAdocao = iPosicao;
                        selecionaItem(iPosicao);
                    }
                }
            }
            else if(classeOrigem == TaskObtemAnunciosUsuario.class){
                if(bSucesso) {
                    // The task may return null. arrPets only counts rows, and the adapter still
                    // receives arrAnunciosUsuario itself.
                    arrAnunciosUsuario = (ArrayList<ObtemAnunciosUsuarioRetorno>)objResposta[0];
                    ArrayList<ObtemAnunciosUsuarioRetorno> arrPets = new ArrayList<>();
                    LnlTentarNovamente.escondeViewErro(lnlErroPetsDoacao);

                    if(arrAnunciosUsuario != null)
                        arrPets.addAll(arrAnunciosUsuario);

                    // With no listings the swipe layout is hidden, and the empty notice shows only
                    // to a signed-in user.
                    if(arrPets.size() == 0) {
                        swipeRefreshLayout.setVisibility(View.GONE);
                        if(Apoio.verificaUsuarioLogado(getActivity()))
                            lnlAvisoListaVazia.setVisibility(View.VISIBLE);
                        else
                            lnlAvisoListaVazia.setVisibility(View.GONE);
                    }
                    else{
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        lnlErroPetsDoacao.setVisibility(View.VISIBLE);
                        lnlAvisoListaVazia.setVisibility(View.GONE);
                    }

                    // The adapter is rebuilt even when the list is empty, which clears rows left
                    // from an earlier load.
                    preencheListaPets();
                    // Cleared so later filtraAnuncios calls skip the network until an action
                    // raises the flag again.
                    Apoio.gravaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_DOE_SEU_PET", false);

                    // When the screen was opened from a push, it scrolls to the listing stored
                    // under EXTRA_CD_ANUNCIO once rows exist.
                    if(Apoio.retornaPrefsValorBoolean(getActivity(), "PREFS_PUSH_ABRIR_DOE_PET"))
                        verificaPetSolicitacaoRenovacao(Apoio.retornaPrefsValorLong(getActivity(), "EXTRA_CD_ANUNCIO"));

                    swipeRefreshLayout.setRefreshing(false);
                }
                else{
                    String sMsgErro = (String)objResposta[0];
                    lnlAvisoListaVazia.setVisibility(View.GONE);

                    LnlTentarNovamente lnlTentarNovamente = new LnlTentarNovamente(getActivity());
                    // The retry view is tagged with this class. Its button comes back as
                    // LnlTentarNovamente.class, which triggers recarregaLista.
                    lnlTentarNovamente.mostrarViewErro(this, lnlErroPetsDoacao, sMsgErro, getString(R.string.tentar_novamente), this.getClass());
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
            else if(classeOrigem == TaskDesistenciaDoador.class){
                if(bSucesso)
                    DialogAlerta.show(getActivity(), getString(R.string.sucesso_desistencia), getString(R.string.atencao), getString(R.string.ok));
                else
                    DialogAlerta.show(getActivity(), (String)objResposta[0], getString(R.string.atencao), getString(R.string.ok));
            }
            else if(classeOrigem == TaskEnviarConfirmacaoAdocao.class){
                if(bSucesso){
                    // The message depends on whether the form type was 0. OK on either message is
                    // handled by dlgConfirmacao, which reloads the list.
                    if (iFlComoPetFoiAdotado == 0){
                        dlgConfirmacao = Apoio.criarAlertDialog(getActivity(), getString(R.string.ok), "", getString(R.string.atencao), getString(R.string.msg_confirmacao_adocao_meaudote), this);
                        dlgConfirmacao.setCancelable(false);
                        dlgConfirmacao.show();
                        Apoio.trocaCoresBotoesDialog(dlgConfirmacao, getActivity());
                    }
                    else{
                        dlgConfirmacao = Apoio.criarAlertDialog(getActivity(), getString(R.string.ok), "", getString(R.string.atencao), getString(R.string.msg_confirmacao_adocao), this);
                        dlgConfirmacao.setCancelable(false);
                        dlgConfirmacao.show();
                        Apoio.trocaCoresBotoesDialog(dlgConfirmacao, getActivity());
                    }
                }
                else {
                    DialogAlerta.show(getActivity(), objResposta[0].toString(), getString(R.string.atencao), getString(R.string.ok));
                }
            }
            else if(classeOrigem == TaskObtemDadosUsuario.class){
                if(bSucesso) {
                    Usuarios usuario = (Usuarios)objResposta[0];
                    // A donor without a CPF/CNPJ is asked to fill in their data instead of getting
                    // the adopted dialog.
                    if(usuario.sDsCpfCnpj.equals(""))
                        DialogAlerta.show(getActivity(), getString(R.string.msg_preencher_dados_doar), getString(R.string.atencao), getString(R.string.ok));
                    else {
                        dlgAdotar = Apoio.criarAlertDialog(getActivity(), getString(R.string.sim), getString(R.string.nao), getString(R.string.toolbar_confirmacao_adocao), getString(R.string.adotar_pet_adotado), this);
                        dlgAdotar.setCancelable(true);
                        dlgAdotar.show();
                        Apoio.trocaCoresBotoesDialog(dlgAdotar, getActivity());
                    }
                }
                else
                    DialogAlerta.show(getActivity(), objResposta[0].toString(), getString(R.string.atencao), getString(R.string.ok));
            }
            else if(classeOrigem == LnlTentarNovamente.class) {
                // Only the retry view created by this fragment's own load failure triggers a
                // reload.
                if((Class)objResposta[0] == FrgPetsDoacao.class)
                    recarregaLista();
            }
            else if(classeOrigem == TaskObtemBonificacao.class) {
                // The bonus is parsed from the reply text, falling back to 0.0. A failure counts
                // as no bonus, so renewal still continues, usually into a purchase.
                if(bSucesso)
                    fVlBonificacao = (float)Apoio.tryParseCulturaIngles(objResposta[0].toString(), 0.0);
                else
                    fVlBonificacao = 0;

                verificaBonificacaoRealizaRenovacao();
            }
            else if(classeOrigem == TaskAlteraAnuncioPago.class){
                // After a renewal the flag is raised before reloading, so recarregaLista really
                // fetches the listing's new state.
                if(bSucesso) {
                    Apoio.gravaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_DOE_SEU_PET", true);
                    DialogAlerta.show(getActivity(), getString(R.string.anuncio_renovado), getString(R.string.oba), getString(R.string.ok));
                    recarregaLista();
                }
                else
                    DialogAlerta.show(getActivity(), objResposta[0].toString(), getString(R.string.atencao), getString(R.string.ok));
            }
        }
        catch (Exception e){
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogsSDCard(getActivity()), Apoio.getArqErr());
            DialogAlerta.show(getActivity(), Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onActivityResult(int iRequestCode, int iResultCode, Intent intent) {
        super.onActivityResult(iRequestCode, iResultCode, intent);
        try {
            // Plain RESULT_OK means the listing was deleted; the other two codes checked here are
            // custom results of the delete screen.
            if(iRequestCode == Const.RETORNO_TELA_EXCLUIR) {
                if(iResultCode == Activity.RESULT_OK) {
                    Apoio.criaSnackbar(getActivity(), coordinatorFragment, getString(R.string.anuncio_excluido), Snackbar.LENGTH_SHORT);
                    Apoio.gravaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_FAVORITOS", true);
                    Apoio.gravaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_ADOCOES", true);
                    Apoio.gravaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_DOE_SEU_PET", true);
                    recarregaLista();
                }
                else if(iResultCode == Const.RETORNO_TELA_EXCLUIR_ADOTADO_MEAUDOTE){
                    // This delete-screen result restarts the adopted flow through the same
                    // user-data check as the row's adopted button.
                    new TaskObtemDadosUsuario(getContext(), this, Apoio.retornaConfigValorLongUsuario(getActivity(), "CD_USUARIO")).execute();
                }
                else if(iResultCode == Const.RETORNO_TELA_EXCLUIR_ANUNCIO_TOPO){
                    Apoio.gravaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_FAVORITOS", true);
                    Apoio.gravaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_ADOCOES", true);
                    Apoio.gravaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_DOE_SEU_PET", true);
                    // Reloads and then opens the plans screen directly, so the user can publish
                    // again.
                    recarregaLista();
                    abreTelaPlanos();
                }
            }
            else if(iRequestCode == Const.RETORNO_TELA_TERMO_ADOCAO){
                if(iResultCode == Activity.RESULT_OK){
                    Apoio.gravaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_FAVORITOS", true);
                    Apoio.gravaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_ADOCOES", true);
                    Apoio.gravaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_DOE_SEU_PET", true);
                    recarregaLista();
                    // After the terms screen confirms an adoption, the list is reloaded and the
                    // rating question follows.
                    verificaAvaliacaoApp();
                }
            }
            else if(iRequestCode == Const.RETORNO_TELA_EDITAR){
                if(iResultCode == Activity.RESULT_OK){
                    Apoio.gravaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_FAVORITOS", true);
                    Apoio.gravaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_ADOCOES", true);
                    Apoio.gravaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_DOE_SEU_PET", true);
                    recarregaLista();
                }
            }
            else if(iRequestCode == Const.RETORNO_TELA_PLANOS){
                if(iResultCode == Activity.RESULT_OK){
                    Apoio.gravaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_FAVORITOS", true);
                    Apoio.gravaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_ADOCOES", true);
                    Apoio.gravaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_DOE_SEU_PET", true);
                    recarregaLista();
                    verificaAvaliacaoApp();
                }
            }
            else if(iRequestCode == Const.RETORNO_TELA_LOGIN){
                if(iResultCode == Activity.RESULT_OK){
                    recarregaLista();
                    // Continues to the plans screen only if login was started by the add button.
                    if(bBotaoAdicionar)
                        abreTelaPlanos();
                }
            }
            else if(iRequestCode == Const.RETORNO_TELA_ANUNCIOS_PENDENTES) {
                // Reloads whatever the result code, because the pending screen may have published
                // some listings even when the user backs out.
                Apoio.gravaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_FAVORITOS", true);
                Apoio.gravaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_ADOCOES", true);
                Apoio.gravaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_DOE_SEU_PET", true);
                recarregaLista();
            }
        }
        catch (Exception e){
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogsSDCard(getActivity()), Apoio.getArqErr());
            DialogAlerta.show(getActivity(), Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    /**
     * Finishes a paid renewal from the purchase Intent. It reads the INAPP_PURCHASE_DATA JSON,
     * consumes the purchase, unbinds billing, and then sends the full JSON text as the transaction
     * with a bonus of 0. It needs gerenciadorCompras bound and iPosicaoEscolhida still valid.
     */
    public void consomeItemAlteraAnuncio(Intent intent) throws Exception{
        String sCdTransacaoGoogle = intent.getStringExtra("INAPP_PURCHASE_DATA");
        JSONObject jsonObject = new JSONObject(sCdTransacaoGoogle);
        // The token is read from "token" and falls back to "purchaseToken" when that key is
        // missing.
        String token = jsonObject.optString("token", jsonObject.optString("purchaseToken"));

        gerenciadorCompras.consomeItem(token);
        // Unbinding sets nothing to null, so the manager can still be reached until the next
        // renewal replaces it.
        anulaServicoPagamento();

        double dValorBonificacao = 0.0;

        TaskAlteraAnuncioPago taskAlteraAnuncioPago = new TaskAlteraAnuncioPago(getActivity(),
                this,
                arrAnunciosUsuario.get(iPosicaoEscolhida).lCdAnuncio,
                1,
                sCdTransacaoGoogle,
                (short)0,
                dValorBonificacao,
                (short)1,
                Apoio.retornaConfigValorStringNormal(getActivity(), "PREFS_LATITUDE"),
                Apoio.retornaConfigValorStringNormal(getActivity(), "PREFS_LONGITUDE"));
        taskAlteraAnuncioPago.execute();
    }

    @Override
    public void onRefresh() {
        try{
            // A pull always fetches with the current filter, because the flag is forced on; the
            // result handler stops the spinner.
            Apoio.gravaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_DOE_SEU_PET", true);
            filtraAnuncios(anuncios);
        }
        catch (Exception e){
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogsSDCard(getActivity()), Apoio.getArqErr());
            DialogAlerta.show(getActivity(), Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
    }
}
