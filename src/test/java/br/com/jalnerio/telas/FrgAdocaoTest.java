/*
 * Tests the main screen's adoption and favourites tabs after FrmSplashTest.iniciaApp has taken the
 * app through the splash. The adoption list comes from FrmSplashTest.adocoes, and the tab itself
 * is reached through Apoio.frgAdocao. Rows are read by asking the adapter to create and bind a
 * fresh holder, so a row's text and icons always reflect the adapter's current data, even for rows
 * not laid out. Logging in is simulated by storing the session with loga and then delivering
 * RESULT_OK to the login request. The package-private helpers denuncia, assertLink, item, botao,
 * favoritos and coracao serve other tests in this package.
 */
package br.com.jalnerio.telas;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.jalnerio.R;
import br.com.jalnerio.TesteApp;
import br.com.jalnerio.model.ObtemAnunciosRetorno;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.Comunicacao;
import br.com.jalnerio.util.ObtemAnunciosRetornoSorter;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * FrmPrincipal's adoption tab (FrgAdocao) and favourites tab (FrgFavoritos) on the stand-in's pets: Rex
 * (gold plan, urgent), Mia (free), Thor (bronze) of donor 1, and the sponsored card at the server's place 2.
 */
public class FrgAdocaoTest extends TesteApp {

	@Test
	public void listaPorPrioridadeEAtualizaAoPuxar() {
		FrmPrincipal principal = FrmSplashTest.iniciaApp();
		RecyclerView rcv = FrmSplashTest.adocoes(principal);

		// Order from the server and the sorter: gold Rex, bronze Thor, the sponsored card (null,
		// no pet name) at place 2, then free Mia.
		assertEquals(Arrays.asList("Rex", "Thor", null, "Mia"), nomes(rcv));
		assertEquals(View.VISIBLE, item(rcv, 2).findViewById(R.id.cardAnuncioPatrocinado).getVisibility());
		assertEquals(View.VISIBLE, item(rcv, 0).findViewById(R.id.lnlUrgencia).getVisibility());
		// With no location yet, the distance reads as the "not informed" text.
		assertEquals(principal.getString(R.string.distancia_nao_informada), texto(item(rcv, 0), R.id.lblDistancia));

		// The device hands a location; pulling the list reloads it with the distances.
		FrmSplashTest.localiza(principal);
		Apoio.frgAdocao.onRefresh();
		// Polled until the distance text ends with " KM". The order must survive the reload.
		espera(() -> texto(item(rcv, 0), R.id.lblDistancia).endsWith(" KM"));
		assertEquals(Arrays.asList("Rex", "Thor", null, "Mia"), nomes(rcv));
	}

	@Test
	public void ordenaPorPrioridadeUrgenciaEDistancia() {
		// Arguments are id, priority, urgent and distance, where -1 is an unknown distance.
		ArrayList<ObtemAnunciosRetorno> lista = new ArrayList<>(Arrays.asList(anuncio(1, 1, false, 5), anuncio(2, 1, true, 9),
				anuncio(3, 1, false, -1), anuncio(4, 1, false, 2), anuncio(5, 2, false, 50)));
		Collections.sort(lista, new ObtemAnunciosRetornoSorter());

		// Higher priority first, then the urgent ones, then the nearest; an unknown distance goes last.
		long[] ordem = new long[lista.size()];
		for (int i = 0; i < ordem.length; i++)
			ordem[i] = lista.get(i).lCdAnuncio;
		// Trace: ad 5 has priority 2 and comes first. Among priority 1, urgent ad 2 leads, then ad
		// 4 at 2 and ad 1 at 5. Ad 3 has no distance and comes last.
		assertArrayEquals(new long[] {5, 2, 4, 1, 3}, ordem);
	}

	@Test
	public void favoritaPedeLoginEVaiAosFavoritos() {
		FrmPrincipal principal = FrmSplashTest.iniciaApp();
		RecyclerView rcv = FrmSplashTest.adocoes(principal);

		// Logged out, the heart asks for the login; its return completes the favourite.
		clica(item(rcv, 0).findViewById(R.id.imgFavorito));
		ShadowActivity.IntentForResult login = shadowOf(principal).getNextStartedActivityForResult();
		assertEquals(FrmLogin.class.getName(), login.intent.getComponent().getClassName());
		loga(2);
		// The session is stored before the result arrives, as the real login would do. Returning
		// RESULT_OK makes the tab finish the favourite it postponed.
		shadowOf(principal).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		// Read as the drawable resource the heart was loaded from, which changes to the filled
		// icon once the server confirms.
		espera(() -> coracao(item(rcv, 0)) == R.mipmap.baseline_favorite_black_48);

		((BottomNavigationView) principal.findViewById(R.id.bottomPrincipal)).setSelectedItemId(R.id.item_favoritos);
		// favoritos gives null if the tab was never added, so the tab must be selected first.
		RecyclerView rcvFavoritos = favoritos(principal).getView().findViewById(R.id.rcvFavoritos);
		// The adapter is only set once the list has loaded, hence the null check inside the poll.
		espera(() -> rcvFavoritos.getAdapter() != null && rcvFavoritos.getAdapter().getItemCount() == 1);
		assertEquals("Rex", texto(item(rcvFavoritos, 0), R.id.lblNomePet));

		// The heart in the favourites tab takes it out again.
		clica(item(rcvFavoritos, 0).findViewById(R.id.imgFavorito));
		espera(() -> rcvFavoritos.getAdapter().getItemCount() == 0);
		// After the removal, the empty-list notice replaces the list.
		assertEquals(View.VISIBLE, favoritos(principal).getView().findViewById(R.id.lnlAvisoListaVazia).getVisibility());
	}

