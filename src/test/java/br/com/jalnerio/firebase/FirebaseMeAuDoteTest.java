/*
 * Starts the messaging service with intents that look like delivered pushes: a
 * "gcm.notification.body" text plus key/value extras. It then reads the notification posted to the
 * shadow NotificationManager. abreApp replays a notification's content intent through FrmSplash,
 * waits for the splash to hand over, and opens FrmPrincipal with that intent, so each test can
 * check what the main screen started next. The token test runs the instance ID service, compares
 * the stored "prefs_token" with FirebaseInstanceId's token, then starts FrmPrincipal and polls the
 * server's live device list until that token is registered for user 1.
 */
package br.com.jalnerio.firebase;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import br.com.jalnerio.R;
import br.com.jalnerio.TesteApp;
import br.com.jalnerio.model.UsuariosEquipamentos;
import br.com.jalnerio.telas.FrmAdocaoDetalhes;
import br.com.jalnerio.telas.FrmListaChatGeral;
import br.com.jalnerio.telas.FrmPrincipal;
import br.com.jalnerio.telas.FrmSplash;
import br.com.jalnerio.util.Apoio;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push: the messaging service started with each kind of push's extras posts its notification, whose
 * intent opens the app (through FrmSplash, as the launcher does) where it says; the token refresh stores
 * the token that the next start sends.
 */
public class FirebaseMeAuDoteTest extends TesteApp {

	/**
	 * Instance fields, so each test method gets them fresh.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notificacoes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	// What the host grants; the tutorial was seen on an earlier start.
	@Before
	public void inicia() {
		// Granted up front so the screens opened from a notification don't stop to ask for
		// permissions.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Apoio.gravaPrefsValorBoolean(app, "PREFS_TUTORIAL_VISTO", true);
		// The session must exist before the splash runs, or the app would open logged out.
		loga(1);
	}

	@Test
	public void chatAbreAsConversas() {
		// The chat push carries the pair extra=chat.
		Notification n = push("Nova mensagem sobre o Rex", "extra", "chat");
		assertEquals("Nova mensagem sobre o Rex", shadowOf(n).getContentText().toString());
		FrmPrincipal principal = abreApp(n);
		// FrmPrincipal goes straight on to the general chat list.
		assertEquals(FrmListaChatGeral.class.getName(), shadowOf(principal).getNextStartedActivity().getComponent().getClassName());

		// While the chat screen is open, a chat push shows nothing.
		Apoio.gravaPrefsValorBoolean(app, "PREFS_TELA_CHAT", true);
		// push gives null when the service posted nothing.
		assertNull(push("Outra mensagem", "extra", "chat"));
	}

	@Test
	public void interesseAbreOPet() {
		// The push carries the ad id as the text "2"; the details intent must carry it as the long
		// CD_ANUNCIO.
		FrmPrincipal principal = abreApp(push("Alguém se interessou pela Mia", "interesse", "2"));
		ShadowActivity.IntentForResult detalhes = shadowOf(principal).getNextStartedActivityForResult();
		assertEquals(FrmAdocaoDetalhes.class.getName(), detalhes.intent.getComponent().getClassName());
		assertEquals(2, detalhes.intent.getLongExtra("CD_ANUNCIO", 0));
	}

	@Test
	public void solicitacaoERenovacaoAbremMeusAnuncios() {
		// The renewal push is only checked through its saved intent, not opened.
		Intent renovacao = shadowOf(push("O anúncio da Luna venceu", "renovacao", "4").contentIntent).getSavedIntent();
		assertTrue(renovacao.getBooleanExtra("PREFS_PUSH_ABRIR_DOE_PET", false));
		assertEquals(4, renovacao.getLongExtra("EXTRA_CD_ANUNCIO", 0));
		FrmPrincipal principal = abreApp(push("Pedido de adoção do Thor", "solicitacao", "3"));
		// The request push leaves PREFS_SOLICITACAO set for the main screen.
		assertTrue(Apoio.retornaPrefsValorBoolean(app, "PREFS_SOLICITACAO"));
		// The page change is only checked after two seconds of looper time; the expected page is
		// index 1, not the first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, ((ViewPager) principal.findViewById(R.id.viewPager)).getCurrentItem());
	}

	@Test
	public void pushSimplesSoAbreOApp() {
		Notification n = push("Novos pets perto de você");
		Intent abre = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(FrmSplash.class.getName(), abre.getComponent().getClassName());
		assertFalse(abre.hasExtra("PREFS_PUSH_ABRIR_CHAT") || abre.hasExtra("PREFS_PUSH_ABRIR_DETALHE_PET") || abre.hasExtra("PREFS_PUSH_ABRIR_DOE_PET"));
	}

	@Test
	public void tokenNovoVaiNoProximoInicio() throws Exception {
		// Arguments are flags 0 and start id 1, as for a first start.
		Robolectric.buildService(FirebaseMeAuDoteInstanceIDService.class).create().startCommand(0, 1);
		String sToken = FirebaseInstanceId.getInstance().getToken();
		assertEquals(sToken, Apoio.retornaConfigValorStringNormal(app, "prefs_token"));

		// The server's own list, so the lambda below sees devices added after this line.
		List<UsuariosEquipamentos> aparelhos = estadoServidor("aparelhos");
		Robolectric.buildActivity(FrmPrincipal.class).setup();
		// Polled, because the token is sent by the main screen's background task, not during
		// setup.
		espera(() -> aparelhos.stream().anyMatch(a -> a.sDsTokenPush.equals(sToken) && a.lCdUsuario == 1));
	}

	// The push delivered with these extras (the body, then key/value pairs); the notification it posted, or null.
	private Notification push(String sCorpo, String... sChaveValor) {
		// Clearing first makes get(0) this push's notification and not one left by an earlier
		// call.
		notificacoes.cancelAll();
		Intent intent = new Intent().putExtra("gcm.notification.body", sCorpo);
		// The varargs are read in pairs, so ("interesse", "2") becomes the extra interesse=2. An
		// odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < sChaveValor.length; i += 2)
			intent.putExtra(sChaveValor[i], sChaveValor[i + 1]);
		Robolectric.buildService(FirebaseMeAuDoteMessagingService.class, intent).create().startCommand(0, 1);
		List<Notification> postadas = shadowOf(notificacoes).getAllNotifications();
		return postadas.isEmpty() ? null : postadas.get(0);
	}

	// A tap on the notification: its intent starts the splash, which goes on to the main screen.
	private static FrmPrincipal abreApp(Notification n) {
		Intent intent = shadowOf(n.contentIntent).getSavedIntent();
		FrmSplash splash = Robolectric.buildActivity(FrmSplash.class, intent).setup().get();
		// Gives the splash 1.5 s of looper time before polling for the activity it starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		espera(() -> shadowOf(splash).peekNextStartedActivity() != null);
		// The cast fails if the splash started anything other than FrmPrincipal.
		return (FrmPrincipal) proxima(splash);
	}
}
