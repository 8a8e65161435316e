/*
 * Tests the login screens against the test server. FrmLogin opens FrmLoginDados for e-mail and
 * password, the Facebook path uses a LoginManager whose user the test sets, and the
 * forgotten-password dialog asks the server for a new password. Each screen started for a result
 * is opened with the intent its caller made, and devolve hands the result back. That unwinds the
 * chain FrmPrincipal, FrmLogin, FrmLoginDados in reverse order. Logged state is read from the
 * app's stored user code, and dadosServidor reads the stored user through the app's own task. The
 * @After reset keeps a Facebook identity from reaching the next test.
 */
package br.com.jalnerio.telas;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import br.com.jalnerio.R;
import br.com.jalnerio.TesteApp;
import br.com.jalnerio.constant.Const;
import br.com.jalnerio.model.Usuarios;
import br.com.jalnerio.tasks.TaskObtemDadosUsuario;
import br.com.jalnerio.util.Apoio;

import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 14 to 16 against the server stand-in: e-mail login from the side menu of FrmPrincipal, Facebook
 * login (new and known user) and password recovery.
 */
public class FrmLoginTest extends TesteApp {

	@After
	public void semFacebook() {
		// Clears the identity that entraPeloFacebook sets, because the other tests expect none.
		LoginManager.setUsuario(null, null, null);
	}

	@Test
	public void entraPorEmailEAbreMinhaConta() {
		// Logged out, "Minha conta" of the side menu asks for the login first.
		FrmPrincipal principal = abre(FrmPrincipal.class, null);
		// findViewWithTag compares with equals, so the item's tag must be the Integer 3, not the
		// String "3".
		clica(principal.findViewById(R.id.rcvMenu).findViewWithTag(3));
		ShadowActivity.IntentForResult pedidoLogin = shadowOf(principal).getNextStartedActivityForResult();
		// Each request code is checked so that a result is tied to the right request: 1006 here,
		// 1010 for the data screen, and 1005 for the account.
		assertEquals(1006, pedidoLogin.requestCode);
		FrmLogin login = abre(FrmLogin.class, pedidoLogin.intent);

		clica(login.findViewById(R.id.cmdEntrar));
		ShadowActivity.IntentForResult pedidoDados = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(1010, pedidoDados.requestCode);
		FrmLoginDados dados = abre(FrmLoginDados.class, pedidoDados.intent);
		entra(dados, "adotante@portalpets.example", "123456");
		espera(dados::isFinishing);
		// Results go back innermost first: FrmLoginDados to FrmLogin, which then finishes, and
		// then FrmLogin to FrmPrincipal.
		devolve(login, pedidoDados, dados);
		assertTrue(login.isFinishing());
		devolve(principal, pedidoLogin, login);

		// The login's return opens the account of the logged user.
		assertEquals(2, Apoio.retornaConfigValorLongUsuario(contexto(), Const.CD_USUARIO));
		ShadowActivity.IntentForResult pedidoConta = shadowOf(principal).getNextStartedActivityForResult();
		assertEquals(1005, pedidoConta.requestCode);
		FrmMinhaConta conta = abre(FrmMinhaConta.class, pedidoConta.intent);
		espera(() -> texto(conta, R.id.lblNome).equals("Maria Adotante"));
	}

	@Test
	public void loginRecusado() {
		FrmLoginDados dados = telaDados();

		// This e-mail has no dot in its domain, so it is refused before any request and the
		// message can be read without waiting. The blank password below is refused the same way.
		entra(dados, "adotante@portalpets", "123456");
		assertEquals(dados.getString(R.string.cadastro_msg_email_invalido), mensagem());
		entra(dados, "adotante@portalpets.example", "   ");
		assertEquals(dados.getString(R.string.cadastro_msg_senha_branco), mensagem());
		entra(dados, "adotante@portalpets.example", "errada");
		// Only the wrong password reaches the server, so only this message is waited for.
		espera(() -> "Senha incorreta!".equals(mensagem()));

		assertFalse(dados.isFinishing());
		// After the three refusals the screen is still open and nobody is logged in.
		assertFalse(Apoio.verificaUsuarioLogado(contexto()));
	}