	@Test
	public void favoritosDeslogadoPedemLogin() {
		FrmPrincipal principal = FrmSplashTest.iniciaApp();
		((BottomNavigationView) principal.findViewById(R.id.bottomPrincipal)).setSelectedItemId(R.id.item_favoritos);
		View favoritos = favoritos(principal).getView();
		// Logged out, the tab shows the login prompt instead of a list.
		assertEquals(View.VISIBLE, favoritos.findViewById(R.id.lnlAvisoLogar).getVisibility());

		clica(favoritos.findViewById(R.id.cmdFazerLogin));
		ShadowActivity.IntentForResult login = shadowOf(principal).getNextStartedActivityForResult();
		assertEquals(FrmLogin.class.getName(), login.intent.getComponent().getClassName());
		loga(2);
		shadowOf(principal).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		// Once logged in, the tab reloads and finds user 2 has no favourites.
		espera(() -> favoritos.findViewById(R.id.lnlAvisoListaVazia).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, favoritos.findViewById(R.id.lnlAvisoLogar).getVisibility());
	}

	// A pull on the adoption and favourites tabs with the server out of reach: the spinner stops over the retry.
	@Test
	public void puxarSemServidorParaDeGirar() throws Exception {
		// The session is stored before the app starts, so the favourites tab loads a real, empty
		// list.
		loga(2);
		FrmPrincipal principal = FrmSplashTest.iniciaApp();
		FrgFavoritos favoritos = favoritos(principal);
		// The first load must finish before the proxy moves, or it could fail in place of the
		// pulls under test.
		espera(() -> favoritos.getView().findViewById(R.id.lnlAvisoListaVazia).getVisibility() == View.VISIBLE);

		semServidor(() -> {
			// Both fragments are refresh listeners, so one loop drives each tab in turn.
			for (SwipeRefreshLayout.OnRefreshListener aba : Arrays.asList(Apoio.frgAdocao, favoritos)) {
				View tela = ((Fragment) aba).getView();
				SwipeRefreshLayout swipe = tela.findViewById(R.id.swipeRefresh);
				// As the swipe does: the spinner turns, then the tab reloads.
				swipe.setRefreshing(true);
				aba.onRefresh();
				// Both must hold: the retry button exists and the spinner has stopped. Either one
				// alone would pass too early.
				espera(() -> tela.findViewById(R.id.cmdTentarNovamente) != null && !swipe.isRefreshing());
			}
		});
	}

	@Test
	public void compartilhaOLink() {
		FrmPrincipal principal = FrmSplashTest.iniciaApp();
		// Row 1 is Thor, whose ad id is 3.
		clica(item(FrmSplashTest.adocoes(principal), 1).findViewById(R.id.imgCompartilhar));
		assertLink(principal, 3);
	}

	@Test
	public void denunciaComSuasRecusas() {
		FrmPrincipal principal = FrmSplashTest.iniciaApp();
		RecyclerView rcv = FrmSplashTest.adocoes(principal);

		// The owner can't report his own ad.
		loga(1);
		// User 1 owns Rex, the first row, so the report is refused with a message.
		clica(item(rcv, 0).findViewById(R.id.imgDenunciar));
		assertEquals(principal.getString(R.string.erro_denuncia_usuario), mensagem());
		// Logging out makes the next report click go through the login.
		Apoio.realizaLogout(principal);

		// Logged out, the login comes first, then the confirmation.
		clica(item(rcv, 0).findViewById(R.id.imgDenunciar));
		ShadowActivity.IntentForResult login = shadowOf(principal).getNextStartedActivityForResult();
		loga(2);
		shadowOf(principal).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		// The confirmation is shown as soon as the login result arrives, without waiting.
		assertEquals(principal.getString(R.string.msg_confirmacao_denuncia), mensagem());
		botao(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);

		denuncia(principal);
	}

