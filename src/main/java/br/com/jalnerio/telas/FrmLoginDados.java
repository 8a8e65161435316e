/*
 * Login screen that checks the typed email and password on the device and then starts TaskLogin
 * with them plus the device's equipment record. Task results return through onReceiveData, which
 * on success stores the user's login configuration, flags favourites, donations and adoptions for
 * reload, and finishes with RESULT_OK. A second path opens a forgot-password dialog whose positive
 * button validates the typed email and starts TaskBuscaEmailRecuperarSenha. A failed check there
 * shows a message dialog whose OK button reopens the same forgot-password dialog. Each handler
 * catches its exceptions, logs them to a text file and shows an alert.
 */
package br.com.jalnerio.telas;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.jalnerio.R;
import br.com.jalnerio.base.OblevexActivity;
import br.com.jalnerio.base.OblevexClick;
import br.com.jalnerio.model.LoginConfiguracoes;
import br.com.jalnerio.model.Usuarios;
import br.com.jalnerio.model.UsuariosEquipamentos;
import br.com.jalnerio.tasks.TaskBuscaEmailRecuperarSenha;
import br.com.jalnerio.tasks.TaskLogin;
import br.com.jalnerio.util.Apoio;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class FrmLoginDados extends OblevexActivity implements View.OnClickListener, DialogInterface.OnClickListener, DialogInterface.OnShowListener {

    // Controles
    private Toolbar toolbar = null;
    private TextView lblEsqueciSenha = null;
    private EditText txtEmail = null;
    private EditText txtSenha = null;
    private Button cmdEntrar = null;
    private EditText txtEmailEsqueciSenha = null;
    private AlertDialog dlgEsqueciSenha = null;
    private AlertDialog dlgMensagemValidacao = null;
    private boolean bMostrandoSenha = false;



    private OblevexClick oblevexClick = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.frm_dados_login);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        // Inicializa os módulos
        lblEsqueciSenha = (TextView) findViewById(R.id.lblEsqueciSenha);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtSenha = (EditText) findViewById(R.id.txtSenha);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        cmdEntrar = (Button) findViewById(R.id.cmdEntrar);

        Apoio.adicionaBotaoVoltarToolbar(this, toolbar, this, false, getString(R.string.actionbar_login));

        // The wrapper is built with this activity as its View.OnClickListener, and one instance
        // serves both views; onClick(View) tells them apart by reference.
        oblevexClick = new OblevexClick(this);
        lblEsqueciSenha.setOnClickListener(oblevexClick);
        cmdEntrar.setOnClickListener(oblevexClick);
    }

    @Override
    public void carregaDados() throws Exception {

    }

    /**
     * Builds a new dialog on every call, replacing txtEmailEsqueciSenha and dlgEsqueciSenha. Both
     * buttons get this activity as listener, so they reach onClick(DialogInterface, int).
     * setCancelable(false) leaves those buttons as the only way out.
     */
    public void abreDialogoEsqueciMinhaSenha() throws Exception {
        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.dlg_esqueci_senha, null);

        // Inicializa o módulo
        txtEmailEsqueciSenha = (EditText) view.findViewById(R.id.txtEmailEsqueciSenha);

        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        dlgBuilder.setNegativeButton(getString(R.string.login_voltar), this);
        dlgBuilder.setPositiveButton(getString(R.string.login_recuperar), this);
        dlgBuilder.setView(view);

        dlgEsqueciSenha = dlgBuilder.create();
        dlgEsqueciSenha.setTitle(null);
        dlgEsqueciSenha.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgEsqueciSenha.setCancelable(false);

        // AlertDialog.getButton returns null until the dialog is shown, so button colouring is
        // done in onShow rather than here.
        dlgEsqueciSenha.setOnShowListener(this);
        dlgEsqueciSenha.show();

        // Mostra o teclado virtual
        InputMethodManager inputMethodMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open after focus changes; the negative button closes it
        // with Apoio.fechaTeclado.
        inputMethodMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        txtEmailEsqueciSenha.requestFocus();
    }

    /**
     * Checks run in a fixed order: empty email, email format, empty password. The first failure
     * focuses its field, shows an alert and returns false. Values are trimmed, so a password made
     * only of spaces counts as empty.
     */
    private boolean validaCampos() throws Exception {
        String sDsEmail = txtEmail.getText().toString().trim();
        String sDsSenha = txtSenha.getText().toString().trim();

        if (sDsEmail.length() == 0) {
            Apoio.requisitarFoco(txtEmail, this);

            DialogAlerta.show(this, getString(R.string.cadastro_msg_email_branco), getString(R.string.atencao), getString(R.string.ok));
            return false;
        }

        if (!sDsEmail.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
            Apoio.requisitarFoco(txtEmail, this);

            DialogAlerta.show(this, getString(R.string.cadastro_msg_email_invalido), getString(R.string.atencao), getString(R.string.ok));
            return false;
        }

        if (sDsSenha.length() == 0) {
            Apoio.requisitarFoco(txtSenha, this);

            DialogAlerta.show(this, getString(R.string.cadastro_msg_senha_branco), getString(R.string.atencao), getString(R.string.ok));
            return false;
        }

        return true;
    }

    /**
     * Sends the trimmed password, so leading and trailing spaces are never part of it. The outcome
     * comes back in onReceiveData under TaskLogin.class.
     */
    private void realizaLogin() throws Exception {
        String sDsEmail = txtEmail.getText().toString().trim();
        String sDsSenha = txtSenha.getText().toString().trim();

        Usuarios usuario = new Usuarios();

        usuario.sDsEmail = sDsEmail;
        usuario.sDsSenha = sDsSenha;
        usuario.sDtNascimento = "0001-01-01 00:00:00";

        UsuariosEquipamentos usuariosEquipamentos = Apoio.obtemAparelhoUsuario(this);

        TaskLogin taskLogin = new TaskLogin(this, this, usuario, usuariosEquipamentos);
        taskLogin.execute();
    }

    /**
     * Runs from the positive button, which has already dismissed the forgot-password dialog. Each
     * failure shows dlgMensagemValidacao with this activity as listener; its OK button makes
     * onClick reshow the same dialog instance, so the typed email is kept.
     */
    private void recuperaSenha() throws Exception {
        String sDsEmail = txtEmailEsqueciSenha.getText().toString().trim();

        if
                (sDsEmail.equals("")) {

            dlgMensagemValidacao = Apoio.criarAlertDialog(this, getString(R.string.ok), "",
                    getString(R.string.atencao), getString(R.string.msg_digitar_email_recuperar_senha), this);
            dlgMensagemValidacao.setCancelable(false);
            dlgMensagemValidacao.show();

            //troca cor dos botoes para color primary
            Apoio.trocaCoresBotoesDialog(dlgMensagemValidacao, this);
        } else if (!sDsEmail.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {

            dlgMensagemValidacao = Apoio.criarAlertDialog(this, getString(R.string.ok), "",
                    getString(R.string.atencao), getString(R.string.cadastro_msg_email_invalido), this);
            dlgMensagemValidacao.setCancelable(false);
            dlgMensagemValidacao.show();

            //troca cor dos botoes para color primary
            Apoio.trocaCoresBotoesDialog(dlgMensagemValidacao, this);
        } else {
            // Only an email that passes both checks reaches the task; its answer arrives in
            // onReceiveData under TaskBuscaEmailRecuperarSenha.class.
            TaskBuscaEmailRecuperarSenha taskBuscaEmailRecuperarSenha = new TaskBuscaEmailRecuperarSenha(this, this, sDsEmail);
            taskBuscaEmailRecuperarSenha.execute();
        }
    }



    @Override
    public void onClick(View view) {
        try {
            // Views are compared by reference, so the fields must hold the same instances that
            // were given the listener in iniciaControles.
            if (view == lblEsqueciSenha) {
                abreDialogoEsqueciMinhaSenha();
            } else if (view == cmdEntrar) {
                if (validaCampos()) {
                    realizaLogin();
                }
            }
        } catch (Exception ex) {
            // Armazena o erro em TXT
            LogTrace.escreve(Oblevex.localErro(this.getClass(), ex), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());

            DialogAlerta.show(this, Apoio.getMsgErr(this.getClass(), ex), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored, and the method returns true for every item.
        super.onOptionsItemSelected(item);

        try {
            // Voltar
            if (item.getItemId() == android.R.id.home)
                this.onBackPressed();
        } catch (Exception ex) {
            // Armazena o erro em TXT
            LogTrace.escreve(Oblevex.localErro(this.getClass(), ex), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());

            DialogAlerta.show(this, Apoio.getMsgErr(this.getClass(), ex), getString(R.string.atencao), getString(R.string.ok));
        }

        // The toolbar's home item goes through onBackPressed, so it also finishes with
        // RESULT_CANCELED.
        return true;
    }


    @Override
    public void onReceiveData(Class classReceived, int taskCode, boolean bOK, Object... lstParametros) {
        try {
            if (classReceived == TaskLogin.class) { // Login
                if (bOK) {
                    LoginConfiguracoes loginConfiguracoes = new LoginConfiguracoes();
                    Usuarios usuario = (Usuarios) lstParametros[0];

                    loginConfiguracoes.sDsNome = usuario.sDsNome;
                    loginConfiguracoes.lCdUsuario = usuario.lCdUsuario;
                    loginConfiguracoes.sDsEmail = usuario.sDsEmail;

                    // Only name, user code and email are copied into the stored configuration.
                    Apoio.armazenaDadosConfiguracoes(this, loginConfiguracoes);

                    // Define que os favoritos, doações e adoções devem ser atualizados
                    Apoio.gravaPrefsValorBoolean(FrmLoginDados.this, "PREFS_ATUALIZA_FAVORITOS", true);
                    Apoio.gravaPrefsValorBoolean(FrmLoginDados.this, "PREFS_ATUALIZA_DOE_SEU_PET", true);
                    Apoio.gravaPrefsValorBoolean(FrmLoginDados.this, "PREFS_ATUALIZA_ADOCOES", true);
                    // The three flags are written before the activity finishes, so the caller sees
                    // them when it handles RESULT_OK.
                    Apoio.finalizaActivity(this, RESULT_OK);
                } else {
                    DialogAlerta.show(this, lstParametros[0].toString(), getString(R.string.atencao), getString(R.string.ok));
                }
            } else if (classReceived == TaskBuscaEmailRecuperarSenha.class) { // Retornar senha
                if (bOK) {

                    // On success only a message is shown; the forgot-password dialog was dismissed
                    // by its button and is not reopened.
                    DialogAlerta.show(this, getString(R.string.senha_alterada), getString(R.string.atencao), getString(R.string.ok));

                } else {
                    DialogAlerta.show(this, lstParametros[0].toString(), getString(R.string.atencao), getString(R.string.ok));
                }
            }
        } catch (Exception ex) {
            // Armazena o erro em TXT
            LogTrace.escreve(Oblevex.localErro(this.getClass(), ex), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());

            DialogAlerta.show(this, Apoio.getMsgErr(this.getClass(), ex), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            if (dialog == dlgEsqueciSenha) {
                // BUTTON_POSITIVE is a static constant read through the instance. Any other button
                // is treated as "back": it closes the keyboard and dismisses the dialog.
                if (which == dlgEsqueciSenha.BUTTON_POSITIVE)
                    recuperaSenha();
                else {
                    Apoio.fechaTeclado(this);
                    dlgEsqueciSenha.dismiss();
                }
            } else if(dialog == dlgMensagemValidacao) {
                dlgEsqueciSenha.show();
            }
        } catch (Exception ex) {
            // Armazena o erro em TXT
            LogTrace.escreve(Oblevex.localErro(this.getClass(), ex), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());

            DialogAlerta.show(this, Apoio.getMsgErr(this.getClass(), ex), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onBackPressed() {
        // The result code is set before super.onBackPressed, which the rest of the back handling
        // follows.
        Apoio.finalizaActivity(this, RESULT_CANCELED);

        super.onBackPressed();
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        dlgEsqueciSenha.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        dlgEsqueciSenha.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }
}