	@Test
	public void entraPeloFacebook() {
		// With no Facebook identity the login is cancelled and the screen stays.
		FrmLogin login = abre(FrmLogin.class, null);
		clica(login.findViewById(R.id.lnlFacebook));
		// With no identity set, clicking Facebook does not finish the screen.
		assertFalse(login.isFinishing());

		// A new Facebook user is signed up (the server answers 2) with the profile picture.
		LoginManager.setUsuario("fb-770", "Joao Face", "joao@face.example");
		clica(login.findViewById(R.id.lnlFacebook));
		espera(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		long lCdUsuario = Apoio.retornaConfigValorLongUsuario(contexto(), Const.CD_USUARIO);
		// Reads what the server stored rather than what the app kept locally.
		Usuarios usuario = dadosServidor(login, lCdUsuario);
		assertEquals("Joao Face", usuario.sDsNome);
		assertEquals("fb-770", usuario.sDsChaveFace);
		// The photo field decodes to a bitmap, which shows the profile picture was sent.
		assertNotNull(Apoio.converteParaBitmap(usuario.sDsFotoUsuario));

		// Known now, the same user logs in again (the server answers 1) with the same code.
		Apoio.realizaLogout(contexto());
		FrmLogin login2 = abre(FrmLogin.class, null);
		clica(login2.findViewById(R.id.lnlFacebook));
		espera(login2::isFinishing);
		// The same code shows the known user was matched, not signed up a second time.
		assertEquals(lCdUsuario, Apoio.retornaConfigValorLongUsuario(contexto(), Const.CD_USUARIO));
	}

	@Test
	public void recuperaSenha() {
		FrmLoginDados dados = telaDados();
		clica(dados.findViewById(R.id.lblEsqueciSenha));
		// This dialog is kept so the test can check that it shows again after the warning.
		Dialog dialogo = ShadowDialog.getLatestDialog();

		// The warning's OK brings the recovery dialog back; the server's refusal is shown.
		pedeSenha(dialogo, "");
		assertEquals(dados.getString(R.string.msg_digitar_email_recuperar_senha), mensagem());
		// button1 is the warning dialog's positive button.
		clica(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
		assertTrue(dialogo.isShowing());
		pedeSenha(dialogo, "ninguem@portalpets.example");
		espera(() -> "E-mail não cadastrado!".equals(mensagem()));

		// A new password goes to the e-mail: the old one no longer logs in.
		clica(dados.findViewById(R.id.lblEsqueciSenha));
		pedeSenha(ShadowDialog.getLatestDialog(), "adotante@portalpets.example");
		// This message comes once the server has changed the password.
		espera(() -> dados.getString(R.string.senha_alterada).equals(mensagem()));
		entra(dados, "adotante@portalpets.example", "123456");
		// The old password is now refused by the server.
		espera(() -> "Senha incorreta!".equals(mensagem()));
	}

	// FrmLoginDados as FrmLogin opens it.
	private static FrmLoginDados telaDados() {
		FrmLogin login = abre(FrmLogin.class, null);
		clica(login.findViewById(R.id.cmdEntrar));
		return (FrmLoginDados) proxima(login);
	}

	private static void entra(FrmLoginDados dados, String sEmail, String sSenha) {
		((EditText) dados.findViewById(R.id.txtEmail)).setText(sEmail);
		((EditText) dados.findViewById(R.id.txtSenha)).setText(sSenha);
		clica(dados.findViewById(R.id.cmdEntrar));
	}

	private static void pedeSenha(Dialog dialogo, String sEmail) {
		((EditText) dialogo.findViewById(R.id.txtEmailEsqueciSenha)).setText(sEmail);
		clica(dialogo.findViewById(android.R.id.button1));
	}

	static Context contexto() {
		return RuntimeEnvironment.getApplication();
	}

	// Hands the result of a screen back to the one that started it for that result.
	static void devolve(Activity origem, ShadowActivity.IntentForResult pedido, Activity tela) {
		// Passes on whatever code and intent the screen set, null included, so cancelled or empty
		// results reach the caller too.
		shadowOf(origem).receiveResult(pedido.intent, shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());
	}

	// The user as the server keeps it now, read with the app's own task.
	static Usuarios dadosServidor(Activity tela, long lCdUsuario) {
		// A one-element array lets the lambda store the user, because a local variable captured by
		// a lambda must be effectively final.
		Usuarios[] lido = new Usuarios[1];
		// Using Runnable::run as the executor runs the background work on this thread. The
		// listener's last argument holds the user at index 0.
		new TaskObtemDadosUsuario(tela, (c, i, b, o) -> lido[0] = (Usuarios) o[0], lCdUsuario).executeOnExecutor(Runnable::run);
		// Idling the main looper delivers the task's result, so lido[0] is set before returning;
		// if no result arrives, null is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return lido[0];
	}
}