	// The reasons dialog just opened: no reason and an empty "outros" are refused, a described one is sent.
	static void denuncia(Activity tela) {
		Dialog dlgDenuncia = ShadowDialog.getLatestDialog();
		// Confirming with no reason picked.
		botao(dlgDenuncia, DialogInterface.BUTTON_POSITIVE);
		assertEquals(tela.getString(R.string.msg_denuncia_nao_selecionada), mensagem());
		// Closing the error leaves the reasons dialog itself open.
		botao(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(dlgDenuncia.isShowing());

		// The fourth reason is the one whose choice reveals the text box.
		clica(item(dlgDenuncia.findViewById(R.id.rcvDenunciar), 3).findViewById(R.id.lnlItem));
		assertEquals(View.VISIBLE, dlgDenuncia.findViewById(R.id.inputDenuncia).getVisibility());
		((EditText) dlgDenuncia.findViewById(R.id.txtDenuncia)).setText("   ");
		botao(dlgDenuncia, DialogInterface.BUTTON_POSITIVE);
		assertEquals(tela.getString(R.string.msg_digitar_denuncia), mensagem());
		botao(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);

		((EditText) dlgDenuncia.findViewById(R.id.txtDenuncia)).setText("pede dinheiro");
		botao(dlgDenuncia, DialogInterface.BUTTON_POSITIVE);
		// Polled, because the message only comes after the server answers.
		espera(() -> tela.getString(R.string.adotar_denuncia_enviada).equals(mensagem()));
	}

	// The chooser started last holds the text with the ad's link.
	static void assertLink(Activity tela, long lCdAnuncio) {
		Intent escolha = shadowOf(tela).getNextStartedActivity();
		// The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
		Intent envio = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		// For ad 3, the text must end with URL_LINK_COMPARTILHAR followed by "3".
		assertTrue(envio.getStringExtra(Intent.EXTRA_TEXT).endsWith(Comunicacao.URL_LINK_COMPARTILHAR + lCdAnuncio));
	}

	// A list row as its adapter builds and binds it; its clicks reach the screen like the shown ones.
	static View item(RecyclerView rcv, int iPosicao) {
		// A new holder on every call, not attached to the RecyclerView. Calling again after a
		// change reads the adapter's new data.
		RecyclerView.ViewHolder holder = rcv.getAdapter().createViewHolder(rcv, rcv.getAdapter().getItemViewType(iPosicao));
		rcv.getAdapter().bindViewHolder(holder, iPosicao);
		return holder.itemView;
	}

	static void botao(Dialog dialogo, int iBotao) {
		// Handles both the framework and the support AlertDialog. Any other dialog type throws
		// ClassCastException.
		clica(dialogo instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialogo).getButton(iBotao)
				: ((android.support.v7.app.AlertDialog) dialogo).getButton(iBotao));
	}

	// The favourites tab (the donation tab has views with the same ids).
	static FrgFavoritos favoritos(FrmPrincipal principal) {
		// The first FrgFavoritos among the activity's fragments, or null if none has been added.
		for (Fragment f : principal.getSupportFragmentManager().getFragments())
			if (f instanceof FrgFavoritos)
				return (FrgFavoritos) f;
		return null;
	}

	static int coracao(View item) {
		// getCreatedFromResId names the resource id the drawable was loaded from.
		return shadowOf(((ImageView) item.findViewById(R.id.imgFavorito)).getDrawable()).getCreatedFromResId();
	}

	private static String texto(View item, int iId) {
		return ((TextView) item.findViewById(iId)).getText().toString();
	}

	// The pets' names in the list's order; a sponsored card has none.
	private static ArrayList<String> nomes(RecyclerView rcv) {
		ArrayList<String> nomes = new ArrayList<>();
		for (int i = 0; i < rcv.getAdapter().getItemCount(); i++) {
			View item = item(rcv, i);
			// A pet row shows lnlAnuncioPet; any other row is taken as the sponsored card and
			// gives null.
			nomes.add(item.findViewById(R.id.lnlAnuncioPet).getVisibility() == View.VISIBLE ? texto(item, R.id.lblNomeAnimal) : null);
		}
		return nomes;
	}

	private static ObtemAnunciosRetorno anuncio(long lCdAnuncio, int iPrioridade, boolean bUrgente, double dDistancia) {
		// Only the fields the sorter reads are set.
		ObtemAnunciosRetorno a = new ObtemAnunciosRetorno();
		a.lCdAnuncio = lCdAnuncio;
		a.iNrPrioridade = iPrioridade;
		a.bFlCruzVermelha = bUrgente;
		a.dNrRaioDistancia = dDistancia;
		return a;
	}
}
