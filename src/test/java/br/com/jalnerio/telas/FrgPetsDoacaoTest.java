/*
 * Opens FrmPrincipal logged in as user 1, selects the donation tab, keeps its FrgPetsDoacao and
 * waits for the four rows. Rows are found among the RecyclerView's laid-out children, which is why
 * the tall screen qualifier matters. A screen the tab starts for a result is opened with
 * abrePedido, which remembers the request in pedido, and is answered back with devolve, so one
 * request is handled at a time in that order. Results are checked on the list, on the server
 * through the app's own tasks run inline, and on the dialogs shown. The billing service's paid
 * flag is static and is reset after every test.
 */
package br.com.jalnerio.telas;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import br.com.jalnerio.R;
import br.com.jalnerio.TesteApp;
import br.com.jalnerio.model.AdocaoSolicitacao;
import br.com.jalnerio.model.ObtemAnuncios;
import br.com.jalnerio.model.ObtemAnunciosRetorno;
import br.com.jalnerio.tasks.TaskAnuncios;
import br.com.jalnerio.tasks.TaskEnviarAdocaoSolicitacao;
import br.com.jalnerio.tasks.TaskObtemAnunciosDetalhes;
import br.com.jalnerio.util.Apoio;

import com.android.vending.billing.InAppBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The donor's side of my ads (FrmPrincipal's "Doação" tab, FrgPetsDoacao) against the server stand-in,
 * logged in as its seeded donor 1 (Rex 1, Mia 2, Thor 3 and the expired Luna 4). The screen is tall, so every
 * ad of the list has its row laid out.
 */
@Config(qualifiers = "h1600dp")
public class FrgPetsDoacaoTest extends TesteApp {

	private FrmPrincipal principal;
	private FrgPetsDoacao frg;
	/**
	 * The request last opened by abrePedido, which devolve answers.
	 */
	private ShadowActivity.IntentForResult pedido;
	/**
	 * The last purchase request handled by pagamento; null until the first one.
	 */
	private ShadowActivity.IntentSenderRequest compra;

	@Before
	public void abreDoacao() {
		// Session and tutorial flag are stored before the activity is built, so the tab loads user
		// 1's ads without the tutorial.
		loga(1);
		Apoio.gravaPrefsValorBoolean(RuntimeEnvironment.getApplication(), "PREFS_TUTORIAL_VISTO", true);
		principal = Robolectric.buildActivity(FrmPrincipal.class).setup().get();
		((BottomNavigationView) principal.findViewById(R.id.bottomPrincipal)).setSelectedItemId(R.id.item_doacao);
		// If the tab isn't found, frg stays null and the wait below fails with a
		// NullPointerException.
		for (Object f : principal.getSupportFragmentManager().getFragments())
			if (f instanceof FrgPetsDoacao)
				frg = (FrgPetsDoacao) f;
		// Four rows, the expired Luna included.
		espera(() -> nomes().size() == 4);
	}

	@After
	public void naoPago() {
		// The flag is static, so a paid answer would otherwise carry into the next test.
		InAppBillingService.setPago(false);
	}

	@Test
	public void filtraMeusAnuncios() {
		FrmFiltroDoeSeuPet filtro = abreFiltro();
		((EditText) filtro.findViewById(R.id.txtNomeAnimal)).setText("lu");
		clica(filtro.findViewById(R.id.cmdFiltrar));
		devolve(filtro);
		espera(() -> nomes().equals(List.of("Luna")));

		// The filter screen opens again with the filter in use; clearing it brings every ad back.
		filtro = abreFiltro();
		// The filter screen opens with the name already in use.
		assertEquals("lu", texto(filtro, R.id.txtNomeAnimal));
		clica(filtro.findViewById(R.id.imgFemea));
		// Clearing wipes the name, and the female choice made just before it.
		clica(filtro.findViewById(R.id.cmdLimparFiltro));
		assertEquals("", texto(filtro, R.id.txtNomeAnimal));
		clica(filtro.findViewById(R.id.imgMacho));
		clica(filtro.findViewById(R.id.cmdFiltrar));
		devolve(filtro);
		// Only the males stay: Rex and Thor.
		espera(() -> nomes().equals(List.of("Rex", "Thor")));
	}

