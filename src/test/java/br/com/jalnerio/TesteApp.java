/*
 * Each test gets a new ServidorStandIn, started before it and stopped after it, so no test sees
 * another's server state. Before each test, FileProvider's static folder cache is also emptied.
 * Subclasses then store a session with loga before opening screens, drive them with clica, and
 * wait on background work with espera, which polls a condition while giving the main looper time.
 * estadoServidor reads and changes the server's private state by reflection. semServidor sends the
 * https proxy to a port where nothing listens and always puts it back.
 */
package br.com.jalnerio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import br.com.jalnerio.model.LoginConfiguracoes;
import br.com.jalnerio.util.Apoio;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import servidor.ServidorStandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's screen tests share: the server stand-in on 127.0.0.1 reached through the JVM's
 * proxy settings (seeded donor 1 and adopter 2, password 123456), a logged session, clicks, waits for the
 * screens' tasks and the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TesteApp {

	protected ServidorStandIn servidor;

	@Before
	public void iniciaServidor() throws Exception {
		servidor = new ServidorStandIn(0);
		servidor.inicia();
		servidor.aponta();
		// FileProvider keeps the folders of the first test's app in a static cache; each test has its own.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		// The field is private and static, so it is opened by reflection and read with a null
		// receiver.
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	@After
	public void paraServidor() {
		servidor.para();
	}

	// A part of the server stand-in's state, for what the app has no call to set or read.
	@SuppressWarnings("unchecked")
	protected <T> T estadoServidor(String sCampo) throws Exception {
		// Two reflective steps: first the server's private "servicos" object, then the named field
		// on that object. A wrong name throws NoSuchFieldException.
		Field fServicos = servidor.getClass().getDeclaredField("servicos");
		fServicos.setAccessible(true);
		Object servicos = fServicos.get(servidor);
		Field fCampo = servicos.getClass().getDeclaredField(sCampo);
		fCampo.setAccessible(true);
		// Field.get hands back the field's own object, so a list or map returned here is live: the
		// test sees later server changes, and its writes reach the server. A wrong T only fails at
		// the caller's assignment.
		return (T) fCampo.get(servicos);
	}

	// The session that a login stores.
	protected static void loga(long lCdUsuario) {
		// Only the user id is filled in; every other setting keeps its default.
		LoginConfiguracoes login = new LoginConfiguracoes();
		login.lCdUsuario = lCdUsuario;
		Apoio.armazenaDadosConfiguracoes(RuntimeEnvironment.getApplication(), login);
	}

	protected static <T extends Activity> T abre(Class<T> classe, Intent intent) {
		// setup() runs the activity through create, start, resume and visible, so its views exist
		// on return.
		return Robolectric.buildActivity(classe, intent).setup().get();
	}

	// The screen that an activity started last, opened with the intent it was given.
	protected static Activity proxima(Activity origem) {
		// This takes the intent off the queue, so a second call sees the next one. The origin must
		// have started an activity, or the intent is null.
		Intent intent = shadowOf(origem).getNextStartedActivity();
		try {
			return abre(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	// OblevexClick drops a click within a second of the last one, so the clock moves on first.
	protected static void clica(View v) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		v.performClick();
		// Runs whatever the click posted before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String texto(Activity a, int iId) {
		return ((TextView) a.findViewById(iId)).getText().toString();
	}

	// The message of the dialog shown last, support or framework AlertDialog alike.
	protected static String mensagem() {
		Dialog dialogo = ShadowDialog.getLatestDialog();
		// Gives null both when no dialog was shown and when the dialog has no message view.
		TextView mensagem = dialogo == null ? null : (TextView) dialogo.findViewById(android.R.id.message);
		return mensagem == null ? null : mensagem.getText().toString();
	}

	// The screens' tasks run on their own thread; their answers come through the main looper.
	protected static void espera(BooleanSupplier condicao) {
		// Up to 400 rounds of 25 ms sleep plus 25 ms of looper time, about 10 s of each. A
		// condition that is already true returns at once without sleeping.
		for (int i = 0; i < 400 && !condicao.getAsBoolean(); i++) {
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			// The sleep lets the task's thread progress, and idleFor delivers any result it posted
			// to the main thread.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
		// Checked once more, so a timeout fails the test instead of returning quietly.
		assertTrue(condicao.getAsBoolean());
	}

	// The server out of reach while the action runs: the https proxy points at a closed port.
	protected static void semServidor(Runnable acao) throws IOException {
		// The current port is kept for the restore, so the proxy port must already be set when
		// this runs.
		String sPorta = System.getProperty("https.proxyPort");
		// Port 0 gives a free port. The socket closes at the end of the try, which leaves nothing
		// listening there.
		try (ServerSocket fechada = new ServerSocket(0)) {
			System.setProperty("https.proxyPort", String.valueOf(fechada.getLocalPort()));
		}
		try {
			acao.run();
		} finally {
			// In finally, so a failing assertion in the action still restores the proxy for later
			// tests.
			System.setProperty("https.proxyPort", sPorta);
		}
	}
}
