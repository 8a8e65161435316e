/*
 * Tests the account screen FrmMinhaConta as user 2: loading the name and photo, changing the
 * password in a dialog, changing the photo through the gallery and the uCrop screen, and opening
 * the personal data and adoptions screens. Each test starts from the screen built in inicia once
 * its name label shows the loaded user. Server-side effects are checked by reading the user back
 * with dadosServidor, which runs the app's own TaskObtemDadosUsuario on the test thread. Answers
 * from child screens are replayed by hand with receiveResult, in the order Android would deliver
 * them.
 */
package br.com.jalnerio.telas;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.jalnerio.R;
import br.com.jalnerio.TesteApp;
import br.com.jalnerio.model.LoginConfiguracoes;
import br.com.jalnerio.model.Usuarios;
import br.com.jalnerio.tasks.TaskObtemDadosUsuario;
import br.com.jalnerio.util.Apoio;

import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import servidor.ServidorStandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * FrmMinhaConta's jobs against the server stand-in, logged in as its seeded adopter 2 ("Maria Adotante",
 * password 123456).
 */
public class FrmMinhaContaTest extends TesteApp {

	/**
	 * The screen under test, rebuilt before every test; every helper below reads from it or clicks
	 * on it.
	 */
	private FrmMinhaConta tela;

	@Before
	public void inicia() {
		// The login runs before the build so the screen is set up with user 2 already logged.
		loga(2);
		tela = Robolectric.buildActivity(FrmMinhaConta.class).setup().get();
		// The name arrives after setup() returns, so the wait sits here once instead of in every
		// test.
		espera(() -> texto(tela, R.id.lblNome).equals("Maria Adotante"));
	}

	@Test
	public void carregaNomeEFoto() {
		assertEquals("Maria Adotante", texto(tela, R.id.lblNome));
		// A non-null drawable only proves some picture was set on the profile image, not which
		// one.
		assertNotNull(((ImageView) tela.findViewById(R.id.imgPerfil)).getDrawable());
	}

	@Test
	public void alteraSenha() {
		clica(tela.findViewById(R.id.cmdAlterarSenha));
		// The same dialog object serves every attempt below, so a refused attempt must leave it
		// open for the next one.
		Dialog dialogo = ShadowDialog.getLatestDialog();

		// The rule and the repeat are checked on the screen; a wrong current password by the server.
		confirmaSenha(dialogo, "123456", "curta1", "curta1");
		// Refused by the screen's own rule: the message is asserted at once, with no wait, because
		// nothing goes to the server.
		assertEquals(tela.getString(R.string.campo_senha_valido), mensagem());
		confirmaSenha(dialogo, "123456", "novasenha1", "novasenha2");
		assertEquals(tela.getString(R.string.campo_confirma_senha_valido), mensagem());
		confirmaSenha(dialogo, "errada1", "novasenha1", "novasenha1");
		// Only the server can reject the current password, so this answer comes later and needs
		// espera; the dialog stays open for another try.
		espera(() -> "Senha atual incorreta!".equals(mensagem()));
		assertTrue(dialogo.isShowing());

		// Same dialog, now with the right current password; the success message and the closing
		// both follow the server's answer.
		confirmaSenha(dialogo, "123456", "novasenha1", "novasenha1");
		espera(() -> tela.getString(R.string.minha_conta_senha_alterada).equals(mensagem()));
		assertFalse(dialogo.isShowing());
	}

