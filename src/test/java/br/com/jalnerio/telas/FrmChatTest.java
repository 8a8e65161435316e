/*
 * Drives one chat about pet 1 from start to end through the app's screens. An adopter writes from
 * the pet's details, the donor reaches that conversation through FrmListaChat and answers, and the
 * adopter reads both messages after coming in from FrmListaChatGeral. The helpers open screens as
 * the app does: detalhes builds the same intent extras, and linhas reads one text per row after
 * linha forces a tall layout. Each step waits on the rows that are shown, and every screen is
 * opened again after loga, because each step runs as another user. The other tests cover the adopt
 * button, the login that comes before a chat, and a blank message.
 */
package br.com.jalnerio.telas;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.jalnerio.R;
import br.com.jalnerio.TesteApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat about a pet (FrmChat) and the two conversation lists (FrmListaChat, FrmListaChatGeral), between
 * the seeded adopter 2 ("Maria Adotante") and the donor 1 ("ONG Amigos dos Animais") of Rex (1).
 */
public class FrmChatTest extends TesteApp {

	// The pet's details as FrgAdocao opens them, loaded for whoever is logged in.
	static FrmAdocaoDetalhes detalhes(long lCdAnuncio) {
		// The distance extra is fixed text; only the code in CD_ANUNCIO chooses the pet.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrmAdocaoDetalhes.class)
				.putExtra("CD_ANUNCIO", lCdAnuncio).putExtra("EXTRA_VALOR_DISTANCIA", "3 km");
		FrmAdocaoDetalhes tela = abre(FrmAdocaoDetalhes.class, intent);
		// The details load asynchronously, so an empty pet name means they have not arrived yet.
		// Returning earlier would let the next click land on a screen that is not filled.
		espera(() -> !texto(tela, R.id.lblNomePet).isEmpty());
		return tela;
	}

	// The texts of one view in each row a list shows.
	static List<String> linhas(Activity a, int iLista, int iCampo) {
		RecyclerView rcv = a.findViewById(iLista);
		List<String> lista = new ArrayList<>();
		// The loop stops at the first position with no child. Because linha lays the list out
		// again on every call, rows that loaded in the meantime are counted too. Example: with two
		// rows, positions 0 and 1 are read and position 2 returns null.
		for (int i = 0; linha(rcv, i) != null; i++)
			lista.add(((TextView) linha(rcv, i).findViewById(iCampo)).getText().toString());
		return lista;
	}

	// The row a list shows at a place, laid out on a tall screen so that every row is there.
	static View linha(RecyclerView rcv, int iPosicao) {
		// An exact size of 480 by 4000 makes the RecyclerView create a child for every row that
		// fits. With a real screen height, rows below the fold would not exist and getChildAt
		// would return null too early.
		rcv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		rcv.layout(0, 0, 480, 4000);
		// The child index matches the adapter position only because nothing has been scrolled.
		return rcv.getChildAt(iPosicao);
	}

	// All my conversations, from FrmPrincipal's chat icon.
	private static FrmListaChatGeral conversasPeloIcone() {
		FrmPrincipal principal = abre(FrmPrincipal.class, new Intent());
		while (shadowOf(principal).getNextStartedActivity() != null);
		shadowOf(principal).clickMenuItem(R.id.mnuChat);
		return (FrmListaChatGeral) proxima(principal);
	}

	/**
	 * Types into the field and then clicks send, as a user would.
	 */
	private static void envia(FrmChat chat, String sMensagem) {
		((EditText) chat.findViewById(R.id.txtMensagem)).setText(sMensagem);
		clica(chat.findViewById(R.id.cmdEnviarMensagem));
	}

