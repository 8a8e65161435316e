/*
 * Shows an adoption listing's details and lets the user favorite, chat about, adopt, report or
 * share the pet. obtemParametros reads the listing code, distance text and status from the
 * launching intent, and carregaDados starts TaskObtemAnunciosDetalhes. When that result arrives,
 * onReceiveData fills the pet and donor panels; until then anuncioDetalhe is null and most actions
 * show a no-connection alert. onClick blocks every action while the status is 5, and for a
 * logged-out user on any action but share it stores the intended action in iTipoTela and opens the
 * login screen, so onActivityResult can replay that action. Tasks and the report-list adapter
 * answer through onReceiveData, dispatched on the sender's class, and dialog buttons answer
 * through onClick(DialogInterface), dispatched on which stored dialog fired.
 */
package br.com.jalnerio.telas;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.jalnerio.R;
import br.com.jalnerio.adapters.AdapterDenunciar;
import br.com.jalnerio.adapters.PagerAdapterImagensPet;
import br.com.jalnerio.base.OblevexActivity;
import br.com.jalnerio.base.OblevexClick;
import br.com.jalnerio.constant.Const;
import br.com.jalnerio.model.AnuncioDetalheMobile;
import br.com.jalnerio.model.MotivosDenuncia;
import br.com.jalnerio.model.ObtemAnunciosRetorno;
import br.com.jalnerio.model.Usuarios;
import br.com.jalnerio.tasks.TaskCadastraFavorito;
import br.com.jalnerio.tasks.TaskEnviarDenuncia;
import br.com.jalnerio.tasks.TaskObtemAnunciosDetalhes;
import br.com.jalnerio.tasks.TaskObtemDadosUsuario;
import br.com.jalnerio.tasks.TaskVerificaAnuncioAdocao;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.Comunicacao;

import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

/**
 * The activity is its own listener for view clicks, bottom navigation, dialog buttons and app-bar
 * offsets, so each callback must tell its sources apart by identity or by id.
 */
