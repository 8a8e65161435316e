/*
 * Opens each screen of FrmPrincipal's side menu by its item title and checks what the screen loads
 * from the test server and what it starts. Before each test the tutorial is marked as seen and a
 * fresh FrmPrincipal is built. menu then lays out the drawer list, matches the item title against
 * the string resource, and returns the screen the item started. Buttons that need a user start
 * FrmLogin for a result, and logaPeloBotao logs in as 2 before sending OK back, so the pending
 * action runs for that user. One test stops the server and starts a new one on the same port to
 * exercise the retry path.
 */
package br.com.jalnerio.telas;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.jalnerio.R;
import br.com.jalnerio.TesteApp;
import br.com.jalnerio.util.Apoio;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import servidor.ServidorStandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens of FrmPrincipal's side menu: events, volunteering, social networks, partners and about, with
 * the terms of use and privacy policy that about opens; each opened from its menu item.
 */
public class FrmMenuLateralTest extends TesteApp {

	private FrmPrincipal principal;

	@Before
	public void inicia() {
		// Written before FrmPrincipal is built so the screen reads the flag while it is created.
		Apoio.gravaPrefsValorBoolean(RuntimeEnvironment.getApplication(), "PREFS_TUTORIAL_VISTO", true);
		// setup runs the activity from create through resume before any item is clicked.
		principal = Robolectric.buildActivity(FrmPrincipal.class).setup().get();
	}

	@Test
	public void qtdeAdotadosNoMenuENoLogin() {
		// Logged out, "Minha conta" opens the login, which shows the platform's count too.
		espera(() -> texto(principal, R.id.lblQtdeAdotadosPlataforma).equals("127"));
		Activity login = menu(R.string.menu_lateral_minha_conta);
		assertTrue(login instanceof FrmLogin);
		espera(() -> texto(login, R.id.lblQtdeAdotadosPlataforma).equals("127"));
	}

