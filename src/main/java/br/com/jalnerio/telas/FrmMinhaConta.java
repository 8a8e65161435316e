/*
 * Shows the signed-in user's account screen and lets them change their photo and password. On
 * start it asks TaskObtemDadosUsuario for the user whose code is stored in the session.
 * onReceiveData then fills in the name and photo and keeps the returned Usuarios, which the photo
 * and password tasks and the basic-data screen reuse. A tapped photo opens a camera/gallery
 * chooser, and either source ends in the square crop screen. The cropped file becomes PNG Base64
 * on the user and goes out with TaskAlterarFotoUsuario, after which the user is loaded again. One
 * OblevexClick built around this activity is the listener for every clickable view, and every
 * handler logs any exception and shows it as an alert instead of letting it escape.
 */
package br.com.jalnerio.telas;

import android.content.Intent;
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
import br.com.jalnerio.model.Usuarios;
import br.com.jalnerio.tasks.TaskAlterarFotoUsuario;
import br.com.jalnerio.tasks.TaskAlterarSenha;
import br.com.jalnerio.tasks.TaskObtemDadosUsuario;
import br.com.jalnerio.util.Apoio;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.regex.Pattern;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

/*
    Tela da conta do usuário logado: nome e foto, troca da foto e da senha, dados básicos e minhas adoções.
 */

public class FrmMinhaConta extends OblevexActivity implements View.OnClickListener {

    /**
     * Views of frm_minha_conta, looked up once in iniciaControles.
     */
    private Toolbar toolbar = null;
    private ImageView imgPerfil = null;
    private TextView lblAlterarFoto = null;
    private TextView lblNome = null;
    private Button cmdDadosBasicos = null;
    private Button cmdAlterarSenha = null;
    private Button cmdMinhasAdocoes = null;

    /**
     * Built anew each time the chooser opens; onActivityResult dismisses it after a successful
     * crop, so it must still refer to the dialog shown for that photo.
     */
    private AlertDialog dlgTipoImagem = null;
    /**
     * lnlCamera and lnlGaleria stay null until the chooser is first opened; onClick compares the
     * clicked view with them, and null never matches a real view.
     */
    private LinearLayout lnlCamera = null;
    private LinearLayout lnlGaleria = null;

    /**
     * Recreated on every open like the chooser; the three EditText fields below point into the
     * latest one, and onReceiveData dismisses it once the server accepts the new password.
     */
    private AlertDialog dlgAlterarSenha = null;
    private EditText txtSenhaAtual = null;
    private EditText txtNovaSenha = null;
    private EditText txtRepetirSenha = null;
    private Button cmdConfirmarSenha = null;

    // Onde a câmera grava a foto (1200)
    private Uri uri = null;

    // Usuário carregado do servidor; as tasks de senha e foto o enviam
    private Usuarios usuario = null;

    /**
     * Shared by every clickable view, including the views of both dialogs, which are wired after
     * they are inflated.
     */
    private OblevexClick oblevexClick = null;

    /**
     * The layout is set before handing over to the base class, so the views exist before any later
     * lookup by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_minha_conta);
        super.onCreate(savedInstanceState);
    }

    /**
     * Looks up the views and sets the toolbar with a back arrow; false means no side-menu icon. It
     * then points all clickable views at the shared oblevexClick.
     */
    @Override
    public void iniciaControles() throws Exception {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        imgPerfil = (ImageView) findViewById(R.id.imgPerfil);
        lblAlterarFoto = (TextView) findViewById(R.id.lblAlterarFoto);
        lblNome = (TextView) findViewById(R.id.lblNome);
        cmdDadosBasicos = (Button) findViewById(R.id.cmdDadosBasicos);
        cmdAlterarSenha = (Button) findViewById(R.id.cmdAlterarSenha);
        cmdMinhasAdocoes = (Button) findViewById(R.id.cmdMinhasAdocoes);
        Apoio.adicionaBotaoVoltarToolbar(this, toolbar, this, false, getString(R.string.menu_lateral_minha_conta));

        oblevexClick = new OblevexClick(this);

        imgPerfil.setOnClickListener(oblevexClick);
        lblAlterarFoto.setOnClickListener(oblevexClick);
        cmdDadosBasicos.setOnClickListener(oblevexClick);
        cmdAlterarSenha.setOnClickListener(oblevexClick);
        cmdMinhasAdocoes.setOnClickListener(oblevexClick);
    }

    /**
     * CD_USUARIO comes from the stored session; retornaConfigValorLongUsuario yields 0 with no
     * session or no such field, and that 0 is what the task receives. Also called again after a
     * photo upload or a basic-data change, so the screen shows the server's copy.
     */
    @Override
    public void carregaDados() throws Exception {
        new TaskObtemDadosUsuario(this, this, Apoio.retornaConfigValorLongUsuario(this, "CD_USUARIO")).execute();
    }