	@Test
	public void alteraFoto() throws Exception {
		// The stored photo before the change, so the wait below ends on any new value.
		String sFotoAntes = dadosServidor().sDsFotoUsuario;

		// The gallery hands a 40x20 picture; the crop makes it square and the photo goes to the server.
		clica(tela.findViewById(R.id.imgPerfil));
		clica(ShadowDialog.getLatestDialog().findViewById(R.id.lnlGaleria));
		// The request code is pinned because receiveResult replays it to the screen's result
		// handler, which must recognise it as the gallery's answer.
		ShadowActivity.IntentForResult galeria = shadowOf(tela).getNextStartedActivityForResult();
		assertEquals(9162, galeria.requestCode);
		File fFoto = new File(tela.getCacheDir(), "escolhida.png");
		try (FileOutputStream saida = new FileOutputStream(fFoto)) {
			// A 40x20 picture is not square on purpose: the square check at the end can only pass
			// if the crop ran.
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, saida);
		}
		// Uri.fromFile gives a file: URI for the picture just written to the cache.
		shadowOf(tela).receiveResult(galeria.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(fFoto)));

		ShadowActivity.IntentForResult recorte = shadowOf(tela).getNextStartedActivityForResult();
		// Only create() runs on the crop screen; its result code and intent are read from its
		// shadow and handed back as if it had finished.
		UCropActivity telaRecorte = Robolectric.buildActivity(UCropActivity.class, recorte.intent).create().get();
		shadowOf(tela).receiveResult(recorte.intent, shadowOf(telaRecorte).getResultCode(), shadowOf(telaRecorte).getResultIntent());
		// The upload finishes later, so the server is read again through dadosServidor until the
		// stored string changes.
		espera(() -> !dadosServidor().sDsFotoUsuario.equals(sFotoAntes));

		Bitmap foto = Apoio.converteParaBitmap(dadosServidor().sDsFotoUsuario);
		// The source was 40x20, so equal width and height show the stored photo went through the
		// crop.
		assertEquals(foto.getWidth(), foto.getHeight());
	}

	@Test
	public void abreDadosBasicosEMinhasAdocoes() {
		// The personal data screen gets the loaded user; its save brings the account back reloaded.
		clica(tela.findViewById(R.id.cmdDadosBasicos));
		ShadowActivity.IntentForResult dados = shadowOf(tela).getNextStartedActivityForResult();
		assertEquals(1004, dados.requestCode);
		// The child is built from the very intent the account screen sent, so it receives the user
		// as the account passed it.
		FrmMinhaContaDadosBasicos telaDados = Robolectric.buildActivity(FrmMinhaContaDadosBasicos.class, dados.intent).setup().get();
		assertEquals("Maria Adotante", texto(telaDados, R.id.txtNomeCompleto));
		((EditText) telaDados.findViewById(R.id.txtNomeCompleto)).setText("Maria Souza");
		clica(telaDados.findViewById(R.id.cmdAlterar));
		// The child finishes only after its save, so its result code and data are final when read
		// below.
		espera(telaDados::isFinishing);
		// Replaying the child's answer makes the account screen reload; the new name on its label
		// proves it did.
		shadowOf(tela).receiveResult(dados.intent, shadowOf(telaDados).getResultCode(), shadowOf(telaDados).getResultIntent());
		espera(() -> texto(tela, R.id.lblNome).equals("Maria Souza"));

		clica(tela.findViewById(R.id.cmdMinhasAdocoes));
		ShadowActivity.IntentForResult adocoes = shadowOf(tela).getNextStartedActivityForResult();
		assertEquals(FrmMinhasAdocoes.class.getName(), adocoes.intent.getComponent().getClassName());
		assertEquals(1015, adocoes.requestCode);
	}

	/**
	 * Fills the three fields of the password dialog and presses its confirm button; callers judge
	 * the outcome by mensagem() or by whether the dialog is still showing.
	 */
	private void confirmaSenha(Dialog dialogo, String sAtual, String sNova, String sRepetir) {
		((EditText) dialogo.findViewById(R.id.txtSenhaAtual)).setText(sAtual);
		((EditText) dialogo.findViewById(R.id.txtNovaSenha)).setText(sNova);
		((EditText) dialogo.findViewById(R.id.txtRepetirSenha)).setText(sRepetir);
		clica(dialogo.findViewById(R.id.cmdConfirmarSenha));
	}

	// The user as the server keeps it now, read with the app's own task.
	private Usuarios dadosServidor() {
		// One-element array so the lambda can store the answer.
		Usuarios[] lido = new Usuarios[1];
		// executeOnExecutor(Runnable::run) runs the background work on this thread; the callback
		// stores the first object of o.
		new TaskObtemDadosUsuario(tela, (c, i, b, o) -> lido[0] = (Usuarios) o[0], 2).executeOnExecutor(Runnable::run);
		// AsyncTask posts its result to the main looper, so idling it is what fills lido[0] before
		// the return; lido[0] stays null if the callback never runs.
		shadowOf(Looper.getMainLooper()).idle();
		return lido[0];
	}

}
