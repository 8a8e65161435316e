/*
 * A sign-up screen that collects a full name, email, password and its confirmation, plus an
 * optional profile photo, and submits them through TaskCadastrarUsuario. Tapping the photo or its
 * label opens a camera-or-gallery chooser. Either source is sent to a crop screen, and the cropped
 * file is decoded into the bitmap that is later sent as base64. Every click goes through one
 * OblevexClick into onClick, which tells views apart by identity. A successful registration stores
 * the new user's id and email as login settings and finishes with RESULT_OK, while leaving by back
 * finishes with RESULT_CANCELED.
 */
package br.com.jalnerio.telas;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.jalnerio.R;
import br.com.jalnerio.base.OblevexActivity;
import br.com.jalnerio.base.OblevexClick;
import br.com.jalnerio.constant.Const;
import br.com.jalnerio.model.LoginConfiguracoes;
import br.com.jalnerio.model.Usuarios;
import br.com.jalnerio.model.UsuariosEquipamentos;
import br.com.jalnerio.tasks.TaskCadastrarUsuario;
import br.com.jalnerio.util.Apoio;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.regex.Pattern;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

/*
    Tela de cadastro de novo usuário.
 */

public class FrmCadastro extends OblevexActivity implements View.OnClickListener {

    private TextView lblAdicioneFoto = null;

    private EditText txtNomeCompleto = null;

    private EditText txtEmail = null;

    private EditText txtSenha = null;

    private EditText txtConfirmaSenha = null;

    private Button cmdCadastrar = null;

    private Toolbar toolbar = null;

    private AlertDialog dlgTipoImagem = null;
    private LinearLayout lnlCamera = null;
    private LinearLayout lnlGaleria = null;
    private ImageView imgPerfil = null;

    /**
     * Content uri of the file the camera writes into; set by abreTelaCamera and read when the
     * capture returns, so it must survive recreation.
     */
    private Uri uri = null;

    /**
     * Set only after a crop succeeds; while null, realizarCadastro sends no photo.
     */
    private Bitmap bitmapImagemPerfil = null;