	@Test
	public void eventosDetalhesEMapa() {
		FrmEventos eventos = (FrmEventos) menu(R.string.menu_lateral_eventos);
		RecyclerView lista = eventos.findViewById(R.id.rcvEventos);
		// Waits for both an adapter and a laid-out child, because getChildAt(0) is used below.
		espera(() -> lista.getAdapter() != null && lista.getChildCount() > 0);
		assertEquals(2, lista.getAdapter().getItemCount());

		// The list's map icon and the details' map both open the address, without the complement on the map.
		String sMapa = "geo:0,0?q=" + android.net.Uri.encode("Avenida Pedro Álvares Cabral, s/n - Vila Mariana - São Paulo - SP - 04094050");
		clica(lista.getChildAt(0).findViewById(R.id.imgMapa));
		assertEquals(sMapa, shadowOf(eventos).getNextStartedActivity().getDataString());

		clica(lista.getChildAt(0).findViewById(R.id.lnlItem));
		Activity detalhes = proxima(eventos);
		assertEquals("FEIRA DE ADOÇÃO DO PARQUE", texto(detalhes, R.id.lblNomeEvento));
		assertEquals("ONG Amigos dos Animais", texto(detalhes, R.id.lblOrganizador));
		assertEquals("Endereço - Avenida Pedro Álvares Cabral, s/n - Portão 3 - Vila Mariana - São Paulo - SP - 04094050", texto(detalhes, R.id.lblEndereco));
		clica(detalhes.findViewById(R.id.imgMapa));
		Intent mapa = shadowOf(detalhes).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mapa.getAction());
		assertEquals(sMapa, mapa.getDataString());
	}

	@Test
	public void voluntarioEntraESai() {
		FrmSerVoluntario tela = (FrmSerVoluntario) menu(R.string.menu_lateral_ser_voluntario);
		// This local is a WebView, but texto(...) calls elsewhere still reach the inherited
		// method, because Java keeps variable and method names apart.
		WebView texto = tela.findViewById(R.id.wbvSerVoluntario);
		// The page arrives through loadDataWithBaseURL; the shadow returns null until that has
		// happened.
		espera(() -> shadowOf(texto).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(texto).getLastLoadDataWithBaseURL().data.contains("Seja voluntário"));

		// Logged out, joining asks for the login first; its OK return sends the request.
		logaPeloBotao(tela, R.id.cmdSerVoluntario);
		// The join request is sent only after the login returns OK.
		espera(() -> tela.getString(R.string.msg_voluntario_sucesso).equals(mensagem()));

		clica(tela.findViewById(R.id.cmdSerVoluntario));
		// Joining a second time brings the server's refusal.
		espera(() -> "Você já é voluntário!".equals(mensagem()));
		clica(tela.findViewById(R.id.cmdDeixarVoluntario));
		espera(() -> tela.getString(R.string.msg_desistencia_voluntario).equals(mensagem()));
		clica(tela.findViewById(R.id.cmdDeixarVoluntario));
		espera(() -> "Você não está cadastrado como voluntário!".equals(mensagem()));

		// Logged out, leaving asks for the login too; its OK return sends the leave, not a join.
		clica(tela.findViewById(R.id.cmdSerVoluntario));
		espera(() -> tela.getString(R.string.msg_voluntario_sucesso).equals(mensagem()));
		// Logs out so that leaving must also go through the login.
		loga(0);
		logaPeloBotao(tela, R.id.cmdDeixarVoluntario);
		// The leave message, not the join message, shows the pending action was remembered across
		// the login.
		espera(() -> tela.getString(R.string.msg_desistencia_voluntario).equals(mensagem()));
	}

	// Clicks a button that asks for the login first, and comes back from it logged in as the adopter 2.
	private static void logaPeloBotao(Activity tela, int iBotao) {
		clica(tela.findViewById(iBotao));
		ShadowActivity.IntentForResult login = shadowOf(tela).getNextStartedActivityForResult();
		// Only the started class is compared; the extras are not checked.
		assertEquals(FrmLogin.class.getName(), login.intent.getComponent().getClassName());
		loga(2);
		shadowOf(tela).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void redesSociais() {
		FrmRedesSociais tela = (FrmRedesSociais) menu(R.string.menu_lateral_redes_sociais);
		WebView texto = tela.findViewById(R.id.wbvRedesSociais);
		espera(() -> shadowOf(texto).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(texto).getLastLoadDataWithBaseURL().data.contains("redes sociais"));

		// Without the network's app installed, its page opens in the browser.
		clica(tela.findViewById(R.id.lnlFacebook));
		// No app handles the page, so the started intent holds its web address.
		assertEquals("https://www.facebook.com/ExemploPets", shadowOf(tela).getNextStartedActivity().getDataString());
		clica(tela.findViewById(R.id.lnlSite));
		assertEquals("http://exemplopets.example", shadowOf(tela).getNextStartedActivity().getDataString());
	}

	@Test
	public void parceriasEPedidoDeAnuncio() {
		FrmParcerias tela = (FrmParcerias) menu(R.string.menu_lateral_parcerias);
		RecyclerView parceiros = tela.findViewById(R.id.rcvParceiros);
		espera(() -> parceiros.getAdapter() != null);
		// The server provides two partners.
		assertEquals(2, parceiros.getAdapter().getItemCount());

		// Each field is checked in turn: name, e-mail (blank, then form), phone, observations.
		enviaEmpresa(tela, "", "", "", "");
		assertEquals(tela.getString(R.string.msg_anuncio_empresas_nome_em_branco), mensagem());
		enviaEmpresa(tela, "Pet Shop Patas", "", "", "");
		assertEquals(tela.getString(R.string.msg_anuncio_empresas_email_em_branco), mensagem());
		enviaEmpresa(tela, "Pet Shop Patas", "contato@patas", "", "");
		assertEquals(tela.getString(R.string.msg_anuncio_empresas_email_invalido), mensagem());
		enviaEmpresa(tela, "Pet Shop Patas", "contato@patas.example", "", "");
		assertEquals(tela.getString(R.string.msg_anuncio_empresas_telefone_em_branco), mensagem());
		// A single space counts as blank observations.
		enviaEmpresa(tela, "Pet Shop Patas", "contato@patas.example", "11987654321", " ");
		assertEquals(tela.getString(R.string.msg_anuncio_empresas_observacoes_em_branco), mensagem());

		enviaEmpresa(tela, "Pet Shop Patas", "contato@patas.example", "11987654321", "Banner na lista");
		espera(() -> tela.getString(R.string.msg_anuncio_empresas_sucesso).equals(mensagem()));
		// After a success the form's fields are cleared.
		assertEquals("", texto(tela, R.id.txtNome));
		assertEquals("", texto(tela, R.id.txtObservacoes));
	}

	@Test
	public void sobreTermosEPoliticaComNovaTentativa() throws Exception {
		// The server is down when about opens: the retry view shows; once it is back, the retry loads the text.
		int iPorta = servidor.getPorta();
		// Stopping the server before the screen opens makes the first load fail.
		servidor.para();
		FrmSobre sobre = (FrmSobre) menu(R.string.menu_lateral_sobre);
		LinearLayout erro = sobre.findViewById(R.id.lnlErroSobre);
		// The retry button exists inside lnlErroSobre only after that failure.
		espera(() -> erro.findViewById(R.id.cmdTentarNovamente) != null);
		assertEquals("", texto(sobre, R.id.lblSobre));

		servidor = new ServidorStandIn(iPorta);
		servidor.inicia();
		servidor.aponta();
		clica(erro.findViewById(R.id.cmdTentarNovamente));
		espera(() -> texto(sobre, R.id.lblSobre).startsWith("Aplicativo que aproxima"));
		// After the load succeeds, the retry layout is gone from lnlErroSobre rather than just
		// hidden, so findViewById returns null.
		assertNull(erro.findViewById(R.id.lnlTentarNovamente));

		clica(sobre.findViewById(R.id.cmdTermoUso));
		// Both documents are opened from FrmSobre; the WebViews' text is checked once it has
		// loaded.
		Activity termo = proxima(sobre);
		WebView wbvTermo = termo.findViewById(R.id.wbvTermoUso);
		espera(() -> shadowOf(wbvTermo).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(wbvTermo).getLastLoadDataWithBaseURL().data.contains("adoção responsável"));

		clica(sobre.findViewById(R.id.cmdPoliticaPrivacidade));
		Activity politica = proxima(sobre);
		WebView wbvPolitica = politica.findViewById(R.id.wbvPrivacidade);
		espera(() -> shadowOf(wbvPolitica).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(wbvPolitica).getLastLoadDataWithBaseURL().data.contains("não os repassamos"));
	}

	// Clicks the side menu's item of that title and opens the screen it starts.
	private Activity menu(int iTitulo) {
		RecyclerView rcvMenu = principal.findViewById(R.id.rcvMenu);
		// Laid out tall enough for every item, as a scroll of the drawer would bring each into view.
		rcvMenu.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		rcvMenu.layout(0, 0, 480, 4000);
		// Only laid-out children are searched, so an item beyond the 4000-pixel height would not
		// be found.
		for (int i = 0; i < rcvMenu.getChildCount(); i++) {
			View item = rcvMenu.getChildAt(i);
			// Compares with the string resource, so the match follows the app's language.
			if (((TextView) item.findViewById(R.id.lblTituloItem)).getText().toString().equals(principal.getString(iTitulo))) {
				clica(item.findViewById(R.id.lnlItemMenu));
				return proxima(principal);
			}
		}
		// Reached when no child has that title, for example if the menu has not filled.
		throw new AssertionError("item do menu não encontrado");
	}

	private static void enviaEmpresa(FrmParcerias tela, String sNome, String sEmail, String sTelefone, String sObservacoes) {
		((EditText) tela.findViewById(R.id.txtNome)).setText(sNome);
		((EditText) tela.findViewById(R.id.txtEmail)).setText(sEmail);
		((EditText) tela.findViewById(R.id.txtTelefone)).setText(sTelefone);
		((EditText) tela.findViewById(R.id.txtObservacoes)).setText(sObservacoes);
		// All four fields are written on every call, so the screen's order of checks alone decides
		// which message appears.
		clica(tela.findViewById(R.id.cmdEnviar));
	}
}