    /**
     * Inflates a fresh layout on every call, so lnlCamera and lnlGaleria are replaced each time.
     * The dialog is cancelable and stays open while the camera or gallery runs; code closes it
     * only after a successful crop.
     */
    private void abreDialogoTipoImagem() throws Exception {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dlg_escolha_foto_galeria, null);

        lnlCamera = (LinearLayout) layout.findViewById(R.id.lnlCamera);
        lnlGaleria = (LinearLayout) layout.findViewById(R.id.lnlGaleria);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(layout);

        dlgTipoImagem = dialog.create();
        dlgTipoImagem.setTitle(R.string.toolbar_escolha_imagem_tipo);
        dlgTipoImagem.setCancelable(true);
        dlgTipoImagem.show();

        lnlCamera.setOnClickListener(oblevexClick);
        lnlGaleria.setOnClickListener(oblevexClick);
    }

    /**
     * Deleting and recreating the fixed file means the camera writes into an empty file and an
     * older photo never reaches the crop step. Above KitKat the file is shared through a
     * FileProvider content URI whose authority is the package name plus a suffix, which must match
     * the provider declared for the app. Older versions get a plain file URI. onActivityResult
     * takes the URI from this field, not from the returned intent.
     */
    private void abreTelaCamera() throws Exception {
        File fFoto = new File(Apoio.getPathImagesSDCard(this), "fotoMinhaConta.png");

        if (fFoto.exists())
            fFoto.delete();

        fFoto.createNewFile();

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".br.com.jalnerio", fFoto);
        } else {
            uri = Uri.fromFile(fFoto);
        }

        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(it, Const.CAMERA_CAPTURA);
    }

    /**
     * The pick intent is wrapped in a chooser so the user selects the app; the picked content URI
     * comes back in data.getData() under REQUEST_PICK.
     */
    private void abreGaleria() throws Exception {
        Intent it = new Intent(Intent.ACTION_PICK);
        it.setType("image/*");
        startActivityForResult(Intent.createChooser(it, getString(R.string.selecionar_imagem)), Const.REQUEST_PICK);
    }

    /**
     * Each call inflates new fields, so text typed in an earlier dialog is not kept.
     */
    private void abreDialogoAlterarSenha() throws Exception {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dlg_alterar_senha, null);

        txtSenhaAtual = (EditText) layout.findViewById(R.id.txtSenhaAtual);
        txtNovaSenha = (EditText) layout.findViewById(R.id.txtNovaSenha);
        txtRepetirSenha = (EditText) layout.findViewById(R.id.txtRepetirSenha);
        cmdConfirmarSenha = (Button) layout.findViewById(R.id.cmdConfirmarSenha);

        // O botão fica no layout, assim o diálogo continua aberto quando a validação falha
        dlgAlterarSenha = new AlertDialog.Builder(this).setView(layout).create();
        dlgAlterarSenha.setTitle(R.string.minha_conta_alterar_senha);
        dlgAlterarSenha.show();

        cmdConfirmarSenha.setOnClickListener(oblevexClick);
    }

    /**
     * Mesmas regras de senha do cadastro: a nova senha segue a regra de Const e a repetição deve ser igual.
     */
    private boolean validaSenhas() throws Exception {
        // All three values are trimmed, so a password of only spaces counts as blank and outer
        // spaces are never part of the checked or sent password.
        String sSenhaAtual = txtSenhaAtual.getText().toString().trim();
        String sNovaSenha = txtNovaSenha.getText().toString().trim();
        String sRepetirSenha = txtRepetirSenha.getText().toString().trim();

        // Checks run in order and stop at the first failure, which gets focus and an alert. For
        // example, a filled current password and an empty new one show the blank message and focus
        // the new field, even if the repeat field is also wrong.
        if (sSenhaAtual.length() == 0) {
            Apoio.requisitarFoco(txtSenhaAtual, this);

            DialogAlerta.show(this, getString(R.string.cadastro_msg_senha_branco), getString(R.string.atencao), getString(R.string.ok));
        } else if (sNovaSenha.length() == 0) {
            Apoio.requisitarFoco(txtNovaSenha, this);

            DialogAlerta.show(this, getString(R.string.cadastro_msg_senha_branco), getString(R.string.atencao), getString(R.string.ok));
        } else if (Pattern.matches(Const.REGEX_SENHA, sNovaSenha) == false) {
            Apoio.requisitarFoco(txtNovaSenha, this);

            DialogAlerta.show(this, getString(R.string.campo_senha_valido), getString(R.string.atencao), getString(R.string.ok));
        } else if (!sNovaSenha.equals(sRepetirSenha)) {
            Apoio.requisitarFoco(txtRepetirSenha, this);

            DialogAlerta.show(this, getString(R.string.campo_confirma_senha_valido), getString(R.string.atencao), getString(R.string.ok));
        } else {
            return true;
        }

        // Reached by every failing branch.
        return false;
    }

    /**
     * Always returns true, so every item counts as handled; only the toolbar's home arrow acts,
     * and it behaves like the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        try {
            if (item.getItemId() == android.R.id.home)
                onBackPressed();
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());

            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }

        return true;
    }

    /**
     * Views are matched by reference. Basic data opens FrmMinhaContaDadosBasicos with the loaded
     * usuario in the extra, and a RESULT_OK reply triggers a reload in onActivityResult.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v == imgPerfil || v == lblAlterarFoto) {
                abreDialogoTipoImagem();
            } else if (v == lnlCamera) {
                abreTelaCamera();
            } else if (v == lnlGaleria) {
                abreGaleria();
            } else if (v == cmdDadosBasicos) {
                Intent it = new Intent(this, FrmMinhaContaDadosBasicos.class);
                it.putExtra("EXTRA_USUARIO", usuario);
                startActivityForResult(it, Const.RETORNO_TELA_ALTERAR_DADOS);
            } else if (v == cmdAlterarSenha) {
                abreDialogoAlterarSenha();
            } else if (v == cmdConfirmarSenha) {
                // The trimmed texts sent here are the same ones validaSenhas checked.
                if (validaSenhas())
                    new TaskAlterarSenha(this, this, usuario, txtSenhaAtual.getText().toString().trim(), txtNovaSenha.getText().toString().trim()).execute();
            } else if (v == cmdMinhasAdocoes) {
                startActivityForResult(new Intent(this, FrmMinhasAdocoes.class), Const.RETORNO_TELA_MINHAS_ADOCOES);
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());

            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    /**
     * One callback for all three tasks, told apart by the task class. A failure is handled first,
     * whatever task sent it, with oDados[0] as the message. A successful load stores the user that
     * the photo and password tasks later send.
     */
    @Override
    public void onReceiveData(Class cls, int iCodigo, boolean bSucesso, Object... oDados) {
        try {
            if (!bSucesso) {
                // Sem mensagem do servidor (resposta false), mostra a genérica
                String sMensagem = oDados[0].toString();
                DialogAlerta.show(this, sMensagem.length() > 0 ? sMensagem : getString(R.string.minha_conta_nao_alterado), getString(R.string.atencao), getString(R.string.ok));
            } else if (cls == TaskObtemDadosUsuario.class) {
                usuario = (Usuarios) oDados[0];

                lblNome.setText(usuario.sDsNome);

                // converteParaBitmap returns null for a null or empty Base64 string, which leaves
                // the ImageView without an image.
                imgPerfil.setImageBitmap(Apoio.converteParaBitmap(usuario.sDsFotoUsuario));
            } else if (cls == TaskAlterarSenha.class) {
                // The dialog closes only on success, so after a server refusal it stays open with
                // the typed values.
                dlgAlterarSenha.dismiss();

                DialogAlerta.show(this, getString(R.string.minha_conta_senha_alterada), getString(R.string.atencao), getString(R.string.ok));
            } else if (cls == TaskAlterarFotoUsuario.class) {
                // Recarrega o usuário, que traz a foto gravada
                carregaDados();
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());

            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    /**
     * Gallery and camera both lead to the same crop screen: the gallery passes the picked content
     * URI, the camera the URI saved in abreTelaCamera. A result other than RESULT_OK does nothing
     * and leaves the chooser open. On a successful crop the chooser closes and the cropped file is
     * decoded and stored as PNG Base64 on usuario before being sent. The new photo appears only
     * after the reload that the upload task's success triggers.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == Const.REQUEST_PICK) {
                if (resultCode == RESULT_OK)
                    Apoio.abreTelaNovoRecortaImagem(this, this, data.getData());
            } else if (requestCode == Const.CAMERA_CAPTURA) {
                if (resultCode == RESULT_OK)
                    Apoio.abreTelaNovoRecortaImagem(this, this, uri);
            } else if (requestCode == UCrop.REQUEST_CROP) {
                if (resultCode == RESULT_OK) {
                    dlgTipoImagem.dismiss();

                    usuario.sDsFotoUsuario = Apoio.converteParaBase64(BitmapFactory.decodeFile(UCrop.getOutput(data).getPath()));

                    new TaskAlterarFotoUsuario(this, this, usuario).execute();
                }
            } else if (requestCode == Const.RETORNO_TELA_ALTERAR_DADOS) {
                // Dados básicos gravados: recarrega o usuário
                if (resultCode == RESULT_OK)
                    carregaDados();
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());

            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    /**
     * Both the back key and the toolbar home arrow end here, after which finalizaActivity sets
     * RESULT_CANCELED and calls finish.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Apoio.finalizaActivity(this, RESULT_CANCELED);
    }
}