	@Test
	public void excluiAnuncioComMotivo() {
		clica(item("Thor", R.id.lnlExcluir));
		FrmExcluirAnuncio tela = (FrmExcluirAnuncio) abrePedido();
		clica(tela.findViewById(R.id.cmdRemover));
		// Removing with no reason picked is refused.
		assertEquals(tela.getString(R.string.selecionar_motivo), mensagem());
		clicaLinha(tela.findViewById(R.id.rcvExcluirAnuncio), tela.getString(R.string.exclusao_outro));
		clica(tela.findViewById(R.id.cmdRemover));
		// "Other" with no text is refused too.
		assertEquals(tela.getString(R.string.informar_motivo_outros), mensagem());
		((EditText) tela.findViewById(R.id.txtOutros)).setText("Mudei de cidade");
		clica(tela.findViewById(R.id.cmdRemover));
		devolve(tela);

		// Gone from my ads, from the adoption list and from its details.
		espera(() -> nomes().equals(List.of("Rex", "Mia", "Luna")));
		assertFalse(naAdocao(3));
		// detalhes gives the server's refusal text for a deleted ad.
		assertEquals("Anúncio não encontrado!", detalhes(3));

		// To put the ad on top, it is deleted and the plans open to publish it again.
		excluiCom("Mia", R.string.exclusao_anuncio_topo);
		espera(() -> nomes().equals(List.of("Rex", "Luna")));
		// The plans screen is started for a result after this deletion.
		assertEquals(FrmAnuncioPlanos.class.getName(), shadowOf(principal).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// Adopted through the app: the donor is asked to confirm the adoption instead.
		excluiCom("Rex", R.string.exclusao_adotado_meaudote);
		esperaDialogo(principal.getString(R.string.adotar_pet_adotado));
		// Rex is still offered, because this reason leads to the adoption confirmation instead of
		// deleting.
		assertTrue(naAdocao(1));
	}

	@Test
	public void renovaAnuncioExpiradoGratuito() {
		// An expired ad shows the renewal options and is absent from the adoption list.
		assertTrue(item("Luna", R.id.lnlOpcoesRenovar).isShown());
		assertFalse(naAdocao(4));
		renova("Luna");
		esperaDialogo(principal.getString(R.string.anuncio_renovado)).dismiss();
		// After renewing, the row goes back to the standard options.
		espera(() -> visivel("Luna", R.id.lnlOpcoesPadrao));
		assertTrue(naAdocao(4));
	}

	@Test
	public void renovaAnuncioPagoPelaLojaOuBonificacao() throws Exception {
		// Rex (19.99) and Thor (4.99) past their validity; a bonus of 5.00 covers only Thor's plan.
		expira(1);
		expira(3);
		((Map<Long, Float>) estadoServidor("bonificacoes")).put(1L, 5f);
		frg.onRefresh();
		espera(() -> visivel("Rex", R.id.lnlOpcoesRenovar) && visivel("Thor", R.id.lnlOpcoesRenovar));

		// The host's part: the billing stand-in answers the screen's bind.
		Intent vinculo = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// Any bind to the store's billing action gets the binder of a freshly created
		// InAppBillingService.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(vinculo,
				new ComponentName(principal, InAppBillingService.class), Robolectric.buildService(InAppBillingService.class).create().get().onBind(vinculo));

		// The store answers unpaid and the app says so.
		renova("Rex");
		pagamento();
		esperaDialogo(principal.getString(R.string.msg_impossivel_concluir_renovacao)).dismiss();
		// An unpaid answer leaves Rex out of the adoption list.
		assertFalse(naAdocao(1));

		InAppBillingService.setPago(true);
		renova("Rex");
		pagamento();
		esperaDialogo(principal.getString(R.string.anuncio_renovado)).dismiss();
		espera(() -> visivel("Rex", R.id.lnlOpcoesPadrao));
		assertTrue(naAdocao(1));

		// The bonus pays Thor's plan; the store isn't asked.
		renova("Thor");
		esperaDialogo(principal.getString(R.string.anuncio_renovado)).dismiss();
		// Same request as Rex's paid renewal, so Thor's renewal never reached the store.
		assertSame(compra, shadowOf(principal).getLastIntentSenderRequest());
		assertTrue(naAdocao(3));
	}

