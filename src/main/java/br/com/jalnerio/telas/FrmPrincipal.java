package br.com.jalnerio.telas;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import br.com.jalnerio.R;
import br.com.jalnerio.adapters.AdapterMenuLateral;
import br.com.jalnerio.adapters.PagerAdapterPrincipal;
import br.com.jalnerio.base.OblevexActivity;
import br.com.jalnerio.constant.Const;
import br.com.jalnerio.model.ItemMenu;
import br.com.jalnerio.model.ObtemAnuncios;
import br.com.jalnerio.model.UsuariosEquipamentos;
import br.com.jalnerio.tasks.TaskAtualizaCoordenadaUsuario;
import br.com.jalnerio.tasks.TaskAtualizarToken;
import br.com.jalnerio.tasks.TaskQtdeAdotados;
import br.com.jalnerio.util.AplicacaoSingleton;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.GerenciadorCompras;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.jakewharton.processphoenix.ProcessPhoenix;

import java.util.ArrayList;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

/**
 * Main screen: three pages (adoption, pets for donation, favorites) in a ViewPager kept in step
 * with the bottom navigation bar, a side drawer menu, and a fused-location client that reports the
 * user's position. onActivityResult handles request codes 1001, 1018, 1006, 1005, 1015 and 1016.
 */
