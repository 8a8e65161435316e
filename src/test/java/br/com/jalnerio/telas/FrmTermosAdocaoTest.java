/*
 * Tests asking to adopt a pet on the test server, from FrmAdocaoDetalhes or from FrmChat, through
 * the terms screen FrmTermosAdocao. Both paths go through aceitaTermos, which reads the contract,
 * accepts it and returns the closed terms screen. Its result is then replayed to the caller to
 * check that it closes too. A second request for the same pet is refused by the server. A new user
 * with no CPF/CNPJ and the donor asking for her own pet are both refused before any terms screen
 * opens.
 */
package br.com.jalnerio.telas;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.CheckBox;

import br.com.jalnerio.R;
import br.com.jalnerio.TesteApp;
import br.com.jalnerio.model.Usuarios;
import br.com.jalnerio.model.UsuariosEquipamentos;
import br.com.jalnerio.tasks.TaskCadastrarUsuario;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static br.com.jalnerio.telas.FrmChatTest.detalhes;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Asking to adopt a pet (FrmAdocaoDetalhes or FrmChat, then FrmTermosAdocao) against the server stand-in:
 * the seeded adopter 2 has her CPF filled in; the donor 1 owns Rex (1) and Mia (2).
 */
public class FrmTermosAdocaoTest extends TesteApp {

	// The screen a caller started for its result, once its tasks have run.
	private static ShadowActivity.IntentForResult iniciada(Activity origem) {
		// peek leaves the start queued and get then removes it, so each call takes exactly one
		// start from the queue.
		espera(() -> shadowOf(origem).peekNextStartedActivityForResult() != null);
		return shadowOf(origem).getNextStartedActivityForResult();
	}

	// Reads the contract, accepts it and concludes; the request is recorded and the terms close with OK.
	private static FrmTermosAdocao aceitaTermos(ShadowActivity.IntentForResult termos) {
		assertEquals(FrmTermosAdocao.class.getName(), termos.intent.getComponent().getClassName());
		// The request code is pinned because the caller's result handler uses it to recognise the
		// terms' answer.
		assertEquals(1009, termos.requestCode);
		FrmTermosAdocao tela = abre(FrmTermosAdocao.class, termos.intent);
		WebView contrato = tela.findViewById(R.id.wbvTermosAdocao);
		// The contract arrives through loadDataWithBaseURL once its task ends; it must name the
		// logged adopter.
		espera(() -> shadowOf(contrato).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(contrato).getLastLoadDataWithBaseURL().data.contains("Adotante: Maria Adotante"));
		// Concluir stays disabled until the checkbox is ticked.
		assertFalse(tela.findViewById(R.id.cmdConcluir).isEnabled());

		((CheckBox) tela.findViewById(R.id.chkTermos)).setChecked(true);
		clica(tela.findViewById(R.id.cmdConcluir));
		espera(() -> tela.getString(R.string.msg_solicitacao_sucesso).equals(mensagem()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// OK on the success message closes the terms with RESULT_OK, which is what closes the
		// caller.
		assertTrue(tela.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
		return tela;
	}

	@Test
	public void pedidoPeloDetalheChegaAosTermosEFicaRegistrado() {
		loga(2);
		FrmAdocaoDetalhes detalhes = detalhes(1);
		clica(detalhes.findViewById(R.id.cmdAdotar));
		ShadowActivity.IntentForResult termos = iniciada(detalhes);
		FrmTermosAdocao tela = aceitaTermos(termos);
		// Only the result code matters here: the details screen closes on OK with no data.
		shadowOf(detalhes).receiveResult(termos.intent, shadowOf(tela).getResultCode(), null);
		assertTrue(detalhes.isFinishing());

		// The server keeps the request: a second one is refused with its message.
		FrmAdocaoDetalhes outra = detalhes(1);
		clica(outra.findViewById(R.id.cmdAdotar));
		// The refusal comes from the server, so it is awaited rather than asserted.
		espera(() -> "Você já solicitou a adoção deste pet!".equals(mensagem()));
	}

	@Test
	public void pedidoPeloChatFechaOChat() {
		loga(2);
		FrmAdocaoDetalhes detalhes = detalhes(2);
		clica(detalhes.findViewById(R.id.cmdChat));
		FrmChat chat = (FrmChat) proxima(detalhes);
		// Removes the chat's start from the details screen's queue; the test drives only the chat
		// from here on.
		shadowOf(detalhes).getNextStartedActivityForResult();
		clica(chat.findViewById(R.id.cmdAdotar));
		ShadowActivity.IntentForResult termos = iniciada(chat);
		FrmTermosAdocao tela = aceitaTermos(termos);
		shadowOf(chat).receiveResult(termos.intent, shadowOf(tela).getResultCode(), null);
		assertTrue(chat.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chat).getResultCode());
	}

	@Test
	public void cpfVazioEAnuncioProprioRecusados() {
		// A user just signed up has no CPF/CNPJ: asked after the login the adopt button called for, she is refused.
		Usuarios novo = new Usuarios();
		novo.sDsNome = "Joana Nova";
		novo.sDsEmail = "joana@portalpets.example";
		novo.sDsSenha = "123456";
		Usuarios[] cadastrado = new Usuarios[1];
		FrmAdocaoDetalhes detalhes = detalhes(1);
		// The callback's first object is the registered user with its new code, which the login
		// below uses.
		new TaskCadastrarUsuario(detalhes, (c, i, b, o) -> cadastrado[0] = (Usuarios) o[0], novo, new UsuariosEquipamentos()).execute();
		espera(() -> cadastrado[0] != null);

		clica(detalhes.findViewById(R.id.cmdAdotar));
		ShadowActivity.IntentForResult login = shadowOf(detalhes).getNextStartedActivityForResult();
		assertEquals(FrmLogin.class.getName(), login.intent.getComponent().getClassName());
		// The login is simulated: loga with the new code, then an OK result replayed as if
		// FrmLogin had answered.
		loga(cadastrado[0].lCdUsuario);
		shadowOf(detalhes).receiveResult(login.intent, Activity.RESULT_OK, null);
		espera(() -> detalhes.getString(R.string.msg_preencher_dados_adotar).equals(mensagem()));
		// The refusal is only a message; no terms screen is started.
		assertNull(shadowOf(detalhes).getNextStartedActivityForResult());

		// The donor can't ask for her own pet.
		loga(1);
		// User 1 owns ad 1, so this refusal needs no server and is asserted at once.
		FrmAdocaoDetalhes proprio = detalhes(1);
		clica(proprio.findViewById(R.id.cmdAdotar));
		assertEquals(proprio.getString(R.string.erro_proprio_anuncio), mensagem());
	}
}
