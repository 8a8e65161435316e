/*
 * Checks FrmFiltro along the path it takes in the app. FrmPrincipal's toolbar item starts it for a
 * result, abreFiltro opens it with that same intent, and the test sets its fields as a user would.
 * filtra then feeds the result back to FrmPrincipal and returns the ObtemAnuncios it carried. The
 * fields principal and pedido hold that pairing, so abreFiltro must run before filtra. The
 * assertions then count the adoption list's items, which always include one sponsored card. After
 * clearing, every field reads -1 or an empty name.
 */
package br.com.jalnerio.telas;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import br.com.jalnerio.R;
import br.com.jalnerio.TesteApp;
import br.com.jalnerio.model.ObtemAnuncios;
import br.com.jalnerio.util.ComboInfoImagem;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * FrmFiltro opened from FrmPrincipal's toolbar: its choices go back to the adoption tab, which asks the
 * stand-in for the pets that match.
 */
public class FrmFiltroTest extends TesteApp {

	/**
	 * Each test sets this before calling abreFiltro; the filter's result is delivered to it.
	 */
	private FrmPrincipal principal;
	/**
	 * Holds the last request from FrmPrincipal; filtra returns the result under its intent.
	 */
	private ShadowActivity.IntentForResult pedido;

	@Test
	public void filtraCachorrosMachos() {
		principal = FrmSplashTest.iniciaApp();
		FrmFiltro filtro = abreFiltro();
		escolhe(filtro, R.id.cboTipo, 1);
		clica(filtro.findViewById(R.id.imgMacho));
		// Vacinado is clicked once, so it reads 1 below. The imgMacho click makes the sex read 0.
		clica(filtro.findViewById(R.id.lnlVacinado));

		ObtemAnuncios escolhido = filtra(filtro);
		assertEquals(1, escolhido.lCdTipoPet);
		assertEquals(0, escolhido.iFlSexoPet);
		assertEquals(1, escolhido.iFlVacinado);
		// Rex and Thor, with the sponsored card after them.
		espera(() -> FrmSplashTest.adocoes(principal).getAdapter().getItemCount() == 3);
	}

	@Test
	public void camposVoltamAoReabrirELimpam() {
		loga(2);
		principal = FrmSplashTest.iniciaApp();
		FrmSplashTest.localiza(principal);
		FrmFiltro filtro = abreFiltro();
		((EditText) filtro.findViewById(R.id.txtNomeAnimal)).setText("  Zeus ");
		((EditText) filtro.findViewById(R.id.txtNomeDoador)).setText("ong");
		((Switch) filtro.findViewById(R.id.switchKmIlimitado)).setChecked(false);
		// With unlimited distance switched off, three clicks give the radius of 3.0 asserted
		// below, so each click adds 1.
		for (int i = 0; i < 3; i++)
			clica(filtro.findViewById(R.id.imgAdicionarKm));
		clica(filtro.findViewById(R.id.imgFemea));
		clica(filtro.findViewById(R.id.lnlCastrado));
		clica(filtro.findViewById(R.id.lnlChipado));
		// Chipado clicked twice reads 0 below, not -1: once touched, the choice holds a value.
		// Vacinado, never touched, stays -1.
		clica(filtro.findViewById(R.id.lnlChipado));
		escolhe(filtro, R.id.cboTipo, 2);
		escolhe(filtro, R.id.cboRaca, 2);
		escolhe(filtro, R.id.cboPorte, 1);
		escolhe(filtro, R.id.cboAno, 2);
		escolhe(filtro, R.id.cboMes, 3);

		ObtemAnuncios escolhido = filtra(filtro);
		// The name is trimmed, so "  Zeus " becomes "Zeus". The donor name keeps its lower case.
		assertEquals("Zeus", escolhido.sDsNomePet);
		assertEquals("ong", escolhido.sDsNomeUsuario);
		assertEquals(3.0, escolhido.dNrRaioDistancia, 0);
		assertEquals(1, escolhido.iFlSexoPet);
		assertEquals(1, escolhido.iFlCastrado);
		assertEquals(0, escolhido.iFlChipado);
		assertEquals(-1, escolhido.iFlVacinado);
		assertEquals(2, escolhido.lCdTipoPet);
		// The breed at position 2 of the combo has code 6, so position and code differ.
		assertEquals(6, escolhido.lCdRacaPet);
		assertEquals(1, escolhido.lCdPortePet);
		// Position 2 of the years combo gives 1, and position 3 of the months combo gives 2. Each
		// position maps to one less than itself.
		assertEquals(1, escolhido.iNrIdadeAnos);
		assertEquals(2, escolhido.iNrIdadeMeses);
		// The logged user travels with the filter, which is how the search can be stored for user
		// 2.
		assertEquals(2L, escolhido.lCdUsuario);
		// No pet matches: the logged user is told the search was stored.
		espera(() -> principal.getString(R.string.pesquisa_armazenada).equals(mensagem()));

		// Reopened, the screen shows the filter in use; cleared, it asks for every pet again.
		filtro = abreFiltro();
		assertEquals("Zeus", texto(filtro, R.id.txtNomeAnimal));
		// The breed combo selects its entry again by code "6", not by position.
		assertEquals("6", ((ComboInfoImagem) ((Spinner) filtro.findViewById(R.id.cboRaca)).getSelectedItem()).sCodigo);
		clica(filtro.findViewById(R.id.cmdLimparFiltro));
		escolhido = filtra(filtro);
		assertEquals("", escolhido.sDsNomePet);
		assertEquals(-1.0, escolhido.dNrRaioDistancia, 0);
		assertEquals(-1, escolhido.iFlSexoPet);
		assertEquals(-1, escolhido.iFlCastrado);
		assertEquals(-1, escolhido.lCdTipoPet);
		assertEquals(-1, escolhido.lCdRacaPet);
		assertEquals(-1, escolhido.iNrIdadeAnos);
		// Four items: three pets plus the sponsored card, since nothing is filtered.
		espera(() -> FrmSplashTest.adocoes(principal).getAdapter().getItemCount() == 4);
	}