	@Test
	public void mensagemDoChatApareceNasDuasListas() {
		// The adopter writes from Rex's details.
		loga(2);
		FrmAdocaoDetalhes detalhes = detalhes(1);
		clica(detalhes.findViewById(R.id.cmdChat));
		FrmChat chat = (FrmChat) proxima(detalhes);
		assertEquals("ONG Amigos dos Animais", texto(chat, R.id.lblNomeUsuarioToolbar));
		envia(chat, "O Rex ainda está disponível?");
		// The list must be exactly one row with this text, which also shows the message was not
		// added twice.
		espera(() -> linhas(chat, R.id.rcvChat, R.id.lblTextoMensagem).equals(Arrays.asList("O Rex ainda está disponível?")));

		// The donor finds it among the conversations about Rex, opens it and answers.
		loga(1);
		FrmAdocaoDetalhes detalhesDoador = detalhes(1);
		clica(detalhesDoador.findViewById(R.id.cmdChat));
		FrmListaChat lista = (FrmListaChat) proxima(detalhesDoador);
		// The donor's list for this pet must hold exactly one conversation, the one with the
		// adopter.
		espera(() -> linhas(lista, R.id.rcvConversas, R.id.lblNomeUsuario).equals(Arrays.asList("Maria Adotante")));
		assertEquals(Arrays.asList("O Rex ainda está disponível?"), linhas(lista, R.id.rcvConversas, R.id.lblUltimaMensagem));
		// The click goes to the row's inner lnlItem view, not to the row itself.
		clica(linha(lista.findViewById(R.id.rcvConversas), 0).findViewById(R.id.lnlItem));
		FrmChat chatDoador = (FrmChat) proxima(lista);
		// There is one message before the answer, so the count of 2 afterwards can come only from
		// the answer.
		espera(() -> linhas(chatDoador, R.id.rcvChat, R.id.lblTextoMensagem).size() == 1);
		envia(chatDoador, "Sim, venha conhecê-lo!");
		espera(() -> linhas(chatDoador, R.id.rcvChat, R.id.lblTextoMensagem).size() == 2);

		// The adopter sees the answer in all her conversations and opens the chat from there.
		loga(2);
		FrmListaChatGeral geral = conversasPeloIcone();
		espera(() -> linhas(geral, R.id.rcvChatGeral, R.id.lblNomePet).equals(Arrays.asList("Rex")));
		assertEquals(Arrays.asList("ONG Amigos dos Animais"), linhas(geral, R.id.rcvChatGeral, R.id.lblNomeUsuario));
		assertEquals(Arrays.asList("Sim, venha conhecê-lo!"), linhas(geral, R.id.rcvChatGeral, R.id.lblUltimaMensagem));
		clica(linha(geral.findViewById(R.id.rcvChatGeral), 0).findViewById(R.id.lnlItem));
		FrmChat chatGeral = (FrmChat) proxima(geral);
		espera(() -> linhas(chatGeral, R.id.rcvChat, R.id.lblTextoMensagem).equals(Arrays.asList("O Rex ainda está disponível?", "Sim, venha conhecê-lo!")));

		// A row that showed the donor's answer, reused for the adopter's own message, shows its sent mark again.
		RecyclerView rcvChat = chatGeral.findViewById(R.id.rcvChat);
		// Creates a holder of view type 0 and binds it first to position 1 and then to position 0.
		// This copies how a row that showed the donor's message is reused for the adopter's own.
		RecyclerView.ViewHolder reusada = rcvChat.getAdapter().createViewHolder(rcvChat, 0);
		rcvChat.getAdapter().bindViewHolder(reusada, 1);
		rcvChat.getAdapter().bindViewHolder(reusada, 0);
		// Fails if binding the received message hid imgEnviado and binding the sent one did not
		// make it visible again.
		assertEquals(View.VISIBLE, reusada.itemView.findViewById(R.id.imgEnviado).getVisibility());
	}

