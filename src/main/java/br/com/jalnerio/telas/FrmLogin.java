package br.com.jalnerio.telas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.jalnerio.R;
import br.com.jalnerio.base.OblevexActivity;
import br.com.jalnerio.base.OblevexClick;
import br.com.jalnerio.constant.Const;
import br.com.jalnerio.model.LoginConfiguracoes;
import br.com.jalnerio.model.Usuarios;
import br.com.jalnerio.model.UsuariosEquipamentos;
import br.com.jalnerio.tasks.TaskLoginFacebook;
import br.com.jalnerio.tasks.TaskQtdeAdotados;
import br.com.jalnerio.util.Apoio;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONObject;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

/**
 * Login screen with three paths: Facebook, new account (request 1008) and existing account
 * (request 1010). Any of them that succeeds closes this screen with RESULT_OK.
 */
public class FrmLogin extends OblevexActivity implements View.OnClickListener, FacebookCallback<LoginResult>, GraphRequest.GraphJSONObjectCallback {

    private TextView            lblQtdeAdotadosPlataforma   = null;
    private LinearLayout        lnlFacebook                 = null;
    private Button              cmdEntrar                   = null;
    private Button              cmdCriarConta               = null;
    private Toolbar             toolbar                     = null;
    private OblevexClick          oblevexClick                  = null;
    private CallbackManager     callbackManagerFacebook     = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Chamada da view, construida com o layout
        setContentView(R.layout.frm_login);
        // The layout is set before the base onCreate runs, as in the other screens.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        // Componentes visuais
        lblQtdeAdotadosPlataforma = (TextView)findViewById(R.id.lblQtdeAdotadosPlataforma);
        lnlFacebook = (LinearLayout)findViewById(R.id.lnlFacebook);
        cmdCriarConta = (Button)findViewById(R.id.cmdCriarConta);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        cmdEntrar = (Button)findViewById(R.id.cmdEntrar);

        // Cria a toolbar
        Apoio.adicionaBotaoVoltarToolbar(this, toolbar, this, false, getString(R.string.actionbar_login));

        // Componentes não-visuais
        oblevexClick = new OblevexClick(this);

        // Eventos dos componentes clicáveis
        lnlFacebook.setOnClickListener(oblevexClick);
        cmdCriarConta.setOnClickListener(oblevexClick);
        cmdEntrar.setOnClickListener(oblevexClick);

