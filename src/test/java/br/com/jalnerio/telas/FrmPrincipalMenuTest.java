/*
 * Tests two jobs from FrmPrincipal's side menu as user 2: logging out, with a confirmation that
 * can be refused, and opening the logged user's account. Rows are found by tag through itemMenu,
 * which scrolls the menu until the tagged row is bound. The login state is read with
 * Apoio.verificaUsuarioLogado on FrmLoginTest's context. The account's answer goes back through
 * FrmLoginTest.devolve.
 */
package br.com.jalnerio.telas;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import br.com.jalnerio.R;
import br.com.jalnerio.TesteApp;
import br.com.jalnerio.util.Apoio;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static br.com.jalnerio.telas.FrmLoginTest.contexto;
import static br.com.jalnerio.telas.FrmLoginTest.devolve;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 18 and 19 from the side menu of FrmPrincipal, logged in as the seeded adopter 2: log out, and
 * the account of the logged user.
 */
public class FrmPrincipalMenuTest extends TesteApp {

	/**
	 * The main screen opened before each test with user 2 logged.
	 */
	private FrmPrincipal principal;

	@Before
	public void abrePrincipal() {
		loga(2);
		principal = abre(FrmPrincipal.class, null);
	}

	@Test
	public void saiDaConta() {
		// "Não" keeps the session, "Sim" ends it: the account then asks for the login.
		clica(itemMenu(11));
		assertEquals(principal.getString(R.string.deseja_sair), mensagem());
		// button2 is the alert's negative button, button1 its positive one.
		clica(ShadowDialog.getLatestDialog().findViewById(android.R.id.button2));
		assertTrue(Apoio.verificaUsuarioLogado(contexto()));

		clica(itemMenu(11));
		clica(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
		assertFalse(Apoio.verificaUsuarioLogado(contexto()));
		// The row tagged 3 opens the account, but with no session it starts FrmLogin instead.
		clica(itemMenu(3));
		assertEquals(FrmLogin.class.getName(), shadowOf(principal).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void abreMinhaContaEVoltaParaAdocao() {
		clica(principal.findViewById(R.id.item_favoritos));
		ViewPager viewPager = principal.findViewById(R.id.viewPager);
		// Favourites is page 2 of the pager, so the later check of 0 shows the return moved it
		// back.
		assertEquals(2, viewPager.getCurrentItem());

		clica(itemMenu(3));
		ShadowActivity.IntentForResult pedido = shadowOf(principal).getNextStartedActivityForResult();
		assertEquals(1005, pedido.requestCode);
		FrmMinhaConta conta = abre(FrmMinhaConta.class, pedido.intent);
		espera(() -> texto(conta, R.id.lblNome).equals("Maria Adotante"));

		// Back from the account, the main screen shows the adoption tab again.
		conta.onBackPressed();
		// The account's answer is replayed to the main screen's handler, which moves the pager to
		// the adoption tab.
		devolve(principal, pedido, conta);
		assertEquals(0, viewPager.getCurrentItem());
	}

	// The menu's row for a code, scrolled into view as a user would.
	private View itemMenu(int iCodigo) {
		RecyclerView menu = principal.findViewById(R.id.rcvMenu);
		// Scrolls one position at a time, letting 100 ms pass for the rows to bind, until a row
		// with that tag exists or the list ends.
		for (int i = 0; menu.findViewWithTag(iCodigo) == null && i < menu.getAdapter().getItemCount(); i++) {
			menu.scrollToPosition(i);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Null when no row carries the tag.
		return menu.findViewWithTag(iCodigo);
	}
}
