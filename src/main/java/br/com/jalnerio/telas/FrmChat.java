/*
 * Runs one ad's chat between the logged-in user and the other party, and starts the adoption flow
 * from it. Intent extras supply the ad, both user codes and the toolbar names. The conversation is
 * loaded by an async task whose result comes back through onReceiveData, which rebuilds the list.
 * Sending posts a message task and reloads the whole conversation once it succeeds. The adopt
 * button chains a login check, an own-ad check, an adoption-verification task, a user-data task
 * and the terms screen, each step started from the previous step's callback, while the
 * PREFS_TELA_CHAT flag is true from loading until the screen is left.
 */
package br.com.jalnerio.telas;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.jalnerio.R;
import br.com.jalnerio.adapters.AdapterChat;
import br.com.jalnerio.base.OblevexActivity;
import br.com.jalnerio.base.OblevexClick;
import br.com.jalnerio.constant.Const;
import br.com.jalnerio.model.Usuarios;
import br.com.jalnerio.model.UsuariosConversas;
import br.com.jalnerio.tasks.TaskEnviaConversaUsuario;
import br.com.jalnerio.tasks.TaskObtemDadosUsuario;
import br.com.jalnerio.tasks.TaskObtemUsuarioConversa;
import br.com.jalnerio.tasks.TaskVerificaAnuncioAdocao;
import br.com.jalnerio.util.Apoio;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class FrmChat extends OblevexActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private LinearLayout lnlToolbar = null;
    private LinearLayout lnlVoltar = null;

    private RecyclerView rcvChat = null;
    /**
     * Hidden when the logged-in user owns the ad; its clicks reach this class through oblevexClick
     * rather than directly.
     */
    private Button cmdAdotar = null;

    private LinearLayout lnlEnviarMensagem = null;
    private EditText txtMensagem = null;
    private ImageView imgEnviarMensagem = null;

    private SwipeRefreshLayout swipeRefreshLayout = null;

    private CircleImageView imgUsuarioToolbar = null;;
    private TextView lblNomeAnimalToolbar = null;
    private TextView lblNomeUsuarioToolbar = null;

    private AdapterChat adapterChat = null;
    /**
     * Replaced by each successful conversation load and null until the first one succeeds, which
     * is why the send callback checks it before appending.
     */
    private ArrayList<UsuariosConversas> arrMensagem = null;

    private long lCdAnuncio = 0;
    private long lCdAnuncioFoto = 0;
    /**
     * Origin and destination as passed in; the logged-in user may be either, so the other party is
     * found by comparing origin with the logged-in code: origin 10, destination 20, logged in as
     * 10 gives 20, logged in as 20 gives 10.
     */
    private long lCdUsuarioOrigem = 0;
    private long lCdUsuarioDestino = 0;

    private OblevexClick oblevexClick = null;

    /**
     * Keeps the last message handed to the send task so the success callback can append that same
     * object.
     */
    private UsuariosConversas usuariosConversasEnviarArray = null;

    private String sDsNomeUsuario = null;
    private String sNomePet = null;

    private ImageView imgDialogoFotoUsuario = null;
    private Dialog dlgFotoUsuario = null;
    /**
     * Ad owner's code from the CD_DONO_PET extra; compared with the logged-in user both to hide
     * the adopt button and to refuse adopting one's own ad.
     */
    private long lCdDonoAnuncio = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_chat);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {

        lnlToolbar = (LinearLayout) findViewById(R.id.toolbarChat);
        lnlVoltar = (LinearLayout) findViewById(R.id.lnlVoltar);

        rcvChat = (RecyclerView) findViewById(R.id.rcvChat);
        cmdAdotar = (Button) findViewById(R.id.cmdAdotar);

        lnlEnviarMensagem = (LinearLayout) findViewById(R.id.lnlEnviarMensagem);
        txtMensagem = (EditText) findViewById(R.id.txtMensagem);
        imgEnviarMensagem = (ImageView) findViewById(R.id.cmdEnviarMensagem);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);

        imgUsuarioToolbar = (CircleImageView) findViewById(R.id.imgUsuarioToolbar);
        lblNomeAnimalToolbar = (TextView) findViewById(R.id.lblNomeAnimalToolbar);
        lblNomeUsuarioToolbar = (TextView) findViewById(R.id.lblNomeUsuarioToolbar);

        oblevexClick = new OblevexClick(this);

        cmdAdotar.setOnClickListener(oblevexClick);
        lnlEnviarMensagem.setOnClickListener(oblevexClick);
        lnlVoltar.setOnClickListener(this);

        imgEnviarMensagem.setOnClickListener(oblevexClick);
        txtMensagem.setOnClickListener(oblevexClick);

        imgUsuarioToolbar.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void carregaDados() throws Exception {

        obtemConversa();

        lblNomeUsuarioToolbar.setText(sDsNomeUsuario);
        lblNomeAnimalToolbar.setText(sNomePet);

        // Set back to false in onBackPressed and when the adoption terms return RESULT_OK.
        Apoio.gravaPrefsValorBoolean(this, "PREFS_TELA_CHAT", true);

        txtMensagem.requestFocus();

        // Rule: when the ad owner is the logged-in user, the adopt button is hidden.
        long lCdUsuarioLogado = Apoio.retornaConfigValorLongUsuario(this,"CD_USUARIO");
        if(lCdDonoAnuncio == lCdUsuarioLogado){
            cmdAdotar.setVisibility(View.GONE);
        }else{
            cmdAdotar.setVisibility(View.VISIBLE);
        }

        //Preenche Foto Usuário se houver
        Apoio.obtemImagemUsuario(this,imgUsuarioToolbar,lCdUsuarioOrigem == lCdUsuarioLogado?lCdUsuarioDestino:lCdUsuarioOrigem);


    }

    @Override
    public void obtemParametros() throws Exception {
        Intent intent = getIntent();

        lCdAnuncio = intent.getLongExtra("CD_ANUNCIO", 0);
        lCdAnuncioFoto = intent.getLongExtra("CD_ANUNCIO_FOTO", 0);
        lCdUsuarioOrigem = intent.getLongExtra("CD_USUARIO_ORIGEM", 0);
        lCdUsuarioDestino = intent.getLongExtra("CD_USUARIO_DESTINO", 0);
        lCdDonoAnuncio = intent.getLongExtra("CD_DONO_PET", 0);
        sDsNomeUsuario = intent.getStringExtra("EXTRA_NOME_USUARIO");
        sNomePet = intent.getStringExtra("EXTRA_NOME_PET");
    }

    /**
     * Requests the whole conversation for this ad between the logged-in user and the other party;
     * the list arrives in onReceiveData under TaskObtemUsuarioConversa. Errors while building or
     * starting the task are logged and shown here rather than thrown, so carregaDados, onRefresh
     * and the send callback continue.
     */
    private void obtemConversa(){
        TaskObtemUsuarioConversa taskObtemUsuarioConversa = null;
        try{
            long lCdUsuarioLogado =  Apoio.retornaConfigValorLongUsuario(this,"CD_USUARIO");
            taskObtemUsuarioConversa = new TaskObtemUsuarioConversa(this,this,lCdAnuncio,lCdUsuarioLogado,lCdUsuarioOrigem == lCdUsuarioLogado?lCdUsuarioDestino:lCdUsuarioOrigem);
            taskObtemUsuarioConversa.execute();
        }catch (Exception erro) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), erro), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(this.getClass(), erro), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    /**
     * Requires arrMensagem to be set. A new layout manager and adapter are built on every load
     * instead of updating the old adapter. Stacking from the end keeps short conversations against
     * the bottom, next to the input; with more than three messages it also scrolls to the last
     * index, so 5 messages scroll to position 4.
     */
    private void preencheChat() throws Exception{
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mLinearLayoutManager.setStackFromEnd(true);
        rcvChat.setLayoutManager(mLinearLayoutManager);
        adapterChat = new AdapterChat(this, this, arrMensagem);
        rcvChat.setAdapter(adapterChat);
        adapterChat.notifyDataSetChanged();

        if(arrMensagem.size() > 3)
            rcvChat.scrollToPosition(arrMensagem.size()-1);
    }

    private void enviaMensagem() throws Exception{
        String sMensagem = txtMensagem.getText().toString().trim();
        TaskEnviaConversaUsuario taskEnviaConversaUsuario = null;
        long lCdUsuarioLogado = 0;


        // Input that is empty after trimming, including whitespace only, sends nothing and leaves
        // the field as typed.
        if(sMensagem.equals("")){
            return;
        }

        lCdUsuarioLogado =  Apoio.retornaConfigValorLongUsuario(this,"CD_USUARIO");

        // Built locally with iFlLido 0, a fixed placeholder send time and the other party as
        // destination.
        UsuariosConversas mensagem = new UsuariosConversas();
        mensagem.lCdUsuarioOrigem = lCdUsuarioLogado;
        mensagem.iFlLido = 0;
        mensagem.lCdAnuncio = lCdAnuncio;
        mensagem.sDtEnvio = "0001-01-01 00:00:00";
        mensagem.sDsMensagem = sMensagem;
        mensagem.lCdUsuarioDestino = lCdUsuarioOrigem == lCdUsuarioLogado?lCdUsuarioDestino:lCdUsuarioOrigem;
        usuariosConversasEnviarArray = mensagem;
        // The field is emptied as soon as the task is built, before its result is known.
        txtMensagem.setText("");
        taskEnviaConversaUsuario = new TaskEnviaConversaUsuario(this,this,mensagem);
        taskEnviaConversaUsuario.execute();
    }

    /**
     * Shows the other party's photo in a borderless, transparent, cancelable dialog.
     */
    public void abreDialogoFotoUsuario() throws Exception{
        // Each tap on the toolbar photo inflates a new view and replaces dlgFotoUsuario with a new
        // dialog.
        LayoutInflater factory = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View rootview = factory.inflate(R.layout.dlg_foto_usuario, null);

        imgDialogoFotoUsuario = (ImageView) rootview.findViewById(R.id.imgUsuario);

        long lCdUsuarioLogado = Apoio.retornaConfigValorLongUsuario(this,"CD_USUARIO");
        Apoio.obtemImagemUsuario(this,imgDialogoFotoUsuario,lCdUsuarioOrigem == lCdUsuarioLogado?lCdUsuarioDestino:lCdUsuarioOrigem);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        rootview.setBackgroundResource(R.color.transparente);
        alert.setView(rootview);
        dlgFotoUsuario = alert.create();
        // The dialog window is made transparent as well as the inflated view, so only the image is
        // seen.
        dlgFotoUsuario.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dlgFotoUsuario.setTitle(null);
        dlgFotoUsuario.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dlgFotoUsuario.setCancelable(true);
        dlgFotoUsuario.show();
    }

    private void abreTelaTermosAdocao() throws Exception {
        // Passes the ad code with SOLICITACAO_CONFIRMACAO set to true; the reply is handled in
        // onActivityResult under RETORNO_TELA_TERMO_ADOCAO.
        Intent intent = new Intent(this ,FrmTermosAdocao.class);
        intent.putExtra("CD_ANUNCIO",lCdAnuncio);
        intent.putExtra("SOLICITACAO_CONFIRMACAO",true);
        startActivityForResult(intent, Const.RETORNO_TELA_TERMO_ADOCAO);
    }

    private void abreTelaLogin() throws Exception {
        Intent intent = new Intent(this, FrmLogin.class);
        startActivityForResult(intent, Const.RETORNO_TELA_LOGIN);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        // Every item returns true, handled or not; only the home item acts, by going through
        // onBackPressed.
        super.onOptionsItemSelected(menuItem);
        try{
            if(menuItem.getItemId() == android.R.id.home){
                onBackPressed();
            }
        }catch (Exception erro){
            LogTrace.escreve(Oblevex.localErro(this.getClass(),erro), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(this.getClass(),erro), getString(R.string.atencao), getString(R.string.ok));
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Returning from login with RESULT_OK resumes the adopt button's steps: own-ad check,
            // verification and user data before the terms screen.
            if (requestCode == Const.RETORNO_TELA_LOGIN) {
                if (resultCode == RESULT_OK) {
                    onClick(cmdAdotar);
                }
            }else
            if(requestCode == Const.RETORNO_TELA_TERMO_ADOCAO){
                // Terms confirmed: the chat flag is cleared and this screen closes, passing
                // RESULT_OK to its caller; any other result keeps the chat open.
                if(resultCode == RESULT_OK) {
                    Apoio.gravaPrefsValorBoolean(this, "PREFS_TELA_CHAT", false);
                    Apoio.finalizaActivity(this, RESULT_OK);
                }
            }
        }catch (Exception erro) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), erro), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(this.getClass(), erro), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Adopt steps: without a logged-in user the login screen opens; if the user owns the
            // ad an error is shown; otherwise the verification task starts and the flow continues
            // in onReceiveData.
            if(v == cmdAdotar){
                if(!Apoio.verificaUsuarioLogado(this)){
                    abreTelaLogin();
                }else{

                    if(lCdDonoAnuncio == Apoio.retornaConfigValorLongUsuario(this,"CD_USUARIO")){
                        DialogAlerta.show(this, getString(R.string.erro_proprio_anuncio), getString(R.string.atencao), getString(R.string.ok));
                    }else{
                        TaskVerificaAnuncioAdocao taskVerificaAnuncioAdocao = new TaskVerificaAnuncioAdocao(this,this,lCdAnuncio);
                        taskVerificaAnuncioAdocao.execute();
                    }
                }
            }else
            if(v == imgEnviarMensagem){
                enviaMensagem();
            }else
            if (v == lnlVoltar) {
                onBackPressed();
            }else
            if (v == imgUsuarioToolbar){
                abreDialogoFotoUsuario();
            }
        } catch (Exception erro) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), erro), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(this.getClass(), erro), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onReceiveData(Class clazz, int idView, boolean bOK, Object... param) {
        try {
            if (clazz == TaskObtemUsuarioConversa.class) {
                if (bOK) {
                    if(arrMensagem != null){
                        // The previous list object is emptied before the new one from param[0]
                        // takes its place; preencheChat then builds a fresh adapter over the new
                        // list.
                        arrMensagem.clear();
                    }
                    arrMensagem = (ArrayList<UsuariosConversas>)param[0];
                    swipeRefreshLayout.setRefreshing(false);

                    rcvChat.scrollToPosition(arrMensagem.size());
                    preencheChat();

                } else {
                    // On failure the spinner stops and param[0] is shown as the message, while the
                    // list already on screen stays.
                    swipeRefreshLayout.setRefreshing(false);
                    DialogAlerta.show(this, param[0].toString(), getString(R.string.atencao), getString(R.string.ok));
                }
            }else
            if(clazz == TaskEnviaConversaUsuario.class){
                if(bOK){
                    // The sent message is appended locally (once a list is loaded), then the whole
                    // conversation is reloaded, which replaces arrMensagem.
                    if(arrMensagem != null){
                        // The local append happens only if a list was already loaded; the reload
                        // started next replaces arrMensagem with the server's list in either case.
                        arrMensagem.add(usuariosConversasEnviarArray);
                    }
                    obtemConversa();

                }else{
                    // A failed send shows the task's message; the conversation is not reloaded.
                    DialogAlerta.show(this, param[0].toString(),getString(R.string.atencao),getString(R.string.ok));
                }
            }else
            /*Task de obter os dados do usuário antes da adoção*/
            if (clazz == TaskObtemDadosUsuario.class) {
                if (bOK) {
                    Usuarios usuarios = (Usuarios) param[0];

                    // Final check before the terms: an empty sDsCpfCnpj asks the user to complete
                    // their registration and ends the flow there.
                    if (usuarios.sDsCpfCnpj.equals("")) {
                        DialogAlerta.show(this, getString(R.string.msg_preencher_dados_adotar), getString(R.string.atencao), getString(R.string.ok));
                    }else{
                        abreTelaTermosAdocao();
                    }
                } else {
                    DialogAlerta.show(this, param[0].toString(), getString(R.string.atencao), getString(R.string.ok));
                }
            }else
            /*Task de verificar se já adotou o pet*/
            if(clazz == TaskVerificaAnuncioAdocao.class) {
                // Success means the adoption check passed, so the logged-in user's data is
                // requested next; failure shows the task's message and stops the flow.
                if (bOK) {
                    /*Se o Usuário não adotou o anúncio permite adotar*/
                    long lCdUsuarioLogado = Apoio.retornaConfigValorLongUsuario(this,"CD_USUARIO");
                    TaskObtemDadosUsuario DadosUsuarioAdocao = new TaskObtemDadosUsuario(this, this, lCdUsuarioLogado);
                    DadosUsuarioAdocao.execute();

                }else{
                    DialogAlerta.show(this, param[0].toString(), getString(R.string.atencao), getString(R.string.ok));
                }
            }
        } catch (Exception erro) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), erro), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(this.getClass(), erro), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onBackPressed() {
        // Reached from the system back key, the back row and the toolbar home item; all three
        // clear the chat flag and close with RESULT_CANCELED.
        super.onBackPressed();
        try {
            Apoio.gravaPrefsValorBoolean(this, "PREFS_TELA_CHAT", false);
            Apoio.finalizaActivity(this, RESULT_CANCELED);
        } catch (Exception erro) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), erro), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(this.getClass(), erro), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onRefresh() {
        // Reloads the whole conversation; the spinner is stopped in onReceiveData whether the load
        // succeeds or fails.
        try {
            obtemConversa();
        } catch (Exception erro) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), erro), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(this.getClass(), erro), getString(R.string.atencao), getString(R.string.ok));
        }
    }
}