public class FrmPrincipal extends OblevexActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener, ViewPager.OnPageChangeListener,
        BottomNavigationView.OnNavigationItemSelectedListener,
        DialogInterface.OnClickListener {

    //Layout da Tela
    private Toolbar toolbar = null;
    private ViewPager viewPager = null;
    private DrawerLayout drawerLayoutPrincipal = null;
    private TextView lblQtdeAdotadosPlataforma = null;
    private RecyclerView rcvMenu = null;
    private BottomNavigationView bottomPrincipal = null;
    private MenuItem mnuFilter = null;
    private AlertDialog dlgSair = null;

    //Fragmentos que serão carregados no ViewPager Principal
    private FrgPetsDoacao frgPetsDoacao = null;
    private FrgFavoritos frgFavoritos = null;

    //Adapters
    private PagerAdapterPrincipal pagerAdapterPrincipal = null;
    private AdapterMenuLateral adapterMenuLateral = null;

    //Lista do Menu Lateral
    private ArrayList<ItemMenu> arrItensMenu = null;

    //Filtros aplicados nas listas de anúncios
    private ObtemAnuncios obtemAnuncios = null;
    /**
     * Each filter starts null and is replaced only by an OK return from its own screen (1001 or
     * 1018); the current value, null included, is sent back to that screen on the next open.
     */
    private ObtemAnuncios obtemAnunciosDoeSeuPet = null;

    //Utilizado para pegar localização do usuário
    private GoogleApiClient googleApiClient = null;
    private LocationRequest locationRequest = null;

    //Valores diversos
    private boolean bEntradaAdocao = true;
    /**
     * Set when the account screen asked for the login; the login return (1006) opens the account
     * screen only then, and clears it.
     */
    private boolean bTelaMinhaConta = false;
    /**
     * Public and set outside this class; onResume uses it, together with a detached adoption
     * fragment, to restart the app.
     */
    public boolean bAdocaoCriada = false;
    /**
     * Set when either filter screen returns OK; never reset in this class.
     */
    public boolean bRetornoFiltro= false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Kept ahead of super.onCreate so the views exist before any setup the base class runs;
        // findViewById returns null until a layout is set.
        setContentView(R.layout.frm_principal);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        //Aplica layout na tela
        toolbar = findViewById(R.id.toolbar);
        lblQtdeAdotadosPlataforma = findViewById(R.id.lblQtdeAdotadosPlataforma);
        drawerLayoutPrincipal = findViewById(R.id.drawerLayoutPrincipal);
        rcvMenu = findViewById(R.id.rcvMenu);
        viewPager = findViewById(R.id.viewPager);
        bottomPrincipal = findViewById(R.id.bottomPrincipal);

        //Actionbar com título
        Apoio.adicionaBotaoVoltarToolbar(this, toolbar, this, true, getString(R.string.actionbar_doar_pet));

        //Adiciona fragmentos dentro do ViewPager
        Apoio.frgAdocao = new FrgAdocao();
        frgPetsDoacao = new FrgPetsDoacao();
        frgFavoritos = new FrgFavoritos();

        pagerAdapterPrincipal = new PagerAdapterPrincipal(
                getSupportFragmentManager(),
                Apoio.frgAdocao,
                frgPetsDoacao,
                frgFavoritos
        );
        viewPager.setAdapter(pagerAdapterPrincipal);

        // With three pages, a limit of 3 keeps every page's fragment alive from any position, so
        // the fragments held in fields stay attached when recarregaLista or filtraAnuncios is
        // called on them.
        viewPager.setOffscreenPageLimit(Const.PRINCIPAL_QTD_ABAS);

        //Listeners
        bottomPrincipal.setOnNavigationItemSelectedListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void carregaDados() throws Exception {
        //Preenche o menu lateral
        preencheMenuLateral();

        //Carrega o endereço
        carregaEndereco();

        //Atualiza token caso seja necessário
        atualizaToken();

        //Apaga a pasta sem dat
        Apoio.apagaPastaSemDat(this);

        //Já não estou na tela de chat
        Apoio.gravaPrefsValorBoolean(this, "PREFS_TELA_CHAT", false);

        //Se o usuário ainda não viu o tutorial, abre a tela
        if (!Apoio.retornaPrefsValorBoolean(this, "PREFS_TUTORIAL_VISTO")) {
            //Abre o tutorial
            abreTelaTutorial();
        }

        //Caso um deep link tenha sido aberto para visualizar um anúncio
        if (Apoio.retornaPrefsValorBoolean(this, "ABRE_DEEP_LINK")) {
            //Define o valor como false nas preferences
            Apoio.gravaPrefsValorBoolean(this, "ABRE_DEEP_LINK", false);

            //Abre a tela de detalhes
            abreTelaDetalhes(Apoio.retornaPrefsValorLong(this, "CD_ANUNCIO_DEEP_LINK"));
        }

        //Carrega a quantidde de adotados da plataforma
        new TaskQtdeAdotados(this, this).execute();
    }

    @Override
    public void obtemParametros() throws Exception {
        super.obtemParametros();
    }

    /**
     * Builds a fresh client and request on every call. This runs from carregaDados and again from
     * each onResume; the client the field held before is disconnected first, ending its updates,
     * so onStop finds the only one in the field.
     */
    private void carregaEndereco() throws Exception {
        if (googleApiClient != null) {
            if (googleApiClient.isConnected())
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
        }

        //Cria o cliente da API de localização
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // Updates every 10 000 ms (10 * 1000), never faster than every 1 000 ms, and only after a
        // move of at least 100 metres.
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10 * 1000)
                .setFastestInterval(1 * 1000)
                .setSmallestDisplacement(100.0f);

        // Connecting is asynchronous; location updates are requested in onConnected, not here.
        googleApiClient.connect();
    }

    private void abreTelaTutorial() throws Exception {
        //Inicia a activity de retorno
        startActivity(new Intent(this, FrmTutorial.class));
    }

    private void abreTelaChatGeral() throws Exception {
        //Abre o chat se o usuário estiver logado, senão abre o login
        if (Apoio.verificaUsuarioLogado(this)) {
            startActivity(new Intent(this, FrmListaChatGeral.class));
        } else {
            startActivityForResult(new Intent(this, FrmLogin.class), Const.RETORNO_TELA_LOGIN);
        }
    }

    private void preencheMenuLateral() throws Exception {
        //Instancia o array list
        arrItensMenu = new ArrayList<>();

        // The first argument is the code passed back through onReceiveData to
        // selecionaAcaoMenuLateral, and each must match a case there. Codes 2, 4 and 8 are not
        // used; a code with no case only closes the drawer.
        arrItensMenu.add(new ItemMenu(Const.MENU_LATERAL_PETS_ADOCAO, getString(R.string.menu_lateral_pets), R.mipmap.menu_lateral_doar_pet));
        arrItensMenu.add(new ItemMenu(Const.MENU_LATERAL_DOAR_PETS, getString(R.string.menu_lateral_doar_pets), R.mipmap.ic_doador));
        arrItensMenu.add(new ItemMenu(Const.MENU_LATERAL_MINHA_CONTA, getString(R.string.menu_lateral_minha_conta), R.mipmap.menu_lateral_minha_conta));
        arrItensMenu.add(new ItemMenu(Const.MENU_LATERAL_EVENTOS, getString(R.string.menu_lateral_eventos), R.mipmap.ic_eventos));
        arrItensMenu.add(new ItemMenu(Const.MENU_LATERAL_SER_VOLUNTARIO, getString(R.string.menu_lateral_ser_voluntario), R.mipmap.ic_voluntario));
        arrItensMenu.add(new ItemMenu(Const.MENU_LATERAL_REDES_SOCIAIS, getString(R.string.menu_lateral_redes_sociais), R.mipmap.ic_redes));
        arrItensMenu.add(new ItemMenu(Const.MENU_LATERAL_PARCERIAS, getString(R.string.menu_lateral_parcerias), R.mipmap.ic_partners));
        arrItensMenu.add(new ItemMenu(Const.MENU_LATERAL_SOBRE, getString(R.string.menu_lateral_sobre), R.mipmap.menu_lateral_sobre));
        arrItensMenu.add(new ItemMenu(Const.MENU_LATERAL_SAIR, getString(R.string.menu_lateral_sair), R.mipmap.menu_lateral_sair));

        //Instancia o adapter
        adapterMenuLateral = new AdapterMenuLateral(this, this, arrItensMenu);

        //Aplica em um recycler view
        rcvMenu.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        rcvMenu.setAdapter(adapterMenuLateral);
        rcvMenu.setNestedScrollingEnabled(false);

        adapterMenuLateral.notifyDataSetChanged();
    }



    private void abreTelaSerVoluntario() throws Exception {
        startActivity(new Intent(this, FrmSerVoluntario.class));
    }

    private void abreTelaRedesSociais() throws Exception {
        startActivity(new Intent(this, FrmRedesSociais.class));
    }

    private void abreTelaSobre() throws Exception {
        startActivity(new Intent(this, FrmSobre.class));
    }

    private void abreTelaParcerias() throws Exception {
        startActivity(new Intent(this, FrmParcerias.class));
    }

    private void abreTelaLoginOuMinhaConta() throws Exception {
        //Usuário já logado, abrimos sua conta
        if (Apoio.verificaUsuarioLogado(this)) {
            // The 1005 return always moves back to the adoption page and reloads it, whatever the
            // result.
            startActivityForResult(new Intent(this, FrmMinhaConta.class), Const.RETORNO_TELA_MINHA_CONTA);
        } else {
            //Após o login, abre a minha conta
            bTelaMinhaConta = true;
            // abreTelaChatGeral starts the login with the same code 1006; its successful return
            // opens the chat instead.
            startActivityForResult(new Intent(this, FrmLogin.class), Const.RETORNO_TELA_LOGIN);
        }
    }

    private void abreTelaEventos() throws Exception {
        startActivity(new Intent(this, FrmEventos.class));
    }

    /**
     * Callers here have only an ad code, so the distance extra carries the "not informed" text. No
     * branch in onActivityResult handles 1007.
     */
    private void abreTelaDetalhes(long cdAnuncio) throws Exception {
        //Ativa o flag de atualização
        Apoio.gravaPrefsValorBoolean(this, "PREFS_ATUALIZA_FAVORITOS", true);
        Apoio.gravaPrefsValorBoolean(this, "PREFS_ATUALIZA_DOE_SEU_PET", true);
        Apoio.gravaPrefsValorBoolean(this, "PREFS_ATUALIZA_ADOCOES", true);

        Intent intent = new Intent(this, FrmAdocaoDetalhes.class);
        intent.putExtra("CD_ANUNCIO", cdAnuncio);
        intent.putExtra("EXTRA_VALOR_DISTANCIA", getString(R.string.distancia_nao_informada));
        startActivityForResult(intent, Const.RETORNO_TELA_DETALHES);
    }

    private void abreTelaFiltro() throws Exception {
        Intent intent = new Intent(this, FrmFiltro.class);
        intent.putExtra("EXTRA_ANUNCIO_FILTRADO", obtemAnuncios);
        startActivityForResult(intent, Const.RETORNO_TELA_FILTROS);
    }

    private void abreTelaFiltroDoeSeuPet() throws Exception {
        Intent intent = new Intent(this, FrmFiltroDoeSeuPet.class);
        intent.putExtra("EXTRA_ANUNCIO_FILTRADO", obtemAnunciosDoeSeuPet);
        startActivityForResult(intent, Const.RETORNO_TELA_FILTROS_DOE_SEU_PET);
    }

    /**
     * TIPO is the page index: 0 adoption, 1 pets for donation, 2 favorites; any other value
     * changes nothing. The filter item is still null before onCreateOptionsMenu has run, hence the
     * checks.
     */
    public void posicionaTituloIconesToolbar(final int TIPO) throws Exception {

        switch (TIPO) {
            case 0: {
                //Ativa o título
                toolbar.setTitle(getString(R.string.actionbar_pet));

                //Mostrar botão de filtro no menu
                if (mnuFilter != null) mnuFilter.setVisible(true);

                viewPager.setCurrentItem(0);
                // bEntradaAdocao starts true, so the first selection of page 0 (the one made from
                // onCreateOptionsMenu) skips the reload and clears the flag; every later selection
                // reloads the adoption list.
                if (Apoio.frgAdocao != null && !bEntradaAdocao) Apoio.frgAdocao.recarregaLista();
                else bEntradaAdocao = false;

                break;
            }
            case 1: {
                //Ativa o título da página
                toolbar.setTitle(getString(R.string.actionbar_doar_pet));

                //Mostra o botão de filtro
                if (mnuFilter != null) mnuFilter.setVisible(true);

                viewPager.setCurrentItem(1);
                if (frgPetsDoacao != null) frgPetsDoacao.recarregaLista();
                break;
            }
            case 2: {
                //Ativa o título da página
                toolbar.setTitle(getString(R.string.actionbar_favoritos));

                //Mostra o botão de filtro
                if (mnuFilter != null) mnuFilter.setVisible(true);

                viewPager.setCurrentItem(2);
                if (frgFavoritos != null) frgFavoritos.recarregaLista();
                break;
            }
        }
    }

    /**
     * The token lives in the "preferencias" file under "prefs_token", mode 0 (private). An empty
     * string means no token is stored, so nothing is sent.
     */
    private void atualizaToken() throws Exception {
        //Obtém o token atual, caso exista
        SharedPreferences sharedPreferences = getSharedPreferences("preferencias", MODE_PRIVATE);
        String strPrefsToken = sharedPreferences.getString("prefs_token", "");

        //Verifica e atualiza o token caso seja necessário, ou seja, já exista
        if (!strPrefsToken.isEmpty()) {
            //Obtém o aparelho atual
            UsuariosEquipamentos usuariosEquipamentos = Apoio.obtemAparelhoUsuario(this);

            //Cria a task que atualiza o token
            TaskAtualizarToken taskAtualizarToken = new TaskAtualizarToken(this, usuariosEquipamentos);

            //Executa
            taskAtualizarToken.execute();
        }
    }

    /**
     * The drawer closes first for every code, including codes with no case.
     */
    private void selecionaAcaoMenuLateral(int CODIGO) throws Exception {

        //Fecha o menu
        drawerLayoutPrincipal.closeDrawer(Gravity.LEFT);

        //Seleciona o retorno do código
        switch (CODIGO) {
            case Const.MENU_LATERAL_PETS_ADOCAO: posicionaTituloIconesToolbar(0); break;
            case Const.MENU_LATERAL_DOAR_PETS: posicionaTituloIconesToolbar(1); break;
            case Const.MENU_LATERAL_MINHA_CONTA: abreTelaLoginOuMinhaConta(); break;
            case Const.MENU_LATERAL_EVENTOS: abreTelaEventos(); break;
            case Const.MENU_LATERAL_SER_VOLUNTARIO: abreTelaSerVoluntario(); break;
            case Const.MENU_LATERAL_REDES_SOCIAIS: abreTelaRedesSociais(); break;
            case Const.MENU_LATERAL_PARCERIAS: abreTelaParcerias(); break;
            case Const.MENU_LATERAL_SOBRE: abreTelaSobre(); break;
            case Const.MENU_LATERAL_SAIR: { //Sair
                //Pergunta se deseja realmente sair
                dlgSair = Apoio.criarAlertDialog(
                        this,
                        getString(R.string.sim),
                        getString(R.string.nao),
                        getString(R.string.atencao),
                        getString(R.string.deseja_sair),
                        this);

                // Not cancelable, so the dialog closes only through its buttons; onClick acts only
                // when this exact dialog returns BUTTON_POSITIVE.
                dlgSair.setCancelable(false);
                dlgSair.show();
                // Called after show(), since an AlertDialog creates its buttons only once it is
                // shown.
                Apoio.trocaCoresBotoesDialog(dlgSair, this);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            Apoio.mudaCorIconesToolbar(this, menu, R.id.mnuFiltro, R.mipmap.ic_search_pet, R.color.corBranco);
            Apoio.mudaCorIconesToolbar(this, menu, R.id.mnuChat, R.mipmap.baseline_chat_bubble_outline_white_48, R.color.corBranco);

        } catch (Exception erro) {
            //Loga o erro
            LogTrace.escreve(Oblevex.localErro(getClass(), erro), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());

            //Mensagem de erro em tela
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), erro), getString(R.string.atencao), getString(R.string.ok));
        }
        // Always returns true, so the menu stays shown even when tinting an icon fails and the
        // error is logged and displayed.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            //Especifica o menu que será exibido
            getMenuInflater().inflate(R.menu.mnu_principal, menu);

            //Obtém o item de filtro
            mnuFilter = menu.findItem(R.id.mnuFiltro);

            //Posiciona na aba de adoção, atualizando título e ícones
            posicionaTituloIconesToolbar(0);
        } catch (Exception erro) {
            //Loga o erro
            LogTrace.escreve(Oblevex.localErro(getClass(), erro), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());

            //Mensagem de erro em tela
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), erro), getString(R.string.atencao), getString(R.string.ok));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base result is ignored; this always returns true, so every item counts as handled.
        super.onOptionsItemSelected(item);

        try {
            int id = item.getItemId();

            switch (id) {
                case android.R.id.home: drawerLayoutPrincipal.openDrawer(Gravity.LEFT); break;
                case R.id.mnuChat: abreTelaChatGeral(); break;
                case R.id.mnuFiltro: {
                    // Pages 0 and 2 both open the adoption filter; only page 1 has its own filter
                    // screen.
                    if(viewPager.getCurrentItem() != 1) {
                        abreTelaFiltro();
                    } else {
                        abreTelaFiltroDoeSeuPet();
                    }
                    break;
                }
            }
        } catch (Exception erro) {
            //Loga o erro
            LogTrace.escreve(Oblevex.localErro(getClass(), erro), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());

            //Mensagem de erro em tela
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), erro), getString(R.string.atencao), getString(R.string.ok));
        }
        return true;
    }

    @Override
    public void onReceiveData(Class classOrigem, int CODIGO, boolean RETORNO, Object... arrObj) {
        try {
            if (classOrigem == AdapterMenuLateral.class) {
                //Seleciona a ação a ser tomada
                selecionaAcaoMenuLateral((int) arrObj[0]);
            } else if (classOrigem == TaskQtdeAdotados.class && RETORNO && arrObj != null) {
                //Preenche o número de adotados da plataforma
                long qtdAdotados = (long) arrObj[0];
                // A count of 1250 is shown as "1250", with no digit grouping.
                lblQtdeAdotadosPlataforma.setText(String.valueOf(qtdAdotados));
            }
        } catch (Exception erro) {
            //Loga o erro
            LogTrace.escreve(Oblevex.localErro(getClass(), erro), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());

            //Mensagem de erro em tela
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), erro), getString(R.string.atencao), getString(R.string.ok));
        }
    }


    /**
     * Reads the pager's current item rather than position. All three bottom items are unchecked
     * first so only one stays checked. posicionaTituloIconesToolbar then calls setCurrentItem with
     * the page already shown, which ViewPager ignores, so this callback does not fire again.
     */
    @Override
    public void onPageSelected(int position) {
        try {
            //Modifica o item selecionado de acordo com o swipe
            bottomPrincipal.getMenu().getItem(0).setChecked(false);
            bottomPrincipal.getMenu().getItem(1).setChecked(false);
            bottomPrincipal.getMenu().getItem(2).setChecked(false);

            switch (viewPager.getCurrentItem()) {
                case 0: {
                    bottomPrincipal.getMenu().getItem(0).setChecked(true);
                    posicionaTituloIconesToolbar(0);
                    break;
                }

                case 1: {
                    bottomPrincipal.getMenu().getItem(1).setChecked(true);
                    posicionaTituloIconesToolbar(1);
                    break;
                }

                case 2: {
                    bottomPrincipal.getMenu().getItem(2).setChecked(true);
                    posicionaTituloIconesToolbar(2);
                    break;
                }
            }
        } catch (Exception erro) {
            //Loga o erro
            LogTrace.escreve(Oblevex.localErro(getClass(), erro), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());

            //Mensagem de erro em tela
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), erro), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        try {
            // A tab tap reaches posicionaTituloIconesToolbar here and, when the page actually
            // changes, again through onPageSelected, so recarregaLista for that page can run twice
            // for one tap.
            switch (item.getItemId()) {
                case R.id.item_adocao: {
                    posicionaTituloIconesToolbar(0);
                    break;
                }
                case R.id.item_doacao: {
                    posicionaTituloIconesToolbar(1);
                    break;
                }
                case R.id.item_favoritos: {
                    posicionaTituloIconesToolbar(2);
                    break;
                }
            }
        } catch (Exception erro) {
            //Loga o erro
            LogTrace.escreve(Oblevex.localErro(getClass(), erro), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());

            //Mensagem de erro em tela
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), erro), getString(R.string.atencao), getString(R.string.ok));
        }
        return true;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            // The three refresh flags are written before logout and before the reloads below;
            // abreTelaDetalhes and a successful login write the same set.
            if (dialogInterface == dlgSair && i == DialogInterface.BUTTON_POSITIVE) {
                //Ativa o flag para atualizar a consulta
                Apoio.gravaPrefsValorBoolean(this, "PREFS_ATUALIZA_FAVORITOS", true);
                Apoio.gravaPrefsValorBoolean(this, "PREFS_ATUALIZA_DOE_SEU_PET", true);
                Apoio.gravaPrefsValorBoolean(this, "PREFS_ATUALIZA_ADOCOES", true);
                
                //Desloga o usuário
                Apoio.realizaLogout(this);

                //Recarrega as listas dos fragmentos
                Apoio.frgAdocao.recarregaLista();
                frgPetsDoacao.recarregaLista();
                frgFavoritos.recarregaLista();

                //Vai para o  item de adoção
                viewPager.setCurrentItem(0);
            }
        } catch (Exception erro) {
            //Loga o erro
            LogTrace.escreve(Oblevex.localErro(getClass(), erro), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());

            //Mensagem de erro em tela
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), erro), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        try {
            // Only an OK result replaces the filter; the adoption page is selected before the
            // fragment filters its list.
            if (requestCode == Const.RETORNO_TELA_FILTROS && resultCode == RESULT_OK) {

                //Obtém os objetos do results da intent
                obtemAnuncios = (ObtemAnuncios) data.getSerializableExtra("FILTRO_ANUNCIOS");

                //Ativa o flag de retorno da tela de filtro
                bRetornoFiltro = true;

                //Seleciona a tab de adoção
                viewPager.setCurrentItem(0);

                //Chama a consulta de filtro na lista
                Apoio.frgAdocao.filtraAnuncios(obtemAnuncios);
            }

            // This is a plain if, not part of a chain with the 1001 test above; the else-if
            // branches below hang off it. The request codes are all distinct, so at most one
            // branch runs per result.
            if(requestCode == Const.RETORNO_TELA_FILTROS_DOE_SEU_PET) {
                if(resultCode == RESULT_OK) {

                    //Obtém o filtro retornado
                    obtemAnunciosDoeSeuPet = (ObtemAnuncios) data.getSerializableExtra("FILTRO_ANUNCIOS");

                    //Ativa o flag para atualizar a lista de pets para doação
                    Apoio.gravaPrefsValorBoolean(this, "PREFS_ATUALIZA_DOE_SEU_PET", true);

                    //Ativa o flag de retorno da tela de filtro
                    bRetornoFiltro = true;

                    //Seleciona a tab de doação
                    viewPager.setCurrentItem(1);

                    //Chama a consulta de filtro na lista
                    frgPetsDoacao.filtraAnuncios(obtemAnunciosDoeSeuPet);
                }
            }

            //Verifica se a tela de login retornou
            else if (requestCode == Const.RETORNO_TELA_LOGIN) {
                //Usuário logou com sucesso
                if (resultCode == RESULT_OK) {
                    //Ativa o flag para atualizar as listas
                    Apoio.gravaPrefsValorBoolean(this, "PREFS_ATUALIZA_FAVORITOS", true);
                    Apoio.gravaPrefsValorBoolean(this, "PREFS_ATUALIZA_DOE_SEU_PET", true);
                    Apoio.gravaPrefsValorBoolean(this, "PREFS_ATUALIZA_ADOCOES", true);

                    //Se está na tela de minha conta, é redirecionado para a mesma
                    if (bTelaMinhaConta) abreTelaLoginOuMinhaConta();
                    else abreTelaChatGeral();
                } else {
                    //Usuário não logou com sucesso. Redireciona para a primeira tela
                    viewPager.setCurrentItem(0);
                    // A cancelled or failed login returns to the adoption page and reloads it.
                    Apoio.frgAdocao.recarregaLista();
                }
                bTelaMinhaConta = false;
            }

            //Retorno da tela de minha conta: restaura a página ao primeiro item
            else if (requestCode == Const.RETORNO_TELA_MINHA_CONTA) {
                viewPager.setCurrentItem(0);
                Apoio.frgAdocao.recarregaLista();
            }

            //Restaura a página ao primeiro item
            else if (requestCode == Const.RETORNO_TELA_MINHAS_ADOCOES) {
                // 1015 is not started from this class; its return is handled like the account
                // screen's.
                viewPager.setCurrentItem(0);
                Apoio.frgAdocao.recarregaLista();
            }

            //Atualiza a lista de PETS PARA Doação
            else if (requestCode == 1016) {
                //Completa a solicitação do serviço se retornou Ok com sucesso
                if (resultCode == RESULT_OK && GerenciadorCompras.retornaCodigoResposta(data) == 0) frgPetsDoacao.consomeItemAlteraAnuncio(data);
                else {
                    //Anula o serviço de pagamento
                    frgPetsDoacao.anulaServicoPagamento();

                    //Exibe mensagem de erro
                    DialogAlerta.show(
                            this,
                            getString(R.string.msg_impossivel_concluir_renovacao),
                            getString(R.string.atencao),
                            getString(R.string.ok)
                    );
                }
            }
        } catch (Exception erro) {
            //Loga o erro
            LogTrace.escreve(Oblevex.localErro(getClass(), erro), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());

            //Mensagem de erro em tela
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), erro), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Updates are requested only when at least one location permission is granted; with
        // neither, both are requested with code 0 and nothing else happens on this connection.
        try {
            //Verifica se foi fornecida a permissão para acessar a localização GPS
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // Não foi concedida: requisitamos a permissão de localização.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        0);

            } else {
                // With GPS off, the client is disconnected and no updates are requested until the
                // next onResume builds and connects a new one.
                if (Apoio.gpsLigado(this)) {
                    // Permissão já fornecida anteriormente pelo usuário, podemos simplesmente executar nosso código
                    if (googleApiClient.isConnected())
                        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
                } else {
                    googleApiClient.disconnect();
                }
            }
        } catch (Exception erro) {
            //Loga o erro
            LogTrace.escreve(Oblevex.localErro(getClass(), erro), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());

            //Mensagem de erro em tela
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), erro), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            //Obtém a coordenada geográfica
            double dblLatitude = location.getLatitude();
            // Both coordinates are kept as String.valueOf(double), so -23.5505 becomes "-23.5505",
            // and the same strings are stored locally and handed to TaskAtualizaCoordenadaUsuario.
            double dblLongitude = location.getLongitude();

            //Armazena as coordenadas obtidas
            Apoio.armazenaDadosLatLong(this, String.valueOf(dblLatitude), String.valueOf(dblLongitude));

            //Atualiza a coordenada do usuário
            new TaskAtualizaCoordenadaUsuario(this, this, String.valueOf(dblLatitude), String.valueOf(dblLongitude)).execute();
        } catch (Exception erro) {
            //Loga o erro
            LogTrace.escreve(Oblevex.localErro(getClass(), erro), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());

            //Mensagem de erro em tela
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), erro), getString(R.string.atencao), getString(R.string.ok));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            //Pega o endereço novamente
            carregaEndereco();

            //Caso um anúncio tenha sido criado e o fragmento de adoção não esteja mais
            //ligado a uma activity, a tela é fechada e o app é reiniciado
            if (bAdocaoCriada && Apoio.frgAdocao.getActivity() == null) {
                // Cleared before finishing so the restart is not triggered twice; the return skips
                // the push handling below, since the process is being restarted.
                bAdocaoCriada = false;
                finish();

                // The application context is used because this activity has just been finished.
                ProcessPhoenix.triggerRebirth(AplicacaoSingleton.getContext());
                return;
            }

            //Lê se a notificação push solicitou que a tela de chat fosse aberta
            if (Apoio.retornaPrefsValorBoolean(this, "PREFS_PUSH_ABRIR_CHAT")) {
                //Restaura o valor para falso para evitar que abra a opção novamente
                Apoio.gravaPrefsValorBoolean(this, "PREFS_PUSH_ABRIR_CHAT", false);

                //Abre a tela de chat geral
                abreTelaChatGeral();
            }

            //Lê se a notificação do push solicitou que a tela de detalhe do PET fosse aberta
            if (Apoio.retornaPrefsValorBoolean(this, "PREFS_PUSH_ABRIR_DETALHE_PET")) {
                //Restaura o valor para falso para evitar que ele abra a opção novamente
                Apoio.gravaPrefsValorBoolean(this, "PREFS_PUSH_ABRIR_DETALHE_PET", false);

                //Abre a tela de detalhes do PET
                abreTelaDetalhes(Apoio.retornaPrefsValorLong(this, "EXTRA_CD_ANUNCIO"));
            }

            //Lê se o push quer abrir a lista de pets para doação
            if (Apoio.retornaPrefsValorBoolean(this, "PREFS_PUSH_ABRIR_DOE_PET")) {
                // Switches to the donation page after 2000 ms. Unlike the chat and detail flags,
                // this one is not cleared here, so the switch repeats on every resume while it
                // stays set.
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(1);
                    }
                }, Const.TEMPO_ABA_DOE_PET);
            }
        } catch (Exception erro) {
            //Loga o erro
            LogTrace.escreve(Oblevex.localErro(getClass(), erro), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());

            //Mensagem de erro em tela
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), erro), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    //Desvincula quando a activity estiver em segundo plano
    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Updates are removed before disconnecting because removeLocationUpdates needs a
            // connected client; the null check covers a stop before carregaEndereco ever ran.
            if (googleApiClient != null && googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
                googleApiClient.disconnect();
            }
        } catch (Exception erro) {
            //Loga o erro
            LogTrace.escreve(Oblevex.localErro(getClass(), erro), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());

            //Mensagem de erro em tela
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), erro), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        //Do nothing
    }

    @Override
    public void onConnectionSuspended(int i) {
        //Do nothing
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //Do nothing
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        //Do nothing
    }

    class RunnableAux implements Runnable {
        Activity activity = null;

        public RunnableAux(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            Apoio.finalizaActivity(activity, Activity.RESULT_CANCELED);
            return;
        }
    }
}
