/*
 * Tests what FrmPrincipal does around its lists. It opens the tutorial only on the first start. It
 * uploads the device's location, and FrmAnuncioPlanos does the same. It asks for a rating after an
 * adoption or a chat, and a shared link reaches the pet through FrmDeepLink. Every test starts
 * with the location permissions granted and PREFS_ATUALIZA_ADOCOES set in inicia. Every test but
 * the tutorial one also sets PREFS_TUTORIAL_VISTO, so no tutorial covers the main screen. Location
 * fixes are pushed through the shadow LocationManager. Server-side effects are read from the live
 * map that estadoServidor returns.
 */
package br.com.jalnerio.telas;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import br.com.jalnerio.R;
import br.com.jalnerio.TesteApp;
import br.com.jalnerio.util.Apoio;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * What FrmPrincipal does around its lists: the tutorial on the first start, the location it uploads (and
 * the plans screen likewise), the rating prompt after an adoption or a chat, and a shared link that opens
 * the pet through FrmDeepLink.
 */
public class FrmPrincipalInicioTest extends TesteApp {

	/**
	 * The Robolectric application shared by all tests for permissions, preferences and system
	 * services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	// What the host grants and what FrmSplash writes before it starts FrmPrincipal.
	@Before
	public void inicia() {
		// Granted before any FrmPrincipal is built, so it can register for location updates.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Apoio.gravaPrefsValorBoolean(app, "PREFS_ATUALIZA_ADOCOES", true);
	}

	@Test
	public void tutorialSoNaPrimeiraVez() {
		FrmPrincipal principal = Robolectric.buildActivity(FrmPrincipal.class).setup().get();
		// This test never sets PREFS_TUTORIAL_VISTO, so the tutorial is the first screen
		// FrmPrincipal starts.
		Activity tutorial = proxima(principal);
		assertTrue(tutorial instanceof FrmTutorial);

		// Five pages: four "avançar" reach the last, where the label turns to "finalizar", which closes it.
		for (int i = 0; i < 4; i++)
			clica(tutorial.findViewById(R.id.lblFinalizar));
		assertEquals(tutorial.getString(R.string.finalizar), texto(tutorial, R.id.lblFinalizar));
		// After four clicks the label reads "finalizar" but the tutorial is still open; only the
		// fifth click closes it.
		assertFalse(tutorial.isFinishing());
		clica(tutorial.findViewById(R.id.lblFinalizar));
		assertTrue(tutorial.isFinishing());

		FrmPrincipal outra = Robolectric.buildActivity(FrmPrincipal.class).setup().get();
		// A second FrmPrincipal starts nothing, so finishing the tutorial is remembered beyond the
		// first instance.
		assertNull(shadowOf(outra).getNextStartedActivity());
	}

	@Test
	public void enviaLocalizacao() throws Exception {
		// The tutorial is skipped so no screen opens over FrmPrincipal and it keeps receiving
		// location.
		Apoio.gravaPrefsValorBoolean(app, "PREFS_TUTORIAL_VISTO", true);
		loga(2);
		LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The server's positions keyed by user code, latitude at index 0 and longitude at 1, as
		// strings; the map is read live, so later uploads show in it.
		Map<Long, String[]> posicoes = estadoServidor("posicoes");

		ActivityController<FrmPrincipal> principal = Robolectric.buildActivity(FrmPrincipal.class).setup();
		shadowOf(lm).simulateLocation(local(-23.5614, -46.6559));
		// The fix -23.5614 is handed to the location manager; the wait holds until user 2's entry
		// carries it as a string.
		espera(() -> posicoes.get(2L)[0].equals("-23.5614"));
		assertEquals("-46.6559", posicoes.get(2L)[1]);
		// The same latitude is also kept locally under PREFS_LATITUDE; delta 0 demands the exact
		// value.
		assertEquals(-23.5614, Apoio.retornaDadosLatLong(app, "PREFS_LATITUDE"), 0);

		// The plans screen, opened as the donation page opens it, uploads where the user is when it loads.
		principal.pause().stop();
		Robolectric.buildActivity(FrmAnuncioPlanos.class, new Intent(app, FrmAnuncioPlanos.class)).setup();
		shadowOf(lm).simulateLocation(local(-22.9068, -43.1729));
		espera(() -> posicoes.get(2L)[0].equals("-22.9068"));
	}

	@Test
	public void localizacaoParaQuandoATelaSai() {
		Apoio.gravaPrefsValorBoolean(app, "PREFS_TUTORIAL_VISTO", true);
		LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		// Created, then resumed, and resumed once more after a pause without a stop: once stopped, no updates remain.
		ActivityController<FrmPrincipal> principal = Robolectric.buildActivity(FrmPrincipal.class).setup();
		// The pause and resume re-run registration; exactly one listener afterwards shows a second
		// resume does not add a duplicate.
		principal.pause().resume();
		// Idles so anything the resume posted runs before the listeners are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		principal.pause().stop();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void avaliacaoAposAdocaoOuChat() {
		Apoio.gravaPrefsValorBoolean(app, "PREFS_TUTORIAL_VISTO", true);
		loga(2);
		FrmPrincipal principal = Robolectric.buildActivity(FrmPrincipal.class).setup().get();
		// Waits for the adoption list, since row 0 is clicked right after.
		RecyclerView lista = listaAdocao(principal);

		// The details screen closes with 2 once the adoption is asked for; the list then asks for a rating.
		clica(lista.getChildAt(0).findViewById(R.id.lnlItem));
		ShadowActivity.IntentForResult detalhes = shadowOf(principal).getNextStartedActivityForResult();
		assertEquals(FrmAdocaoDetalhes.class.getName(), detalhes.intent.getComponent().getClassName());
		// Code 2 with no data is replayed to FrmPrincipal's result handler; the prompt is checked
		// with no wait, so it appears straight away.
		shadowOf(principal).receiveResult(detalhes.intent, 2, null);
		AlertDialog avaliar = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(principal.getString(R.string.avaliar_opiniao), mensagem());
		clica(avaliar.getButton(DialogInterface.BUTTON_POSITIVE));
		// The positive button starts a view of the store page for the package.
		assertEquals("market://details?id=br.com.jalnerio", shadowOf(principal).getNextStartedActivity().getDataString());

		// The chat closes with OK after an adoption asked there: the same prompt.
		clica(lista.getChildAt(0).findViewById(R.id.imgChat));
		ShadowActivity.IntentForResult chat = shadowOf(principal).getNextStartedActivityForResult();
		assertEquals(FrmChat.class.getName(), chat.intent.getComponent().getClassName());
		shadowOf(principal).receiveResult(chat.intent, Activity.RESULT_OK, new Intent());
		// assertNotSame shows a new prompt was built for the chat, not the first one left showing.
		assertNotSame(avaliar, ShadowDialog.getLatestDialog());
		assertEquals(principal.getString(R.string.avaliar_opiniao), mensagem());
	}

	@Test
	public void linkCompartilhadoAbreOPet() {
		Apoio.gravaPrefsValorBoolean(app, "PREFS_TUTORIAL_VISTO", true);
		FrmPrincipal principal = Robolectric.buildActivity(FrmPrincipal.class).setup().get();
		RecyclerView lista = listaAdocao(principal);
		// The name on row 0 is kept to check the details screen reached through the link.
		String sNome = ((android.widget.TextView) lista.getChildAt(0).findViewById(R.id.lblNomeAnimal)).getText().toString();
		clica(lista.getChildAt(0).findViewById(R.id.imgCompartilhar));
		// The share button starts a chooser; the ACTION_SEND itself is wrapped in its
		// EXTRA_INTENT, as Intent.createChooser does.
		Intent envio = shadowOf(principal).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		// The first run of non-space characters starting with "http" in the shared text is taken
		// as the link.
		Matcher link = Pattern.compile("http\\S+").matcher(envio.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(link.find());

		// The link, opened in a browser, resolves through the manifest's filter to FrmDeepLink.
		Intent abre = new Intent(Intent.ACTION_VIEW, Uri.parse(link.group())).addCategory(Intent.CATEGORY_BROWSABLE);
		// Resolution goes through the manifest's intent filters as Robolectric loads them, so this
		// checks the filter, not only FrmDeepLink.
		ResolveInfo destino = app.getPackageManager().resolveActivity(abre, 0);
		assertEquals(FrmDeepLink.class.getName(), destino.activityInfo.name);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// setClassName pins the intent to the resolved screen so abre builds exactly that one.
		FrmDeepLink deepLink = abre(FrmDeepLink.class, abre.setClassName(app, destino.activityInfo.name));
		Activity novaPrincipal = proxima(deepLink);
		// FrmDeepLink starts a new FrmPrincipal and closes itself.
		assertTrue(deepLink.isFinishing());

		ShadowActivity.IntentForResult detalhes = shadowOf(novaPrincipal).getNextStartedActivityForResult();
		Activity telaDetalhes = abre(FrmAdocaoDetalhes.class, detalhes.intent);
		// The pet's name is compared ignoring case against the list's label.
		espera(() -> texto(telaDetalhes, R.id.lblNomePet).equalsIgnoreCase(sNome));
	}

	/**
	 * Waits for an adapter and at least one laid-out child, because callers use getChildAt(0)
	 * right away.
	 */
	private static RecyclerView listaAdocao(FrmPrincipal principal) {
		RecyclerView lista = principal.findViewById(R.id.rcvAdocoes);
		espera(() -> lista.getAdapter() != null && lista.getChildCount() > 0);
		return lista;
	}

	/**
	 * A GPS fix at the given point, stamped with the current time.
	 */
	private static Location local(double dLatitude, double dLongitude) {
		Location local = new Location(LocationManager.GPS_PROVIDER);
		local.setLatitude(dLatitude);
		local.setLongitude(dLongitude);
		local.setTime(System.currentTimeMillis());
		return local;
	}
}