	@Test
	public void doadorConfirmaAdocaoPeloApp() {
		// User 2 asks to adopt ad 1, Rex, so Rex's row shows the request icon after the refresh.
		solicitaAdocao(2, 1);
		frg.onRefresh();
		espera(() -> visivel("Rex", R.id.imgSolicitacao));

		clica(item("Rex", R.id.lnlAdotado));
		botao(esperaDialogo(principal.getString(R.string.adotar_pet_adotado)), DialogInterface.BUTTON_POSITIVE);
		Dialog forma = ShadowDialog.getLatestDialog();
		// Adopted through the app itself, picked by the row showing the app's name.
		clicaLinha(forma.findViewById(R.id.rcvDenunciar), principal.getString(R.string.app_name));
		botao(forma, DialogInterface.BUTTON_POSITIVE);

		FrmTermosAdocao termos = (FrmTermosAdocao) abrePedido();
		// Concluding stays disabled until the terms are checked.
		assertFalse(termos.findViewById(R.id.cmdConcluir).isEnabled());
		clica(termos.findViewById(R.id.chkTermos));
		clica(termos.findViewById(R.id.cmdConcluir));
		botao(esperaDialogo(termos.getString(R.string.msg_confirmacao_adocao_meaudote)), DialogInterface.BUTTON_POSITIVE);
		devolve(termos);

		// The ad is closed, and the donor is asked to rate the app.
		espera(() -> !nomes().contains("Rex"));
		assertFalse(naAdocao(1));
		esperaDialogo(principal.getString(R.string.avaliar_opiniao));
	}

	@Test
	public void doadorConfirmaDeOutraFormaOuDesiste() {
		// The request goes on Thor, so Mia's adoption below is confirmed without one.
		solicitaAdocao(2, 3);
		frg.onRefresh();
		espera(() -> visivel("Thor", R.id.imgSolicitacao));

		// How the pet was adopted must be chosen, and "which" told for the social networks.
		clica(item("Mia", R.id.lnlAdotado));
		botao(esperaDialogo(principal.getString(R.string.adotar_pet_adotado)), DialogInterface.BUTTON_POSITIVE);
		Dialog forma = ShadowDialog.getLatestDialog();
		// Confirming with no way picked is refused, and the choice dialog stays open.
		botao(forma, DialogInterface.BUTTON_POSITIVE);
		botao(esperaDialogo(principal.getString(R.string.msg_adocao_nao_selecionado)), DialogInterface.BUTTON_POSITIVE);
		assertTrue(forma.isShowing());
		clicaLinha(forma.findViewById(R.id.rcvDenunciar), principal.getString(R.string.atraves_redes_sociais));
		botao(forma, DialogInterface.BUTTON_POSITIVE);
		// Social networks without saying which is refused as well.
		botao(esperaDialogo(principal.getString(R.string.campo_qual_obrigatorio)), DialogInterface.BUTTON_POSITIVE);
		clicaLinha(forma.findViewById(R.id.rcvDenunciar), principal.getString(R.string.feira_adocao));
		botao(forma, DialogInterface.BUTTON_POSITIVE);
		botao(esperaDialogo(principal.getString(R.string.msg_confirmacao_adocao)), DialogInterface.BUTTON_POSITIVE);
		// Mia is closed after the confirmation.
		espera(() -> nomes().equals(List.of("Rex", "Thor", "Luna")));

		// Not adopted: the donor withdraws from the request going on, and the pet stays offered.
		clica(item("Thor", R.id.lnlAdotado));
		// The negative answer means not adopted, so the donor withdraws from Thor's pending
		// request.
		botao(esperaDialogo(principal.getString(R.string.adotar_pet_adotado)), DialogInterface.BUTTON_NEGATIVE);
		esperaDialogo(principal.getString(R.string.sucesso_desistencia)).dismiss();
		frg.onRefresh();
		// Thor keeps its options, and the request icon is gone.
		espera(() -> visivel("Thor", R.id.lnlAdotado) && !visivel("Thor", R.id.imgSolicitacao));
		assertTrue(naAdocao(3));
	}