	@Test
	public void filtroVoltaSemServidor() throws Exception {
		principal = FrmSplashTest.iniciaApp();
		FrmFiltro filtro = abreFiltro();
		((EditText) filtro.findViewById(R.id.txtNomeAnimal)).setText("Rex");
		escolhe(filtro, R.id.cboTipo, 1);
		escolhe(filtro, R.id.cboRaca, 2);
		filtra(filtro);
		// Rex, a labrador, with the sponsored card.
		espera(() -> FrmSplashTest.adocoes(principal).getAdapter().getItemCount() == 2);

		// Reopened with the server out of reach, the screen takes the lists it kept and shows the filter in use.
		semServidor(() -> {
			FrmFiltro reaberto = abreFiltro();
			assertEquals("Rex", texto(reaberto, R.id.txtNomeAnimal));
			assertEquals("2", ((ComboInfoImagem) ((Spinner) reaberto.findViewById(R.id.cboRaca)).getSelectedItem()).sCodigo);
		});
	}

	private FrmFiltro abreFiltro() {
		shadowOf(principal).clickMenuItem(R.id.mnuFiltro);
		pedido = shadowOf(principal).getNextStartedActivityForResult();
		FrmFiltro filtro = (FrmFiltro) abre(FrmFiltro.class, pedido.intent);
		// Four entries in the type combo show that its lists have loaded. Before that, escolhe
		// could pick a position that does not exist yet.
		espera(() -> ((Spinner) filtro.findViewById(R.id.cboTipo)).getCount() == 4);
		return filtro;
	}

	// A choice in a combo, as the user's touch makes it.
	private static void escolhe(FrmFiltro filtro, int iId, int iPosicao) {
		// Called before setSelection, just as a touch comes before a choice.
		filtro.onUserInteraction();
		((Spinner) filtro.findViewById(iId)).setSelection(iPosicao);
		// Idling the main looper runs the selection listener now, so combos that depend on this
		// one, such as breed after type, are filled before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// "Filtrar" hands the filter back to FrmPrincipal.
	private ObtemAnuncios filtra(FrmFiltro filtro) {
		clica(filtro.findViewById(R.id.cmdFiltrar));
		// FrmFiltro must be finishing once Filtrar has set its result.
		assertTrue(filtro.isFinishing());
		// Sends FrmFiltro's result code and intent to FrmPrincipal under the original request, as
		// the system would when the screen finishes.
		shadowOf(principal).receiveResult(pedido.intent, shadowOf(filtro).getResultCode(), shadowOf(filtro).getResultIntent());
		// Reads the same intent FrmPrincipal received, so the test checks exactly the filter
		// FrmPrincipal used.
		return (ObtemAnuncios) shadowOf(filtro).getResultIntent().getSerializableExtra("FILTRO_ANUNCIOS");
	}
}