public class FrmAdocaoDetalhes extends OblevexActivity implements View.OnClickListener,
        BottomNavigationView.OnNavigationItemSelectedListener, DialogInterface.OnClickListener,
        AppBarLayout.OnOffsetChangedListener {

    private Toolbar toolbar = null;
    private ImageView imgFavorito = null;
    private Button cmdChat = null;
    private Button cmdAdotar = null;
    private BottomNavigationView bottomDetalhes = null;

    private LinearLayout lnlPet = null;
    private LinearLayout lnlDoador = null;
    private LinearLayout lnlCompartilhar = null;
    private LinearLayout lnlFavorito = null;
    private LinearLayout lnlDenunciar = null;
    private CollapsingToolbarLayout collapsingBarTitulo = null;
    private AppBarLayout appBarLayout = null;
    private ViewPager viewPager = null;
    private CirclePageIndicator viewPageIndicator = null;
    private RelativeLayout rtlImagens = null;


    private TextView lblNomePet = null;
    private TextView lblDistancia = null;
    private TextView lblTipoPet = null;
    private TextView lblRaca = null;
    private TextView lblPorte = null;
    private ImageView imgGenero = null;
    private TextView lblGenero = null;
    private TextView lblNascimento = null;

    private TextView lblNomeDoador = null;
    private TextView lblDescricaoLocalizacao = null;
    private TextView lblDiasAdocao = null;
    private TextView lblLocalizacao = null;
    private TextView lblDescricaoUrgencia = null;


    /**
     * Four of these icons (vaccinated, neutered, dewormed, chipped) get their drawable from
     * Apoio.setaImagemDadosPet, based on the matching flag in the listing.
     */
    private ImageView imgVacinado = null;
    private ImageView imgCastrado = null;
    private ImageView imgVermifugado = null;
    private ImageView imgChipado = null;
    private ImageView imgFotoUsuario = null;
    private ImageView imgPin = null;
    /**
     * This image is swapped in for the photo pager when the details request fails.
     */
    private ImageView imgPatasOffline = null;

    private RecyclerView rcvDenunciar = null;
    /**
     * The dialogs are kept in fields because onClick(DialogInterface) compares the dialog it
     * receives against each of them to decide what the button means.
     */
    private AlertDialog dlgDenuncia = null;
    private AlertDialog dlgConfirmarDenuncia = null;
    /**
     * One field serves both report validation messages: no reason chosen, and an empty text for
     * the last reason. Its button always reopens dlgDenuncia.
     */
    private AlertDialog dlgMensagemValidacao = null;
    /**
     * This dialog is created only when loading the listing fails, and its button closes the screen
     * through onBackPressed.
     */
    private AlertDialog dlgErroAnuncio = null;

    private EditText txtDenuncia = null;
    private TextInputLayout inputDenuncia = null;

    /**
     * This list is rebuilt each time the report dialog opens, so selections from an earlier report
     * never carry over.
     */
    private ArrayList<MotivosDenuncia> arrMotivos = null;
    private AdapterDenunciar adapterDenunciar = null;
    /**
     * This field points at the same list as anuncioDetalhe.arrCdAnuncioFoto; preencheDetalhes
     * assigns it and the photo pager reads it.
     */
    private ArrayList<Long> arrImagens = null;

    /**
     * This stays null until TaskObtemAnunciosDetalhes succeeds, and a failed load leaves it null.
     */
    private AnuncioDetalheMobile anuncioDetalhe = null;
    /**
     * The distance text comes ready-formatted from the caller and is shown as is; nothing here
     * computes it.
     */
    private String sValorDistancia = "";
    private OblevexClick oblevexClick = null;
    /**
     * This holds the index of the chosen report reason, from 0 to 3 in the order
     * abreDialogoDenuncia adds them, and is sent to the server as the report type. It is -1 until
     * the first selection.
     */
    private short iTipoDenuncia = -1;
    /**
     * A status of 5 makes every action in onClick show the renew-listing message instead.
     */
    private int iAnuncioStatus = 0;
    /**
     * This records which action to replay after login: 0 is favorite, 1 is chat, 2 is adopt and 3
     * is report.
     */
    private int iTipoTela = 0;

    /**
     * This flag mirrors the favorite state shown by imgFavorito. It is set from the loaded listing
     * and flipped only after TaskCadastraFavorito succeeds.
     */
    private boolean bFavorito = false;
    /**
     * This flag is true while the selected report reason is the last one, the one that needs typed
     * text.
     */
    private boolean bOutros = false;

    private long lCdAnuncio = 0;
    /**
     * This stays 0 while no user is logged in. It is refreshed after a successful login so that
     * the chat and adoption flows compare against the right user.
     */
    private long lCdUsuario = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate, so any findViewById call made from it
        // already finds this layout's views.
        setContentView(R.layout.frm_adocao_detalhes);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        bottomDetalhes = (BottomNavigationView) findViewById(R.id.bottomDetalhes);
        imgFavorito = (ImageView) findViewById(R.id.imgFavorito);
        collapsingBarTitulo = (CollapsingToolbarLayout) findViewById(R.id.collapsingBarTitulo);
        cmdChat = (Button) findViewById(R.id.cmdChat);
        cmdAdotar = (Button) findViewById(R.id.cmdAdotar);
        lnlCompartilhar = (LinearLayout) findViewById(R.id.lnlCompartilhar);
        lnlPet = (LinearLayout) findViewById(R.id.lnlPet);
        lnlDoador = (LinearLayout) findViewById(R.id.lnlDoador);
        lnlDenunciar = (LinearLayout) findViewById(R.id.lnlDenunciar);
        lnlFavorito = (LinearLayout) findViewById(R.id.lnlFavorito);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarTitulo);
        viewPager = (ViewPager) findViewById(R.id.viewPagerImagens);
        viewPageIndicator = (CirclePageIndicator) findViewById(R.id.circleIndicator);
        rtlImagens = (RelativeLayout) findViewById(R.id.rtvImagens);

        lblNomePet = (TextView) findViewById(R.id.lblNomePet);
        lblDistancia = (TextView) findViewById(R.id.lblDistancia);
        lblTipoPet = (TextView) findViewById(R.id.lblTipo);
        lblRaca = (TextView) findViewById(R.id.lblRaca);
        lblPorte = (TextView) findViewById(R.id.lblPorte);
        lblGenero = (TextView) findViewById(R.id.lblGenero);
        lblNascimento = (TextView) findViewById(R.id.lblNascimento);
        lblDescricaoLocalizacao = (TextView) findViewById(R.id.lblDescricaoLocalizacao);
        lblNomeDoador = (TextView) findViewById(R.id.lblNomeDoador);
        lblDiasAdocao = (TextView) findViewById(R.id.lblDiasAdocao);
        lblLocalizacao = (TextView) findViewById(R.id.lblLocalizacao);
        lblDescricaoUrgencia = (TextView) findViewById(R.id.lblDescricaoUrgencia);

        imgGenero = (ImageView) findViewById(R.id.imgGenero);
        imgVacinado = (ImageView) findViewById(R.id.imgVacinado);
        imgCastrado = (ImageView) findViewById(R.id.imgCastrado);
        imgVermifugado = (ImageView) findViewById(R.id.imgVermifugado);
        imgChipado = (ImageView) findViewById(R.id.imgChipado);
        imgFotoUsuario = (ImageView) findViewById(R.id.imgFotoUsuario);
        imgPin = (ImageView) findViewById(R.id.imgPin);
        imgPatasOffline = (ImageView) findViewById(R.id.imgPatasOffline);

        Apoio.adicionaBotaoVoltarToolbar(this, toolbar, this, false, getString(R.string.actionbar_detalhes_pet));

        // The screen opens on the pet panel with the donor panel hidden, matching the default
        // bottom-navigation item that onNavigationItemSelected toggles.
        lnlPet.setVisibility(View.VISIBLE);
        lnlDoador.setVisibility(View.GONE);

        oblevexClick = new OblevexClick(this);

        cmdAdotar.setOnClickListener(oblevexClick);
        bottomDetalhes.setOnNavigationItemSelectedListener(this);
        cmdChat.setOnClickListener(oblevexClick);
        lnlCompartilhar.setOnClickListener(oblevexClick);
        lnlFavorito.setOnClickListener(oblevexClick);
        // The report item takes the plain listener, unlike the others, which go through
        // oblevexClick.
        lnlDenunciar.setOnClickListener(this);
        viewPager.setOnClickListener(oblevexClick);
        rtlImagens.setOnClickListener(oblevexClick);
        appBarLayout.setOnClickListener(oblevexClick);
        // Offset changes drive the collapsing title in onOffsetChanged; the click listener on the
        // app bar is separate.
        appBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    public void carregaDados() throws Exception {

        // A logged-out user keeps lCdUsuario at 0, and that 0 is what the details request
        // receives.
        if (Apoio.verificaUsuarioLogado(this)) {
            lCdUsuario = Apoio.retornaConfigValorLongUsuario(this, "CD_USUARIO");
        }

        // A temporary video.mp4 in the app's SD-card folder is removed on entry and again in
        // onBackPressed, so a fresh visit never finds a leftover one.
        File arqTemp = new File(Apoio.getPathSDCard(this), "video.mp4");

        if (arqTemp.exists()) {
            arqTemp.delete();
        }

        // The request runs asynchronously, and its result or error message comes back through
        // onReceiveData under TaskObtemAnunciosDetalhes.class.
        new TaskObtemAnunciosDetalhes(this, this, lCdAnuncio, "", "", lCdUsuario).execute();
    }

    @Override
    public void obtemParametros() throws Exception {

        Intent intent = getIntent();
        // If an extra is missing, the code defaults to 0 and the status to 0 (not blocked), while
        // getStringExtra gives null for the distance.
        lCdAnuncio = intent.getLongExtra("CD_ANUNCIO", 0);
        sValorDistancia = intent.getStringExtra("EXTRA_VALOR_DISTANCIA");
        iAnuncioStatus = intent.getIntExtra("EXTRA_ANUNCIO_STATUS", 0);
    }

    /**
     * This builds a plain-text share of the localized message, a blank line, and the public link
     * with the listing code appended. For code 123 the text ends with "\n \n" followed by
     * URL_LINK_COMPARTILHAR and "123".
     */
    private void abreTelaCompartilhar() throws Exception {

        if (anuncioDetalhe != null) {

            String sTexto = "";
            long lCodigo = anuncioDetalhe.lCdAnuncio;

            sTexto = getString(R.string.texto_compartilhar);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, sTexto + "\n \n" + Comunicacao.URL_LINK_COMPARTILHAR + lCodigo);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getString(R.string.compartilhar)));
        } else {

            // Reaching this branch means the details never loaded, so the no-connection message is
            // shown instead of sharing.
            DialogAlerta.show(this, getString(R.string.erro_exception_sem_conexao),
                    getString(R.string.atencao),
                    getString(R.string.ok));
        }
    }

    /**
     * The adapter has to be set before setViewPager, because CirclePageIndicator reads its page
     * count from the pager's adapter.
     */
    private void preencheImagens() throws Exception {

        viewPager.setAdapter(new PagerAdapterImagensPet(this, arrImagens,
                anuncioDetalhe.sDsNomePet, anuncioDetalhe.arrFlAnuncioFoto));
        viewPageIndicator.setViewPager(viewPager);
    }

    /**
     * This asks the server for the opposite of the current state without changing bFavorito yet;
     * the icon and flag flip only in onReceiveData on success. For example, with bFavorito true
     * the request carries false, and on success the outline icon appears and bFavorito becomes
     * false.
     */
    private void trocaImagemFavorito() throws Exception {

        if (anuncioDetalhe != null) {

            ObtemAnunciosRetorno anuncioRetorno = new ObtemAnunciosRetorno();
            anuncioRetorno.lCdAnuncio = anuncioDetalhe.lCdAnuncio;

            if (bFavorito) {

                anuncioRetorno.bFlFavorito = false;
            } else {

                anuncioRetorno.bFlFavorito = true;
            }

            new TaskCadastraFavorito(this, this, anuncioRetorno).execute();
        } else {

            DialogAlerta.show(this, getString(R.string.erro_exception_sem_conexao),
                    getString(R.string.atencao),
                    getString(R.string.ok));
        }
    }

    /**
     * The listing's owner gets FrmListaChat, listing the chats on this ad. Anyone else gets
     * FrmChat, with themselves as origin and the owner as destination. Both use the first photo
     * code, so the listing is expected to have at least one photo.
     */
    private void abreTelaChat() throws Exception {

        if (anuncioDetalhe != null) {

            Intent intent = null;

            if (anuncioDetalhe.lCdUsuario == lCdUsuario) {

                intent = new Intent(this, FrmListaChat.class);
                intent.putExtra("CD_ANUNCIO", anuncioDetalhe.lCdAnuncio);
                intent.putExtra("EXTRA_NOME_PET", anuncioDetalhe.sDsNomePet);
                intent.putExtra("CD_ANUNCIO_FOTO", anuncioDetalhe.arrCdAnuncioFoto.get(0));
                // Both chat screens share RETORNO_TELA_CHAT; a RESULT_OK from either closes this
                // screen with SUCESSO_ADOCAO in onActivityResult.
                startActivityForResult(intent, Const.RETORNO_TELA_CHAT);
            } else {

                intent = new Intent(this, FrmChat.class);
                intent.putExtra("CD_ANUNCIO", anuncioDetalhe.lCdAnuncio);
                intent.putExtra("EXTRA_NOME_PET", anuncioDetalhe.sDsNomePet);
                intent.putExtra("EXTRA_NOME_USUARIO", anuncioDetalhe.sDsNomeUsuario);
                intent.putExtra("CD_ANUNCIO_FOTO", anuncioDetalhe.arrCdAnuncioFoto.get(0));
                intent.putExtra("CD_DONO_PET", anuncioDetalhe.lCdUsuario);
                intent.putExtra("CD_USUARIO_ORIGEM", lCdUsuario);
                intent.putExtra("CD_USUARIO_DESTINO", anuncioDetalhe.lCdUsuario);
                startActivityForResult(intent, Const.RETORNO_TELA_CHAT);
            }
        } else {

            DialogAlerta.show(this, getString(R.string.erro_exception_sem_conexao),
                    getString(R.string.atencao),
                    getString(R.string.ok));
        }
    }

    /**
     * Callers set iTipoTela before calling this, so onActivityResult knows which action to resume
     * after a successful login.
     */
    private void abreTelaLogin() throws Exception {

        Intent intent = new Intent(this, FrmLogin.class);
        startActivityForResult(intent, Const.RETORNO_TELA_LOGIN);
    }

    /**
     * This opens the terms screen asking for confirmation; a RESULT_OK there finishes this screen
     * with SUCESSO_ADOCAO.
     */
    private void abreTelaTermosAdocao() throws Exception {

        if (anuncioDetalhe != null) {

            Intent intent = new Intent(this, FrmTermosAdocao.class);
            intent.putExtra("CD_ANUNCIO", anuncioDetalhe.lCdAnuncio);
            intent.putExtra("SOLICITACAO_CONFIRMACAO", true);
            startActivityForResult(intent, Const.RETORNO_TELA_TERMO_ADOCAO);
        } else {

            DialogAlerta.show(this, getString(R.string.erro_exception_sem_conexao),
                    getString(R.string.atencao),
                    getString(R.string.ok));
        }
    }

    /**
     * This builds and shows the report form, with the reason list, a text field for the last
     * reason, and Cancel/Send buttons routed to onClick(DialogInterface). The dialog cannot be
     * dismissed by tapping outside it. The reason list is filled after show(), and
     * notifyDataSetChanged makes the RecyclerView display it.
     */
    private void abreDialogoDenuncia() throws Exception {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dlg_denuncia, null);

        rcvDenunciar = (RecyclerView) view.findViewById(R.id.rcvDenunciar);
        inputDenuncia = (TextInputLayout) view.findViewById(R.id.inputDenuncia);
        txtDenuncia = (EditText) view.findViewById(R.id.txtDenuncia);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setNegativeButton(getString(R.string.cancelar), this);
        builder.setPositiveButton(getString(R.string.enviar), this);
        builder.setView(view);

        dlgDenuncia = builder.create();
        dlgDenuncia.setTitle(R.string.toolbar_denuncia);
        dlgDenuncia.setCancelable(false);
        dlgDenuncia.show();
        Apoio.trocaCoresBotoesDialog(dlgDenuncia, this);

        // The order of these four reasons matters: a reason's index is the type code sent to the
        // server, and the last one is the only one that takes free text.
        arrMotivos = new ArrayList<MotivosDenuncia>();

        MotivosDenuncia venda = new MotivosDenuncia();
        venda.sTitulo = getString(R.string.venda);
        venda.bSelecionado = false;
        venda.bOutros = false;
        arrMotivos.add(venda);

        MotivosDenuncia spam = new MotivosDenuncia();
        spam.sTitulo = getString(R.string.spam);
        spam.bSelecionado = false;
        spam.bOutros = false;
        arrMotivos.add(spam);

        MotivosDenuncia outraPessoa = new MotivosDenuncia();
        outraPessoa.sTitulo = getString(R.string.denuncia_outra_pessoa);
        outraPessoa.bSelecionado = false;
        outraPessoa.bOutros = false;
        arrMotivos.add(outraPessoa);

        // This is the only reason flagged bOutros, which makes selecionaItem show the text field.
        MotivosDenuncia outros = new MotivosDenuncia();
        outros.sTitulo = getString(R.string.outros);
        outros.bSelecionado = false;
        outros.bOutros = true;
        arrMotivos.add(outros);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);

        rcvDenunciar.setLayoutManager(linearLayoutManager);

        adapterDenunciar = new AdapterDenunciar(this,
                this, arrMotivos);

        rcvDenunciar.setAdapter(adapterDenunciar);
        adapterDenunciar.notifyDataSetChanged();
    }

    /**
     * This copies the loaded listing into the pet and donor views. The days line reads as the
     * dias_adocao text, a space, the number, a space and the dias text; for 12 days that is the
     * label, " 12 ", then the unit. It also sets the favorite flag from the server and feeds the
     * photo codes to the pager.
     */
    private void preencheDetalhes() throws Exception {

        StringBuilder adocao = new StringBuilder();
        adocao.append(getString(R.string.dias_adocao)).append(" " + anuncioDetalhe.iNrDiasAdocao + " ").append(getString(R.string.dias));

        lblNomePet.setText(anuncioDetalhe.sDsNomePet);
        lblNomeDoador.setText(anuncioDetalhe.sDsNomeUsuario);
        lblNascimento.setText(Apoio.formataAnoNascimento(anuncioDetalhe.sDtNascPet));
        lblGenero.setText(Apoio.retornaSexoString(anuncioDetalhe.iFlSexoPet));
        lblDiasAdocao.setText(adocao);
        lblDescricaoLocalizacao.setText(anuncioDetalhe.sDsPet);
        lblDescricaoUrgencia.setText(anuncioDetalhe.sDsMotivoUrgencia);

        // A sex flag of 0 gives the male icon; any other value gives the female icon.
        if (anuncioDetalhe.iFlSexoPet == 0) {

            imgGenero.setImageResource(R.drawable.icon_genero_masculino);
        } else {

            imgGenero.setImageResource(R.drawable.icon_genero_feminino);
        }

        // An empty city hides the map pin and clears the location text.
        if (!anuncioDetalhe.sDsCidade.equals("")) {

            imgPin.setVisibility(View.VISIBLE);
            lblLocalizacao.setText(anuncioDetalhe.sDsCidade);
        } else {

            imgPin.setVisibility(View.GONE);
            lblLocalizacao.setText("");
        }

        imgFotoUsuario.setImageBitmap(Apoio.converteParaBitmap(anuncioDetalhe.sDsFotoUsuario));
        imgVacinado.setImageResource(Apoio.setaImagemDadosPet(this, anuncioDetalhe.iFlVacinado, imgVacinado));
        imgCastrado.setImageResource(Apoio.setaImagemDadosPet(this, anuncioDetalhe.iFlCastrado, imgCastrado));
        imgVermifugado.setImageResource(Apoio.setaImagemDadosPet(this, anuncioDetalhe.iFlVermifugado, imgVermifugado));
        imgChipado.setImageResource(Apoio.setaImagemDadosPet(this, anuncioDetalhe.iFlChipado, imgChipado));

        StringBuilder strTipo = new StringBuilder();
        strTipo.append(getString(R.string.detalhes_tipo) + " ").
                append(Apoio.convertePrimeiroCaracterStringMaiuscula(anuncioDetalhe.sDsTipoPet));
        lblTipoPet.setText(strTipo);

        StringBuilder strRaca = new StringBuilder();
        strRaca.append(getString(R.string.detalhes_raca) + " ").
                append(Apoio.convertePrimeiroCaracterStringMaiuscula(anuncioDetalhe.sDsRacaPet));
        lblRaca.setText(strRaca);

        StringBuilder strPorte = new StringBuilder();
        strPorte.append(getString(R.string.detalhes_porte) + " ").
                append(Apoio.convertePrimeiroCaracterStringMaiuscula(anuncioDetalhe.sDsPortePet));
        lblPorte.setText(strPorte);

        lblDistancia.setText(sValorDistancia);

        // The server's favorite state becomes the starting value of bFavorito, which
        // trocaImagemFavorito then inverts.
        if (anuncioDetalhe.bFlFavorito) {

            imgFavorito.setImageResource(R.mipmap.baseline_favorite_black_48);
            bFavorito = true;
        } else {

            imgFavorito.setImageResource(R.mipmap.baseline_favorite_border_black_48);
            bFavorito = false;
        }

        arrImagens = anuncioDetalhe.arrCdAnuncioFoto;
        preencheImagens();
    }

    /**
     * This marks only the tapped reason as selected, shows the text field only when that reason is
     * the last one, and stores the position as iTipoDenuncia. Tapping 3 shows the field and sets
     * bOutros; tapping 1 afterwards hides it and clears bOutros.
     */
    private void selecionaItem(int iPosicao) throws Exception {

        MotivosDenuncia motivo;

        for (int i = 0; i < arrMotivos.size(); i++) {

            motivo = arrMotivos.get(i);

            if (i == iPosicao) {

                motivo.bSelecionado = true;

                if (motivo.bOutros == true) {

                    inputDenuncia.setVisibility(View.VISIBLE);
                    bOutros = true;
                } else {

                    inputDenuncia.setVisibility(View.GONE);
                    bOutros = false;
                }
            } else {

                motivo.bSelecionado = false;
            }

            // The same position is assigned on every pass; the value after the loop is simply
            // iPosicao.
            iTipoDenuncia = (short) iPosicao;
            arrMotivos.set(i, motivo);
        }
        adapterDenunciar.notifyDataSetChanged();
        // The list is redrawn first so the new check state shows, then scrolled so the chosen row
        // stays visible.
        rcvDenunciar.scrollToPosition(iPosicao);
    }

    /**
     * This returns true as soon as one reason is marked selected; an empty list or one with
     * nothing selected gives false.
     */
    private boolean verificaItemSelecionadoLista() throws Exception {

        MotivosDenuncia motivo;
        boolean bCondicao = false;

        for (int i = 0; i < arrMotivos.size(); i++) {

            motivo = arrMotivos.get(i);

            if (motivo.bSelecionado) {

                bCondicao = true;
                break;

            }
        }
        return bCondicao;
    }

    /**
     * This validates and sends the report. With no reason selected, or with the last reason and
     * blank text, a validation dialog appears instead; its button reopens the report form. The
     * typed text is trimmed and upper-cased before it is checked or sent.
     */
    private void enviarDenuncia() throws Exception {

        if (verificaItemSelecionadoLista()) {

            String sMensagem = txtDenuncia.getText().toString().trim().toUpperCase();

            if (bOutros && sMensagem.equals("")) {

                dlgMensagemValidacao = Apoio.criarAlertDialog(this, getString(R.string.ok),
                        "", getString(R.string.atencao), getString(R.string.msg_digitar_denuncia),
                        this);
                dlgMensagemValidacao.setCancelable(false);
                dlgMensagemValidacao.show();
                Apoio.trocaCoresBotoesDialog(dlgMensagemValidacao, this);
            } else {

                // only the last reason ("outros") sends the typed text
                if (iTipoDenuncia + 1 == arrMotivos.size()) {

                    sMensagem = txtDenuncia.getText().toString().trim().toUpperCase();
                } else {

                    sMensagem = "";
                }

                // For reason 1 the request carries type 1 and an empty message; for reason 3 it
                // carries type 3 and the typed text.
                new TaskEnviarDenuncia(this, this, anuncioDetalhe.lCdAnuncio, iTipoDenuncia, sMensagem).execute();
            }
        } else {

            dlgMensagemValidacao = Apoio.criarAlertDialog(this, getString(R.string.ok),
                    "", getString(R.string.atencao), getString(R.string.msg_denuncia_nao_selecionada),
                    this);
            dlgMensagemValidacao.setCancelable(false);
            dlgMensagemValidacao.show();
            Apoio.trocaCoresBotoesDialog(dlgMensagemValidacao, this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item reports handled, and the only one acted on is Home, which goes through
        // onBackPressed so the favorite result is returned as on a back press.
        super.onOptionsItemSelected(item);

        try {

            switch (item.getItemId()) {

                case android.R.id.home:
                    onBackPressed();
                    break;
            }
        } catch (Exception e) {

            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e),
                    getString(R.string.atencao),
                    getString(R.string.ok));
        }
        return true;
    }

    /**
     * The owner check compares against the stored user code, not the field. Only non-owners get
     * the yes/no confirmation, and its "yes" opens the report form.
     */
    private void abreDenuncia() throws Exception {

        if (anuncioDetalhe.lCdUsuario != Apoio.retornaConfigValorLongUsuario(this,
                "CD_USUARIO")) {

            dlgConfirmarDenuncia = Apoio.criarAlertDialog(this, getString(R.string.sim),
                    getString(R.string.nao), getString(R.string.atencao),
                    getString(R.string.msg_confirmacao_denuncia),
                    this);
            dlgConfirmarDenuncia.setCancelable(false);
            dlgConfirmarDenuncia.show();
            Apoio.trocaCoresBotoesDialog(dlgConfirmarDenuncia, this);
        } else {

            DialogAlerta.show(this, getString(R.string.erro_denuncia_usuario),
                    getString(R.string.atencao),
                    getString(R.string.ok));
        }
    }

    /**
     * Every action is blocked with the renew message when the status is 5. Favorite, chat, adopt
     * and report need a logged-in user and otherwise go to login; share needs no login. Any
     * exception is logged and shown as an alert rather than propagated.
     */
    @Override
    public void onClick(View v) {

        try {

            if (v == lnlFavorito) {

                if (iAnuncioStatus != 5) {

                    if (Apoio.verificaUsuarioLogado(this)) {

                        trocaImagemFavorito();
                    } else {

                        iTipoTela = 0;
                        abreTelaLogin();
                    }
                } else {

                    DialogAlerta.show(this, getString(R.string.erro_anuncio_renovar),
                            getString(R.string.atencao),
                            getString(R.string.ok));
                }
            } else if (v == cmdChat) {

                if (iAnuncioStatus != 5) {

                    if (Apoio.verificaUsuarioLogado(this)) {

                        abreTelaChat();
                    } else {

                        iTipoTela = 1;
                        abreTelaLogin();
                    }
                } else {

                    DialogAlerta.show(this, getString(R.string.erro_anuncio_renovar),
                            getString(R.string.atencao),
                            getString(R.string.ok));
                }
            } else if (v == cmdAdotar) {

                if (iAnuncioStatus != 5) {

                    if (Apoio.verificaUsuarioLogado(this)) {

                        // This local variable shadows the field; it holds the stored user code
                        // only for the owner check below.
                        long lCdUsuario;
                        lCdUsuario = Apoio.retornaConfigValorLongUsuario(this, "CD_USUARIO");

                        if (anuncioDetalhe.lCdUsuario != lCdUsuario) {

                            // Adopting is a chain: this check, then on success
                            // TaskObtemDadosUsuario, then a CPF/CNPJ check, then the terms screen,
                            // with each step started from onReceiveData.
                            new TaskVerificaAnuncioAdocao(this, this, lCdAnuncio).execute();
                        } else {

                            DialogAlerta.show(this, getString(R.string.erro_proprio_anuncio),
                                    getString(R.string.atencao),
                                    getString(R.string.ok));
                        }
                    } else {

                        iTipoTela = 2;
                        abreTelaLogin();
                    }
                } else {

                    DialogAlerta.show(this, getString(R.string.erro_anuncio_renovar),
                            getString(R.string.atencao),
                            getString(R.string.ok));
                }
            } else if (v == lnlDenunciar) {

                if (iAnuncioStatus != 5) {

                    if (Apoio.verificaUsuarioLogado(this)) {


                        abreDenuncia();
                    } else {

                        iTipoTela = 3;
                        abreTelaLogin();
                    }
                } else {

                    DialogAlerta.show(this, getString(R.string.erro_anuncio_renovar),
                            getString(R.string.atencao),
                            getString(R.string.ok));
                }
            } else if (v == lnlCompartilhar) {

                if (iAnuncioStatus != 5) {

                    abreTelaCompartilhar();
                } else {

                    DialogAlerta.show(this, getString(R.string.erro_anuncio_renovar),
                            getString(R.string.atencao),
                            getString(R.string.ok));
                }
            }
        } catch (Exception e) {

            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e),
                    getString(R.string.atencao),
                    getString(R.string.ok));
        }
    }

    /**
     * An AlertDialog button closes its dialog by default, which is why the validation dialog's
     * button has to call dlgDenuncia.show() to bring the report form back.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        try {

            if (dialog == dlgConfirmarDenuncia) {

                if (which == DialogInterface.BUTTON_POSITIVE) {

                    // Tapping "yes" on the confirmation opens a freshly built report form,
                    // replacing any earlier dlgDenuncia.
                    abreDialogoDenuncia();
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {

                    dlgConfirmarDenuncia.dismiss();
                }
            } else if (dialog == dlgDenuncia) {

                // Cancel on the report form has no branch here, so the button's default dismissal
                // just closes the form.
                if (which == DialogInterface.BUTTON_POSITIVE) {

                    enviarDenuncia();
                }
            } else if (dialog == dlgMensagemValidacao) {

                dlgDenuncia.show();
            } else if (dialog == dlgErroAnuncio) {

                // When the listing failed to load, acknowledging the error leaves the screen.
                onBackPressed();
            }
        } catch (Exception e) {

            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e),
                    getString(R.string.atencao),
                    getString(R.string.ok));
        }
    }

    /**
     * After login, the user code is refreshed before replaying the stored action, because
     * abreTelaChat and the adoption lookup read the field. If login is cancelled, nothing is
     * replayed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {

            if (requestCode == Const.RETORNO_TELA_LOGIN) {

                if (resultCode == RESULT_OK) {

                    lCdUsuario = Apoio.retornaConfigValorLongUsuario(this, "CD_USUARIO");

                    if (iTipoTela == 0) {

                        trocaImagemFavorito();
                    } else if (iTipoTela == 1) {

                        abreTelaChat();
                    } else if (iTipoTela == 3) {

                        abreDenuncia();
                    } else if (iTipoTela == 2) {

                        // For a replayed adoption this goes straight to TaskObtemDadosUsuario; the
                        // TaskVerificaAnuncioAdocao step of the button path does not run here.
                        if (anuncioDetalhe.lCdUsuario != Apoio.retornaConfigValorLongUsuario(this, "CD_USUARIO")) {

                            new TaskObtemDadosUsuario(this, this, lCdUsuario).execute();
                        } else {

                            DialogAlerta.show(this, getString(R.string.erro_proprio_anuncio),
                                    getString(R.string.atencao),
                                    getString(R.string.ok));
                        }
                    }
                }
            } else if (requestCode == Const.RETORNO_TELA_TERMO_ADOCAO) {

                // A confirmed adoption and a chat screen returning RESULT_OK both close this
                // screen with the same SUCESSO_ADOCAO result.
                if (resultCode == RESULT_OK) {

                    Apoio.finalizaActivity(this, Const.SUCESSO_ADOCAO);
                }
            } else if (requestCode == Const.RETORNO_TELA_CHAT) {

                if (resultCode == RESULT_OK) {

                    Apoio.finalizaActivity(this, Const.SUCESSO_ADOCAO);
                }
            }
        } catch (Exception e) {

            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e),
                    getString(R.string.atencao),
                    getString(R.string.ok));
        }
    }

    /**
     * Returning true keeps the tapped item shown as selected. Ids other than the two panels change
     * nothing.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        int iId;

        try {

            iId = item.getItemId();

            if (iId == R.id.item_pet) {

                lnlPet.setVisibility(View.VISIBLE);
                lnlDoador.setVisibility(View.GONE);
            } else if (iId == R.id.item_doador) {

                lnlPet.setVisibility(View.GONE);
                lnlDoador.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e),
                    getString(R.string.atencao),
                    getString(R.string.ok));
        }
        return true;
    }

    /**
     * Results are dispatched on the sending class. On failure, objRetornos[0] carries the error
     * message; on success it carries the payload. The adapter sends the tapped position and uses
     * iCodigoRetorno as the id of the view that was clicked.
     */
    @Override
    public void onReceiveData(Class classe, int iCodigoRetorno, boolean bSucessoRetorno, Object... objRetornos) {

        String sMensagemErro = "";

        try {

            if (classe == AdapterDenunciar.class) {

                int iPosicao = (Integer) objRetornos[0];

                // A negative position, or a click on any view other than the row itself, selects
                // nothing.
                if (iPosicao >= 0) {

                    if (iCodigoRetorno == R.id.lnlItem) {

                        selecionaItem(iPosicao);
                    }
                }
            } else if (classe == TaskObtemAnunciosDetalhes.class) {

                if (bSucessoRetorno) {

                    anuncioDetalhe = (AnuncioDetalheMobile) objRetornos[0];

                    // On success the photo pager replaces the offline placeholder before the views
                    // are filled.
                    viewPager.setVisibility(View.VISIBLE);
                    imgPatasOffline.setVisibility(View.GONE);

                    preencheDetalhes();
                } else {

                    // On failure anuncioDetalhe stays null, the placeholder shows, and the error
                    // dialog's button closes the screen.
                    sMensagemErro = objRetornos[0].toString();
                    viewPager.setVisibility(View.GONE);
                    imgPatasOffline.setVisibility(View.VISIBLE);
                    dlgErroAnuncio = Apoio.criarAlertDialog(this, getString(R.string.ok),
                            "", getString(R.string.atencao), sMensagemErro, this);
                    dlgErroAnuncio.setCancelable(false);
                    dlgErroAnuncio.show();
                    Apoio.trocaCoresBotoesDialog(dlgErroAnuncio, this);
                }
            } else if (classe == TaskEnviarDenuncia.class) {

                if (bSucessoRetorno) {

                    DialogAlerta.show(this, getString(R.string.adotar_denuncia_enviada),
                            getString(R.string.atencao),
                            getString(R.string.ok));
                } else {

                    sMensagemErro = objRetornos[0].toString();
                    DialogAlerta.show(this, sMensagemErro,
                            getString(R.string.atencao),
                            getString(R.string.ok));
                }
            } else if (classe == TaskCadastraFavorito.class) {

                if (bSucessoRetorno) {

                    // After a favorite change, these two preference flags are set to true.
                    Apoio.gravaPrefsValorBoolean(this, "PREFS_ATUALIZA_FAVORITOS", true);
                    Apoio.gravaPrefsValorBoolean(this, "PREFS_ATUALIZA_ADOCOES", true);

                    if (bFavorito) {

                        imgFavorito.setImageResource(R.mipmap.baseline_favorite_border_black_48);
                        bFavorito = false;
                    } else {

                        imgFavorito.setImageResource(R.mipmap.baseline_favorite_black_48);
                        bFavorito = true;
                    }
                } else {

                    sMensagemErro = objRetornos[0].toString();
                    DialogAlerta.show(this, sMensagemErro, getString(R.string.atencao),
                            getString(R.string.ok));
                }
            } else if (classe == TaskObtemDadosUsuario.class) {

                if (bSucessoRetorno) {

                    Usuarios usuario = (Usuarios) objRetornos[0];

                    // An empty CPF/CNPJ stops the adoption and asks the user to complete their
                    // profile; otherwise the terms screen opens.
                    if (usuario.sDsCpfCnpj.equals("")) {

                        DialogAlerta.show(this, getString(R.string.msg_preencher_dados_adotar),
                                getString(R.string.atencao),
                                getString(R.string.ok));
                    } else {

                        abreTelaTermosAdocao();
                    }
                } else {

                    sMensagemErro = objRetornos[0].toString();
                    DialogAlerta.show(this, sMensagemErro, getString(R.string.atencao),
                            getString(R.string.ok));
                }
            } else if (classe == TaskVerificaAnuncioAdocao.class) {

                if (bSucessoRetorno) {

                    // This uses the field lCdUsuario, which carregaDados or the login result has
                    // already filled.
                    new TaskObtemDadosUsuario(this, this, lCdUsuario).execute();
                } else {

                    sMensagemErro = objRetornos[0].toString();
                    DialogAlerta.show(this, sMensagemErro, getString(R.string.atencao),
                            getString(R.string.ok));
                }
            }

        } catch (Exception e) {

            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e),
                    getString(R.string.atencao),
                    getString(R.string.ok));
        }
    }

    /**
     * The title is shown only when the bar is fully collapsed, that is when the absolute offset
     * equals the total scroll range. With a range of 400, an offset of -400 gives 400 - 400 = 0
     * and shows the title, while -150 sets the title to a single space.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int iDeslocamento) {

        try {

            if (Math.abs(iDeslocamento) - appBarLayout.getTotalScrollRange() == 0) {

                collapsingBarTitulo.setTitle(getString(R.string.informacoes_pet));
            } else {

                collapsingBarTitulo.setTitle(" ");
                collapsingBarTitulo.setCollapsedTitleTextAppearance(R.style.CollapsedToolbar);
                collapsingBarTitulo.setExpandedTitleTextAppearance(R.style.ExpandedToolbar);
                collapsingBarTitulo.setCollapsedTitleTypeface(Typeface.DEFAULT_BOLD);
            }

        } catch (Exception e) {

            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e),
                    getString(R.string.atencao),
                    getString(R.string.ok));
        }
    }

    /**
     * This always finishes with RESULT_OK. FL_FAVORITO is added only when the details loaded, so
     * callers get no favorite flag after a failed load. The temporary video file is removed before
     * leaving.
     */
    @Override
    public void onBackPressed() {

        try {

            Intent intent = new Intent();

            if (anuncioDetalhe != null) {

                intent.putExtra("FL_FAVORITO", bFavorito);
            }

            File arqTemp = new File(Apoio.getPathSDCard(this), "video.mp4");

            if (arqTemp.exists()) {
                arqTemp.delete();
            }

            Apoio.finalizaActivity(this, RESULT_OK, intent);
        } catch (Exception e) {

            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e),
                    getString(R.string.atencao),
                    getString(R.string.ok));
        }
    }
}
