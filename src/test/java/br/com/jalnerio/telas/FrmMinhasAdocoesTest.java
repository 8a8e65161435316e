/*
 * Tests the adoptions list FrmMinhasAdocoes as user 2 once she has a request for ad 1: withdrawing
 * with a chosen reason, the checks that a reason and the text for "Outros" are required, and a
 * pull-to-refresh with no server. The setup records the request through the app's own
 * TaskEnviarAdocaoSolicitacao, then opens the list from the intent the account screen starts. Rows
 * are reached through FrmChatTest.linha, which binds a row by hand. confirma presses a dialog's
 * positive button and idles the main looper so its callbacks run before the next check.
 */
package br.com.jalnerio.telas;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.jalnerio.R;
import br.com.jalnerio.TesteApp;
import br.com.jalnerio.model.AdocaoSolicitacao;
import br.com.jalnerio.tasks.TaskEnviarAdocaoSolicitacao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static br.com.jalnerio.telas.FrmChatTest.linha;
import static br.com.jalnerio.telas.FrmChatTest.linhas;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The seeded adopter 2 ("Maria Adotante") has asked to adopt Rex (1); she finds it in her adoptions, reached
 * from her account, and withdraws with a reason.
 */
public class FrmMinhasAdocoesTest extends TesteApp {

	/**
	 * The list screen under test, opened anew before every test.
	 */
	private FrmMinhasAdocoes tela;

	@Before
	public void abrePelaMinhaConta() {
		loga(2);
		FrmMinhaConta conta = Robolectric.buildActivity(FrmMinhaConta.class).setup().get();
		// The request names ad 1 and user 2 with its contract flag set, sent before the list opens
		// so it is already on the server.
		AdocaoSolicitacao pedido = new AdocaoSolicitacao();
		pedido.lCdAnuncio = 1;
		pedido.lCdUsuarioAdotou = 2;
		pedido.iFlContratoLidoAceito = 1;
		boolean[] bEnviado = new boolean[1];
		new TaskEnviarAdocaoSolicitacao(conta, (c, i, b, o) -> bEnviado[0] = b, pedido).execute();
		// bEnviado takes the callback's flag b; the list is opened only after it turns true, or
		// the request might not be listed yet.
		espera(() -> bEnviado[0]);

		clica(conta.findViewById(R.id.cmdMinhasAdocoes));
		ShadowActivity.IntentForResult adocoes = shadowOf(conta).getNextStartedActivityForResult();
		// Opened from the very intent FrmMinhaConta started, so it sees what the account passes.
		tela = abre(FrmMinhasAdocoes.class, adocoes.intent);
		// A list of exactly one name proves the request just sent is the only one listed.
		espera(() -> linhas(tela, R.id.rcvMinhasAdocoes, R.id.lblNomePet).equals(Arrays.asList("Rex")));
	}

	@Test
	public void desisteComMotivo() {
		Dialog motivos = abreMotivos();
		escolhe(motivos, 1);
		confirma(motivos);
		// Checked with mostrada rather than mensagem, because the success message is no longer the
		// latest dialog.
		espera(() -> mostrada(tela.getString(R.string.msg_solicitacao_desistencia)));
		// That request was the only one, so after withdrawing the list empties and the empty-state
		// view appears.
		espera(() -> tela.findViewById(R.id.lnlListaVazia).getVisibility() == View.VISIBLE);
		assertTrue(linhas(tela, R.id.rcvMinhasAdocoes, R.id.lblNomePet).isEmpty());
	}

	@Test
	public void motivoEOutrosObrigatorios() {
		Dialog motivos = abreMotivos();

		// No reason chosen: the message's OK brings the same reasons back.
		confirma(motivos);
		// With no reason chosen, confirming shows a message and nothing is sent.
		assertEquals(tela.getString(R.string.msg_desistencia_nao_selecionada), mensagem());
		confirma(ShadowDialog.getLatestDialog());
		// The message's OK reopens the reasons dialog, which is still the same object as motivos.
		assertTrue(motivos.isShowing());

		// "Outros" asks which.
		escolhe(motivos, 4);
		// Choosing row 4 reveals the input that asks which reason.
		assertEquals(View.VISIBLE, motivos.findViewById(R.id.inputOutros).getVisibility());
		confirma(motivos);
		assertEquals(tela.getString(R.string.campo_qual_obrigatorio), mensagem());
		// Dismisses the "which" message so the reasons dialog is on top again for the text below.
		confirma(ShadowDialog.getLatestDialog());

		((EditText) motivos.findViewById(R.id.txtOutros)).setText("Mudança de cidade");
		confirma(motivos);
		espera(() -> mostrada(tela.getString(R.string.msg_solicitacao_desistencia)));
	}

	@Test
	public void puxarSemServidorParaDeGirar() throws Exception {
		SwipeRefreshLayout swipe = tela.findViewById(R.id.swipeRefresh);
		// semServidor runs the block with the server unreachable; the retry button appearing and
		// the spinner stopping show that a failed reload still ends the refresh.
		semServidor(() -> {
			// As the swipe does: the spinner turns, then the list reloads.
			swipe.setRefreshing(true);
			tela.onRefresh();
			espera(() -> tela.findViewById(R.id.cmdTentarNovamente) != null && !swipe.isRefreshing());
		});
	}

	private Dialog abreMotivos() {
		// Row 0 is the only request; its lnlDesistir opens the reasons dialog, which is then the
		// latest dialog.
		clica(linha(tela.findViewById(R.id.rcvMinhasAdocoes), 0).findViewById(R.id.lnlDesistir));
		return ShadowDialog.getLatestDialog();
	}

	private static void escolhe(Dialog motivos, int iPosicao) {
		// Positions count rows of the reasons list as its adapter binds them.
		clica(linha(motivos.findViewById(R.id.rcvMotivoDesistencia), iPosicao).findViewById(R.id.lnlItem));
	}

	// The success message stays open under the progress of the reload that follows it.
	private static boolean mostrada(String sMensagem) {
		// Every shown dialog is scanned, not only the latest, because the reload's progress dialog
		// opens on top of the success message.
		for (Dialog dialogo : ShadowDialog.getShownDialogs()) {
			TextView mensagem = dialogo.findViewById(android.R.id.message);
			if (dialogo.isShowing() && mensagem != null && mensagem.getText().toString().equals(sMensagem))
				return true;
		}
		return false;
	}

	private static void confirma(Dialog dialogo) {
		((AlertDialog) dialogo).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the click's posted work, such as opening the next dialog, run before the
		// caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