	@Test
	public void adotarPeloChatDependeDeQuemEstaLogado() {
		// The donor (1) began the conversation about Rex; the adopter (2) who opens it may adopt.
		loga(2);
		// chatDoRex(1, 2) has the donor as origin and the logged adopter 2 as destination.
		assertEquals(View.VISIBLE, chatDoRex(1, 2).findViewById(R.id.cmdAdotar).getVisibility());

		// Logged out, adopting asks for the login first; whoever logs in goes through the same checks,
		// so the donor is refused his own pet and no terms open.
		loga(0);
		// After logging out with loga(0), the chat is built with origin 0.
		FrmChat chat = chatDoRex(0, 1);
		clica(chat.findViewById(R.id.cmdAdotar));
		ShadowActivity.IntentForResult login = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(FrmLogin.class.getName(), login.intent.getComponent().getClassName());
		loga(1);
		// Logging in as 1 before delivering RESULT_OK means the adopt checks run for the donor,
		// who matches CD_DONO_PET.
		shadowOf(chat).receiveResult(login.intent, Activity.RESULT_OK, null);
		assertEquals(chat.getString(R.string.erro_proprio_anuncio), mensagem());
		// A null here means no screen, such as the terms, was started for a result after the
		// refusal.
		assertNull(shadowOf(chat).getNextStartedActivityForResult());
	}

	// The chat about Rex (1, donor 1) between two users, once its conversation has loaded.
	private static FrmChat chatDoRex(long lCdOrigem, long lCdDestino) {
		// CD_DONO_PET travels with the pet code, so the screen can compare the owner with the
		// logged user.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrmChat.class).putExtra("CD_ANUNCIO", 1L)
				.putExtra("CD_DONO_PET", 1L).putExtra("CD_USUARIO_ORIGEM", lCdOrigem).putExtra("CD_USUARIO_DESTINO", lCdDestino);
		FrmChat chat = abre(FrmChat.class, intent);
		// The chat's adapter is set once the conversation has loaded, so its presence is what the
		// test waits for.
		espera(() -> ((RecyclerView) chat.findViewById(R.id.rcvChat)).getAdapter() != null);
		return chat;
	}

	@Test
	public void chatDepoisDoLoginEMensagemEmBranco() {
		// The chat is opened from the logged-out state, after logging in as 2.
		FrmChat chat = (FrmChat) abreChatDepoisDoLogin();
		envia(chat, "   ");
		// The field still holds the spaces: a message of only spaces is neither sent nor cleared.
		assertEquals("   ", texto(chat, R.id.txtMensagem));

		// Nothing went to the server, so neither list has a conversation.
		FrmListaChatGeral geral = conversasPeloIcone();
		// The empty-list view being visible means the load has finished with no rows, not that it
		// is still loading.
		espera(() -> geral.findViewById(R.id.lnlListaVazia).getVisibility() == View.VISIBLE);
		assertTrue(linhas(geral, R.id.rcvChatGeral, R.id.lblNomePet).isEmpty());

		// The donor's list for this pet must be empty too, so nothing reached the server for
		// either side.
		loga(1);
		FrmAdocaoDetalhes detalhes = detalhes(1);
		clica(detalhes.findViewById(R.id.cmdChat));
		FrmListaChat lista = (FrmListaChat) proxima(detalhes);
		espera(() -> lista.findViewById(R.id.lnlListaVazia).getVisibility() == View.VISIBLE);
	}

	// Logged out, the chat button asks for the login first; its OK opens the chat with the one who logged in.
	private Activity abreChatDepoisDoLogin() {
		loga(0);
		FrmAdocaoDetalhes detalhes = detalhes(1);
		clica(detalhes.findViewById(R.id.cmdChat));
		// When logged out, the chat button starts FrmLogin for a result instead of the chat.
		ShadowActivity.IntentForResult login = shadowOf(detalhes).getNextStartedActivityForResult();
		assertEquals(FrmLogin.class.getName(), login.intent.getComponent().getClassName());
		loga(2);
		shadowOf(detalhes).receiveResult(login.intent, Activity.RESULT_OK, null);
		// peek leaves the intent in the queue, so proxima below can still open it.
		Intent intent = shadowOf(detalhes).peekNextStartedActivity();
		// The chat carries the user who just logged in, 2, as its origin, not the 0 from before
		// the login.
		assertEquals(2, intent.getLongExtra("CD_USUARIO_ORIGEM", 0));
		return proxima(detalhes);
	}
}