    private OblevexClick oblevexClick = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_cadastro);
        super.onCreate(savedInstanceState);
        // The camera may outlive this activity; the photo's uri comes back with its saved state.
        if (savedInstanceState != null)
            uri = savedInstanceState.getParcelable("uri");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key onCreate reads; when no capture was started, null is stored
        // and restored.
        outState.putParcelable("uri", uri);
    }

    public void iniciaControles() throws Exception {
        imgPerfil = (ImageView) findViewById(R.id.imgPerfil);
        lblAdicioneFoto = (TextView) findViewById(R.id.lblAdicioneFoto);
        txtNomeCompleto = (EditText) findViewById(R.id.txtNomeCompleto);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtSenha = (EditText) findViewById(R.id.txtSenha);
        cmdCadastrar = (Button) findViewById(R.id.cmdCadastrar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        txtConfirmaSenha = (EditText) findViewById(R.id.txtConfirmaSenha);
        Apoio.adicionaBotaoVoltarToolbar(this,toolbar,this,false,getString(R.string.actionbar_cadastro));

        // One OblevexClick wraps this activity, so every registered view, including the dialog rows,
        // ends up in onClick.
        oblevexClick = new OblevexClick(this);

        cmdCadastrar.setOnClickListener(oblevexClick);
        imgPerfil.setOnClickListener(oblevexClick);
        lblAdicioneFoto.setOnClickListener(oblevexClick);
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, focusing that field and
     * showing its alert; returns true only when every check passes. Values are trimmed here and
     * again in realizarCadastro, so the text that is checked is the text that is sent.
     */
    private boolean validaCampos() throws Exception {
        boolean rt = false;

        String sNomeCompleto = txtNomeCompleto.getText().toString().trim();
        String sEmail = txtEmail.getText().toString().trim();
        String sSenha = txtSenha.getText().toString().trim();
        String sConfirmaSenha = txtConfirmaSenha.getText().toString().trim();

        if (sNomeCompleto.length() == 0) {
            Apoio.requisitarFoco(txtNomeCompleto, this);

            DialogAlerta.show(this, getString(R.string.cadastro_msg_nome_branco), getString(R.string.atencao), getString(R.string.ok));
        } else if (Pattern.matches("^[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyzçÇÃÁÂãáâàÉéíÍÓóêÊôÔÕõúÚù ]+$", sNomeCompleto) == false) {
            Apoio.requisitarFoco(txtNomeCompleto, this);

            DialogAlerta.show(this, getString(R.string.campo_nome_valido), getString(R.string.atencao), getString(R.string.ok));
        } else if (sEmail.length() == 0) {
            Apoio.requisitarFoco(txtEmail, this);

            DialogAlerta.show(this, getString(R.string.cadastro_msg_email_branco), getString(R.string.atencao), getString(R.string.ok));
        } else if (Pattern.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", sEmail) == false) {
            Apoio.requisitarFoco(txtEmail, this);

            DialogAlerta.show(this, getString(R.string.campo_email_valido), getString(R.string.atencao), getString(R.string.ok));
        } else if (sSenha.length() == 0) {
            Apoio.requisitarFoco(txtSenha, this);

            DialogAlerta.show(this, getString(R.string.cadastro_msg_senha_branco), getString(R.string.atencao), getString(R.string.ok));
        } else if (Pattern.matches("^(?=.*[a-z])(?=.*\\d)(?=\\S+$).{8,25}$", sSenha) == false) {
            Apoio.requisitarFoco(txtSenha, this);

            DialogAlerta.show(this, getString(R.string.campo_senha_valido), getString(R.string.atencao), getString(R.string.ok));
        } else if (sConfirmaSenha.length() == 0) {
            Apoio.requisitarFoco(txtConfirmaSenha, this);

            DialogAlerta.show(this, getString(R.string.cadastro_msg_senha_branco), getString(R.string.atencao), getString(R.string.ok));
        } else if (Pattern.matches("^(?=.*[a-z])(?=.*\\d)(?=\\S+$).{8,25}$", sConfirmaSenha) == false) {
            Apoio.requisitarFoco(txtConfirmaSenha, this);

            DialogAlerta.show(this, getString(R.string.campo_senha_valido), getString(R.string.atencao), getString(R.string.ok));
        } else if(!sSenha.equals(sConfirmaSenha) ) {
            Apoio.requisitarFoco(txtConfirmaSenha, this);

            DialogAlerta.show(this, getString(R.string.campo_confirma_senha_valido), getString(R.string.atencao), getString(R.string.ok));
        } else {
            rt = true;
        }

        return rt;
    }

    /**
     * Builds a new dialog on each call, so lnlCamera and lnlGaleria always point at the rows of
     * the latest dialog, and those rows are what onClick compares against.
     */
    private void abreDialogoTipoImagem() throws Exception {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dlg_escolha_foto_galeria, null);

        lnlCamera = (LinearLayout) layout.findViewById(R.id.lnlCamera);
        lnlGaleria = (LinearLayout) layout.findViewById(R.id.lnlGaleria);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setNegativeButton(null, null);
        dialog.setPositiveButton(null, null);

        dialog.setView(layout);

        dlgTipoImagem = dialog.create();
        dlgTipoImagem.setTitle(R.string.toolbar_escolha_imagem_tipo);
        dlgTipoImagem.setCancelable(true);
        dlgTipoImagem.show();

        Apoio.trocaCoresBotoesDialog(dlgTipoImagem, this);

        lnlCamera.setOnClickListener(oblevexClick);
        lnlGaleria.setOnClickListener(oblevexClick);
    }

    private void abreTelaCamera() throws Exception {
        // A fixed file name is used, so each capture replaces the previous one; the old file is
        // deleted and an empty one created before the camera is asked to write into it.
        File fFoto = new File(Apoio.getPathImagesSDCard(this), "fotoCadastro.png");

        if (fFoto.exists())
            fFoto.delete();

        fFoto.createNewFile();

        // From API 21 on, a FileProvider content uri is handed to the camera app; the authority
        // has to match a FileProvider configured for the app, or getUriForFile throws. Older
        // versions get a plain file uri.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".br.com.jalnerio", fFoto);
        } else {
            uri = Uri.fromFile(fFoto);
        }

        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        it.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        startActivityForResult(it, Const.CAMERA_CAPTURA);
    }

    private void abreGaleria() throws Exception {
        Intent it = new Intent(Intent.ACTION_PICK);
        it.setType("image/*");
        // The picked image's uri comes back in the result intent and is sent straight to cropping
        // in onActivityResult.
        startActivityForResult(Intent.createChooser(it, getString(R.string.selecionar_imagem)), Const.REQUEST_PICK);
    }

    private void realizarCadastro() throws Exception {
        String sNomeCompleto = txtNomeCompleto.getText().toString().trim();
        String sEmail = txtEmail.getText().toString().trim();
        String sSenha = txtSenha.getText().toString().trim();

        // Birth date and iFlNumeroSN get fixed values because this form does not ask for them.
        Usuarios usuario = new Usuarios();
        usuario.sDsEmail = sEmail;
        usuario.sDsSenha = sSenha;
        usuario.sDsNome = sNomeCompleto;
        usuario.iFlPerfil = Const.TIPO_PERFIL;
        usuario.sDtNascimento = "0001-01-01 00:00:00";
        usuario.iFlNumeroSN = 0;

        UsuariosEquipamentos aparelho = Apoio.obtemAparelhoUsuario(this);

        // The photo is attached only when a crop has succeeded.
        if(bitmapImagemPerfil != null)
            usuario.sDsFotoUsuario = Apoio.converteParaBase64(bitmapImagemPerfil);

        // The outcome returns through onReceiveData, which matches on TaskCadastrarUsuario.class.
        new TaskCadastrarUsuario(this, this, usuario, aparelho).execute();
    }

    public void carregaDados() throws Exception {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        try {
            // Ao clicar em voltar, finaliza a tela
            int id = item.getItemId();

            if (id == android.R.id.home)
                onBackPressed();
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());

            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        try {
            if(v == lblAdicioneFoto || v == imgPerfil) {
                abreDialogoTipoImagem();
            } else if(v == cmdCadastrar) {
                // Registration starts only after every field passes validation.
                if(validaCampos())
                    realizarCadastro();
            } else if(v == lnlCamera) {
                abreTelaCamera();
            } else if(v == lnlGaleria) {
                abreGaleria();
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());

            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onReceiveData(Class cls, int iCodigo, boolean bSucesso, Object... oDados) {
        try {

            if (cls == TaskCadastrarUsuario.class) {

                if (bSucesso) {
                    Usuarios usuario = (Usuarios) oDados[0];

                    // A null user with a success flag leaves the screen open with no message.
                    if (usuario != null) {
                        LoginConfiguracoes loginConfiguracoes = new LoginConfiguracoes();
                        loginConfiguracoes.lCdUsuario = usuario.lCdUsuario;
                        loginConfiguracoes.sDsEmail = usuario.sDsEmail;

                        // Saves the new user's id and email as login settings and sets three
                        // refresh flags in preferences before finishing with RESULT_OK.
                        Apoio.armazenaDadosConfiguracoes(this,loginConfiguracoes);
                        Apoio.gravaPrefsValorBoolean(this,"PREFS_ATUALIZA_FAVORITOS",true);
                        Apoio.gravaPrefsValorBoolean(this,"PREFS_ATUALIZA_DOE_SEU_PET",true);
                        Apoio.gravaPrefsValorBoolean(this,"PREFS_ATUALIZA_ADOCOES",true);

                        Apoio.finalizaActivity(this, RESULT_OK);
                    }
                } else {
                    DialogAlerta.show(this, oDados[0].toString(), getString(R.string.atencao), getString(R.string.ok));
                }
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());

            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == Const.REQUEST_PICK) {
                if (resultCode != RESULT_OK)
                    return;

                // The gallery result carries the chosen image's uri in data.getData().
                Apoio.abreTelaNovoRecortaImagem(this, this, data.getData());
            } else if(requestCode == UCrop.REQUEST_CROP) {
                if (resultCode == RESULT_OK) {
                    // The crop screen writes to a file; its path is decoded into the bitmap that
                    // realizarCadastro later encodes.
                    bitmapImagemPerfil = BitmapFactory.decodeFile(UCrop.getOutput(data).getPath());

                    imgPerfil.setImageBitmap(bitmapImagemPerfil);

                    // The chooser dialog stays open until a crop succeeds. After a cancel, the
                    // user can pick again. A screen rebuilt while the camera was open has none.
                    if (dlgTipoImagem != null)
                        dlgTipoImagem.dismiss();
                }
            } else if(requestCode == Const.CAMERA_CAPTURA) {
                if (resultCode == RESULT_OK)
                    Apoio.abreTelaNovoRecortaImagem(this, this, uri);
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());

            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // RESULT_CANCELED lets the caller tell a back exit from a successful sign-up, which
        // finishes with RESULT_OK.
        Apoio.finalizaActivity(this, RESULT_CANCELED);
    }
}