	private void excluiCom(String sNome, int iMotivo) {
		clica(item(sNome, R.id.lnlExcluir));
		FrmExcluirAnuncio tela = (FrmExcluirAnuncio) abrePedido();
		clicaLinha(tela.findViewById(R.id.rcvExcluirAnuncio), tela.getString(iMotivo));
		clica(tela.findViewById(R.id.cmdRemover));
		devolve(tela);
	}

	// Clicks the row of the list that shows the text.
	private static void clicaLinha(RecyclerView rcv, String sTexto) {
		// Searches only laid-out rows and clicks the first whose text views include the text. If
		// none matches, it fails naming the text.
		for (int i = 0; i < rcv.getChildCount(); i++)
			if (textos(rcv.getChildAt(i)).contains(sTexto)) {
				clica(rcv.getChildAt(i));
				return;
			}
		throw new AssertionError(sTexto);
	}

	private void renova(String sNome) {
		clica(item(sNome, R.id.lnlRenovar));
		botao(esperaDialogo(principal.getString(R.string.msg_confirmar_renovacao)), DialogInterface.BUTTON_POSITIVE);
	}

	// The host's part: the store's purchase screen, started from the buy intent, comes back with its answer.
	private void pagamento() {
		// The previous request is compared by reference, so the wait ends only when a new purchase
		// request appears.
		ShadowActivity.IntentSenderRequest anterior = compra;
		espera(() -> shadowOf(principal).getLastIntentSenderRequest() != anterior);
		compra = shadowOf(principal).getLastIntentSenderRequest();
		// The request code the test expects for purchases.
		assertEquals(1016, compra.requestCode);
		// The pending intent's saved intent is handed back as the store's answer, together with
		// RESULT_OK.
		Intent resposta = shadowOf(((RoboIntentSender) compra.intentSender).getPendingIntent()).getSavedIntent();
		shadowOf(principal).callOnActivityResult(compra.requestCode, Activity.RESULT_OK, resposta);
	}

	// An adoption request of the user, sent with the app's own task.
	private void solicitaAdocao(long lCdUsuario, long lCdAnuncio) {
		AdocaoSolicitacao solicitacao = new AdocaoSolicitacao();
		solicitacao.lCdAnuncio = lCdAnuncio;
		solicitacao.lCdUsuarioAdotou = lCdUsuario;
		solicitacao.iFlContratoLidoAceito = 1;
		boolean[] bOk = new boolean[1];
		// Running the task on the calling thread does its background work inline; the idle then
		// delivers the callback, where b is success.
		new TaskEnviarAdocaoSolicitacao(principal, (c, i, b, o) -> bOk[0] = b, solicitacao).executeOnExecutor(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(bOk[0]);
	}

	// Whether the pet is in the adoption list, read with the app's own task.
	private boolean naAdocao(long lCdAnuncio) {
		ObtemAnuncios filtro = new ObtemAnuncios();
		// These three fields are set to -1; the rest of the filter keeps its defaults.
		filtro.iFlSexoPet = -1;
		filtro.iNrIdadeAnos = -1;
		filtro.iNrIdadeMeses = -1;
		List<ObtemAnunciosRetorno> lista = new ArrayList<>();
		// A failed task adds nothing, so this reports false.
		new TaskAnuncios(principal, (c, i, b, o) -> lista.addAll(b ? (List<ObtemAnunciosRetorno>) o[0] : List.of()), filtro).executeOnExecutor(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		for (ObtemAnunciosRetorno r : lista)
			if (r.lCdAnuncio == lCdAnuncio)
				return true;
		return false;
	}

	// The answer of the pet's details, read with the app's own task: the server's message when refused.
	private String detalhes(long lCdAnuncio) {
		String[] sResposta = new String[1];
		// An empty string on success, otherwise the server's message from o[0].
		new TaskObtemAnunciosDetalhes(principal, (c, i, b, o) -> sResposta[0] = b ? "" : (String) o[0], lCdAnuncio, "", "", 1).executeOnExecutor(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		return sResposta[0];
	}

	private void expira(long lCdAnuncio) throws Exception {
		// Reaches the server's own ad object and zeroes its private lAtivacao, which the tests use
		// to make the ad expire. The list only shows it after a refresh.
		Object anuncio = ((Map<?, ?>) estadoServidor("anuncios")).get(lCdAnuncio);
		Field ativacao = anuncio.getClass().getDeclaredField("lAtivacao");
		ativacao.setAccessible(true);
		ativacao.setLong(anuncio, 0);
	}

	// The dialog showing the message, once it shows.
	private static Dialog esperaDialogo(String sMensagem) {
		Dialog[] achado = new Dialog[1];
		// Keeps the last showing dialog whose message matches exactly. Dialogs without a message
		// view are skipped.
		espera(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && d.findViewById(android.R.id.message) != null
						&& sMensagem.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString()))
					achado[0] = d;
			return achado[0] != null;
		});
		return achado[0];
	}

