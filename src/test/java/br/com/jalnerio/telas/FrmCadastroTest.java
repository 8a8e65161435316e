/*
 * Runs sign-up end to end: FrmLogin starts FrmCadastro for a result, the profile picture comes
 * from the camera and is cropped with UCrop, and the form goes to the in-process server. The first
 * test hands each result back by hand with devolve, in reverse order of opening, then reads the
 * saved user from the server. The second breaks one field rule at a time, checks each message, and
 * finally tries an e-mail the server already holds.
 */
package br.com.jalnerio.telas;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import br.com.jalnerio.R;
import br.com.jalnerio.TesteApp;
import br.com.jalnerio.constant.Const;
import br.com.jalnerio.model.Usuarios;
import br.com.jalnerio.util.Apoio;

import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;

import static br.com.jalnerio.telas.FrmLoginTest.contexto;
import static br.com.jalnerio.telas.FrmLoginTest.dadosServidor;
import static br.com.jalnerio.telas.FrmLoginTest.devolve;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 17 against the server stand-in: sign-up from FrmLogin with a photo from the camera, cropped, and
 * the rules of its fields.
 */
public class FrmCadastroTest extends TesteApp {

	@Test
	public void cadastraComFotoDaCamera() throws Exception {
		FrmLogin login = abre(FrmLogin.class, null);
		clica(login.findViewById(R.id.cmdCriarConta));
		ShadowActivity.IntentForResult pedidoCadastro = shadowOf(login).getNextStartedActivityForResult();
		// 1008 is the request code the login screen uses for sign-up.
		assertEquals(1008, pedidoCadastro.requestCode);
		// The controller is kept so the screen can be rebuilt later.
		ActivityController<FrmCadastro> controle = Robolectric.buildActivity(FrmCadastro.class, pedidoCadastro.intent).setup();
		FrmCadastro cadastro = controle.get();

		// The camera writes a 30x50 picture where it was asked to, while the screen is rebuilt (a
		// rotation); the crop makes it square.
		clica(cadastro.findViewById(R.id.imgPerfil));
		clica(ShadowDialog.getLatestDialog().findViewById(R.id.lnlCamera));
		ShadowActivity.IntentForResult camera = shadowOf(cadastro).getNextStartedActivityForResult();
		// 1200 is the camera request code.
		assertEquals(1200, camera.requestCode);
		// The test writes the picture at the EXTRA_OUTPUT URI, as a camera app would.
		Uri uriFoto = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream saida = cadastro.getContentResolver().openOutputStream(uriFoto)) {
			Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, saida);
		}
		// The result reaches the rebuilt screen, so the pending picture's URI must survive the
		// recreation.
		cadastro = controle.recreate().get();
		shadowOf(cadastro).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult recorte = shadowOf(cadastro).getNextStartedActivityForResult();
		// The crop screen is created and its result handed straight back to sign-up.
		devolve(cadastro, recorte, Robolectric.buildActivity(UCropActivity.class, recorte.intent).create().get());

		// No error is shown over the cropped picture: the last dialog is still the chooser, with no message.
		assertEquals("", mensagem());
		preenche(cadastro, "Ana Lúcia", "ana@portalpets.example", "abcdefg1", "abcdefg1");
		// Sign-up completes asynchronously, so finishing is awaited.
		espera(cadastro::isFinishing);
		devolve(login, pedidoCadastro, cadastro);
		// Once sign-up succeeds, login passes RESULT_OK on and finishes too.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());

		// The user code stored locally after sign-up selects the server's record.
		Usuarios usuario = dadosServidor(login, Apoio.retornaConfigValorLongUsuario(contexto(), Const.CD_USUARIO));
		assertEquals("Ana Lúcia", usuario.sDsNome);
		Bitmap foto = Apoio.converteParaBitmap(usuario.sDsFotoUsuario);
		assertEquals(30, foto.getWidth());
		// The 30x50 picture comes back 30x30: the crop squared it to the shorter side.
		assertEquals(30, foto.getHeight());
	}

	@Test
	public void regrasDosCampos() {
		FrmCadastro cadastro = abre(FrmCadastro.class, null);
		// Each row is name, e-mail, password, confirmation and expected message; every row breaks
		// one rule, such as a digit in the name, an uppercase-only password or a different
		// confirmation.
		String[][] casos = {
				{"", "ana@portalpets.example", "abcdefg1", "abcdefg1", cadastro.getString(R.string.cadastro_msg_nome_branco)},
				{"Ana2", "ana@portalpets.example", "abcdefg1", "abcdefg1", cadastro.getString(R.string.campo_nome_valido)},
				{"Ana", "ana@portalpets", "abcdefg1", "abcdefg1", cadastro.getString(R.string.campo_email_valido)},
				{"Ana", "ana@portalpets.example", "ABCDEFG1", "ABCDEFG1", cadastro.getString(R.string.campo_senha_valido)},
				{"Ana", "ana@portalpets.example", "abcdefg1", "", cadastro.getString(R.string.cadastro_msg_senha_branco)},
				{"Ana", "ana@portalpets.example", "abcdefg1", "abcdefg2", cadastro.getString(R.string.campo_confirma_senha_valido)},
		};
		for (String[] caso : casos) {
			// The fields are overwritten each time, so every case starts from the same screen.
			preenche(cadastro, caso[0], caso[1], caso[2], caso[3]);
			assertEquals(caso[4], mensagem());
		}

		// An e-mail already in use is refused by the server, with its message.
		preenche(cadastro, "Ana", "adotante@portalpets.example", "abcdefg1", "abcdefg1");
		// The server's refusal arrives asynchronously.
		espera(() -> "E-mail já cadastrado!".equals(mensagem()));
		assertFalse(cadastro.isFinishing());
		// No session is stored after the refusal.
		assertFalse(Apoio.verificaUsuarioLogado(contexto()));
	}

	/**
	 * Fills the four fields and clicks sign-up; validation, and then the server call, follow that
	 * click.
	 */
	private static void preenche(FrmCadastro cadastro, String sNome, String sEmail, String sSenha, String sConfirma) {
		((EditText) cadastro.findViewById(R.id.txtNomeCompleto)).setText(sNome);
		((EditText) cadastro.findViewById(R.id.txtEmail)).setText(sEmail);
		((EditText) cadastro.findViewById(R.id.txtSenha)).setText(sSenha);
		((EditText) cadastro.findViewById(R.id.txtConfirmaSenha)).setText(sConfirma);
		clica(cadastro.findViewById(R.id.cmdCadastrar));
	}
}