        // Cria o callback para a intent do Facebook
        callbackManagerFacebook = CallbackManager.Factory.create();
    }

    @Override
    public void carregaDados() throws Exception {
        // Recupera a quantidade de anuncios já adotados na aplicação desde o início
        TaskQtdeAdotados taskQtdeAdotados = new TaskQtdeAdotados(this, this);
        taskQtdeAdotados.execute();
    }

    /**
     * Logging out first keeps an earlier Facebook session from being reused. The callback is
     * registered on each click against the same callbackManagerFacebook. The outcome only arrives
     * if onActivityResult forwards to that manager.
     */
    private void efetuaLoginFacebook() throws Exception {
        // Efetua o logout da sessão anterior
        LoginManager.getInstance().logOut();

        // Solicita o login
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));

        // Callback do registro do Facebook
        LoginManager.getInstance().registerCallback(callbackManagerFacebook, this);
    }

    private void abreTelaCadastro() throws Exception {
        // Chama a tela de cadastros
        Intent intcFrmCadastro = new Intent(this, FrmCadastro.class);
        // 1008 must match the branch in onActivityResult.
        startActivityForResult(intcFrmCadastro, Const.RETORNO_TELA_CADASTRO);
    }

    private void abreTelaDadosLogin() throws Exception {
        // Exibe os dados para o usuário logar com sua conta
        Intent intcFrmLoginDados = new Intent(getBaseContext(), FrmLoginDados.class);
        // 1010 must match the branch in onActivityResult.
        startActivityForResult(intcFrmLoginDados, Const.RETORNO_TELA_DADOS_LOGIN);
    }

    /**
     * Sends the Facebook user together with the device data. The server reply comes back in
     * onReceiveData under TaskLoginFacebook.
     */
    private void realizarCadastro(Usuarios usuario) throws Exception {
        // Recupera os dados do equipamento
        UsuariosEquipamentos aparelho = Apoio.obtemAparelhoUsuario(this);

        // Envia os dados para o servidor
        TaskLoginFacebook taskLoginFacebook = new TaskLoginFacebook(this, this, usuario, aparelho);
        taskLoginFacebook.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        try {
            switch (item.getItemId()) {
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
        return true;
    }

    @Override
    public void onClick(View v) {
        try {
            if (v == lnlFacebook){
                // Efetua o login pelo Facebook
                efetuaLoginFacebook();
            } else if (v == cmdCriarConta){
                // Cria uma nova conta
                abreTelaCadastro();
            } else if (v == cmdEntrar){
                // Loga com uma conta existente
                abreTelaDadosLogin();
            }
        } catch (Exception ex) {
            String sTituloLocal = Oblevex.localErro(getClass(), ex);
            LogTrace.escreve(sTituloLocal, Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    /**
     * The login result only carries the token. Profile data is fetched by a Graph request whose
     * answer arrives in onCompleted.
     */
    @Override
    public void onSuccess(LoginResult loginResult) {
        try {
            // Configura a requisição do Facebook
            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), this);

            // Carrega os parâmetros de retorno esperado
            Bundle parameters = new Bundle();
            // id and name must stay in this list, because onCompleted reads them with getString,
            // which throws JSONException when a key is absent.
            parameters.putString("fields", "id, name, email, picture");
            request.setParameters(parameters);

            // Inicializa a requisição
            request.executeAsync();
        } catch (Exception ex) {
            String sTituloLocal = Oblevex.localErro(getClass(), ex);
            LogTrace.escreve(sTituloLocal, Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    /**
     * A cancelled Facebook login leaves the screen unchanged and shows nothing.
     */
    @Override
    public void onCancel() {

    }

    /**
     * A Facebook error leaves the screen unchanged and shows nothing.
     */
    @Override
    public void onError(FacebookException error) {

    }

    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        try {
            // Checked before object is read. On a Graph error only a generic message is shown and
            // no server call is made.
            if (response.getError() != null) {
                DialogAlerta.show(this, getString(R.string.erro_exception_facebook), getString(R.string.atencao), getString(R.string.ok));
                return;
            }

            // Recupera os dados do callback (o e-mail é opcional no Facebook)
            String sEmail       = object.optString("email", null);
            // A missing id or name throws JSONException, which is caught, and the user is not sent
            // to the server.
            String sCdFacebook  = object.getString("id");
            String sNome        = object.getString("name");

            // Armazena os dados recuperados
            Usuarios usuario      = new Usuarios();
            usuario.sDsNome       = sNome;
            usuario.sDsChaveFace  = sCdFacebook;
            usuario.sDtNascimento = "0001-01-01 00:00:00";

            // Without an email, sDsEmail keeps whatever default Usuarios has.
            if (sEmail != null){
                usuario.sDsEmail = sEmail;
            }

            // Envia os dados para o servidor
            realizarCadastro(usuario);

        } catch (Exception ex) {
            String sTituloLocal = Oblevex.localErro(getClass(), ex);
            LogTrace.escreve(sTituloLocal, Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intentReturn) {
        super.onActivityResult(requestCode, resultCode, intentReturn);

        try {
            // Every result is handed to the Facebook manager first. This is what triggers
            // onSuccess, onCancel or onError after logInWithReadPermissions. The manager is only
            // null if iniciaControles has not run.
            if (callbackManagerFacebook != null) {
                callbackManagerFacebook.onActivityResult(requestCode, resultCode, intentReturn);
            }

            // A positive result from registration means the user is already signed in, so this
            // screen just closes. Other results and request codes leave it open.
            if (requestCode == Const.RETORNO_TELA_CADASTRO) {
                // Ao recuperar o resultado positivo do cadastro, não é necessário efetuar o login
                if (resultCode == Activity.RESULT_OK){
                    // Finaliza esta activity de login
                    Apoio.finalizaActivity(this, Activity.RESULT_OK);
                }
            } else if (requestCode == Const.RETORNO_TELA_DADOS_LOGIN) {
                // Efetuou o login, encerra esta activity
                if (resultCode == Activity.RESULT_OK){
                    // Encerra a tela
                    Apoio.finalizaActivity(this, Activity.RESULT_OK);
                }
            }
        } catch (Exception ex){
            String sTituloLocal = Oblevex.localErro(getClass(), ex);
            LogTrace.escreve(sTituloLocal, Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    /**
     * For TaskQtdeAdotados, resposta[0] is a Long on success. For TaskLoginFacebook it is a
     * Usuarios. On failure it is an error whose toString is shown to the user.
     */
    @Override
    public void onReceiveData(Class taskClass, int requestCode, boolean sucesso, Object... resposta) {
        try {
            if (taskClass == TaskQtdeAdotados.class) {
                // Retorno da chamada para saber quantos animais foram adotados na plataforma
                if (sucesso) {
                    //Recupera a quantidade de adotados
                    long lQtdeAdotados = (Long) resposta[0];

                    // Define a quantidade na Label, sem formatações
                    lblQtdeAdotadosPlataforma.setText(String.valueOf(lQtdeAdotados));
                } else {
                    // Informa o erro para o usuário
                    DialogAlerta.show(this, resposta[0].toString(), getString(R.string.atencao), getString(R.string.ok));
                }
            } else if (taskClass == TaskLoginFacebook.class) {
                // Retorno para a chamada para realizar o login mediante uma conta pessoal do Facebook (nova ou existente)
                if (sucesso) {
                    // Recupera o resultado esperado
                    LoginConfiguracoes configUsuario = new LoginConfiguracoes();
                    // The fields come from the Usuarios returned by the server, so lCdUsuario is
                    // the server-side code and not anything sent from here.
                    configUsuario.sDsNome = ((Usuarios)resposta[0]).sDsNome;
                    configUsuario.sDsEmail = ((Usuarios)resposta[0]).sDsEmail;
                    configUsuario.sDsChaveFace = ((Usuarios)resposta[0]).sDsChaveFace;
                    configUsuario.lCdUsuario = ((Usuarios)resposta[0]).lCdUsuario;

                    // Manda gravar na memória do usuário as configurações
                    Apoio.armazenaDadosConfiguracoes(this, configUsuario);

                    // Define que os dados de favoritos, doações e adoções devem ser atualizados
                    Apoio.gravaPrefsValorBoolean(this, "PREFS_ATUALIZA_FAVORITOS", true);
                    // The flags are written after the settings are stored and before finishing, so
                    // the screens that read them refresh for the new user.
                    Apoio.gravaPrefsValorBoolean(this, "PREFS_ATUALIZA_DOE_SEU_PET", true);
                    Apoio.gravaPrefsValorBoolean(this, "PREFS_ATUALIZA_ADOCOES", true);

                    // Finaliza a activity de Login
                    Apoio.finalizaActivity(this, Activity.RESULT_OK);
                } else {
                    // Informa o erro para o usuário
                    DialogAlerta.show(this, resposta[0].toString(), getString(R.string.atencao), getString(R.string.ok));
                }
            }
        } catch (Exception ex) {
            String sTituloLocal = Oblevex.localErro(getClass(), ex);
            LogTrace.escreve(sTituloLocal, Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    /**
     * Closes with RESULT_CANCELED, so the caller treats back as a login that did not happen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Apoio.finalizaActivity(this, Activity.RESULT_CANCELED);
    }

}