	private static void botao(Dialog d, int iBotao) {
		// Tries the support AlertDialog first, otherwise casts to the framework one.
		clica(d instanceof AlertDialog ? ((AlertDialog) d).getButton(iBotao) : ((android.app.AlertDialog) d).getButton(iBotao));
	}

	private static List<String> textos(View v) {
		List<String> textos = new ArrayList<>();
		// Collects every TextView's text depth first, so a row matches on any label it shows.
		if (v instanceof TextView)
			textos.add(((TextView) v).getText().toString());
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				textos.addAll(textos(((ViewGroup) v).getChildAt(i)));
		return textos;
	}

	private FrmFiltroDoeSeuPet abreFiltro() {
		shadowOf(principal).clickMenuItem(R.id.mnuFiltro);
		FrmFiltroDoeSeuPet filtro = (FrmFiltroDoeSeuPet) abrePedido();
		// Ready once the type spinner has more than one entry, that is, after its options have
		// loaded.
		espera(() -> ((android.widget.Spinner) filtro.findViewById(R.id.cboTipo)).getCount() > 1);
		return filtro;
	}

	// The screen that FrmPrincipal or its tab started for a result, opened with the intent it was given.
	private Activity abrePedido() {
		// The request is kept for devolve, and each call takes the next request off the queue.
		pedido = shadowOf(principal).getNextStartedActivityForResult();
		try {
			return abre(Class.forName(pedido.intent.getComponent().getClassName()).asSubclass(Activity.class), pedido.intent);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	// What the screen answered goes back to the one that asked for it.
	private void devolve(Activity tela) {
		// Waits for the screen to finish, so its result code and data are final.
		espera(tela::isFinishing);
		shadowOf(principal).receiveResult(pedido.intent, shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());
		// Runs what the tab posted in answer to the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private RecyclerView lista() {
		return frg.getView().findViewById(R.id.rcvPets);
	}

	private List<String> nomes() {
		List<String> nomes = new ArrayList<>();
		RecyclerView rcv = lista();
		// Only laid-out children; the tall screen keeps all four ads laid out.
		for (int i = 0; i < rcv.getChildCount(); i++)
			nomes.add(((TextView) rcv.getChildAt(i).findViewById(R.id.lblNomePet)).getText().toString());
		return nomes;
	}

	private boolean visivel(String sNome, int iId) {
		// nomes is checked first because item throws when the pet is missing.
		return nomes().contains(sNome) && item(sNome, iId).isShown();
	}

	private View item(String sNome, int iId) {
		RecyclerView rcv = lista();
		for (int i = 0; i < rcv.getChildCount(); i++)
			if (((TextView) rcv.getChildAt(i).findViewById(R.id.lblNomePet)).getText().toString().equals(sNome))
				return rcv.getChildAt(i).findViewById(iId);
		throw new AssertionError(sNome + " não está na lista: " + nomes());
	}
}
