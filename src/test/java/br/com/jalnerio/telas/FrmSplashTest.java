/*
 * Tests the start as the launcher does it: FrmSplash asks for the storage permissions and then
 * opens FrmPrincipal, or closes when one is refused. Its static helpers are also used by other
 * tests. iniciaApp brings the app up to a loaded FrmPrincipal, localiza hands it a device
 * position, and adocoes gives its adoption list. The tests drive time with the main looper's
 * shadow, since the splash waits before it asks.
 */
package br.com.jalnerio.telas;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import br.com.jalnerio.R;
import br.com.jalnerio.TesteApp;
import br.com.jalnerio.util.Apoio;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start as the launcher does it: FrmSplash asks for the storage permission, its SplashWorker opens
 * FrmPrincipal with the adoption, donation and favourites tabs and the side menu.
 */
public class FrmSplashTest extends TesteApp {

	/**
	 * Both storage permissions, in the order the refusal test answers them.
	 */
	private static final String[] ARMAZENAMENTO = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

	// FrmPrincipal as the splash opens it, with the storage and location permissions granted as a user
	// would; its first tab has loaded the stand-in's pets.
	static FrmPrincipal iniciaApp() {
		// Granted before the splash is built, so no permission request holds it up.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ARMAZENAMENTO);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		FrmSplash splash = Robolectric.buildActivity(FrmSplash.class).setup().get();
		// The splash closes only after starting FrmPrincipal, which proxima then returns.
		espera(splash::isFinishing);
		FrmPrincipal principal = (FrmPrincipal) proxima(splash);
		// An adapter on the adoption list shows the first tab has loaded.
		espera(() -> adocoes(principal).getAdapter() != null);
		return principal;
	}

	// The device hands FrmPrincipal a location in São Paulo (praça da Sé).
	static void localiza(FrmPrincipal principal) {
		Location local = new Location(LocationManager.GPS_PROVIDER);
		local.setLatitude(-23.5505);
		local.setLongitude(-46.6333);
		shadowOf(principal.getSystemService(LocationManager.class)).simulateLocation(local);
		// The wait ends when the stored latitude is non-zero, so a fix exactly at latitude 0 would
		// never satisfy it.
		espera(() -> Apoio.retornaDadosLatLong(principal, "PREFS_LATITUDE") != 0);
	}

	static RecyclerView adocoes(Activity principal) {
		return principal.findViewById(R.id.rcvAdocoes);
	}

	@Test
	public void iniciaAtePrincipal() {
		FrmPrincipal principal = iniciaApp();

		assertEquals(principal.getString(R.string.actionbar_pet), ((Toolbar) principal.findViewById(R.id.toolbar)).getTitle());
		assertEquals(3, ((BottomNavigationView) principal.findViewById(R.id.bottomPrincipal)).getMenu().size());
		assertEquals(9, ((RecyclerView) principal.findViewById(R.id.rcvMenu)).getAdapter().getItemCount());
		// Three pets of the stand-in and its sponsored card; the tutorial opens at the first start.
		assertEquals(4, adocoes(principal).getAdapter().getItemCount());
		assertEquals(FrmTutorial.class.getName(), shadowOf(principal).getNextStartedActivity().getComponent().getClassName());
		// The counter is awaited rather than asserted, because it is filled after the list.
		espera(() -> texto(principal, R.id.lblQtdeAdotadosPlataforma).equals("127"));
	}

	@Test
	public void recusaDaPermissaoFecha() {
		FrmSplash splash = Robolectric.buildActivity(FrmSplash.class).setup().get();
		// Nothing is granted here; two seconds of looper time let the splash reach its permission
		// request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Request code 1 is the one answered below.
		assertEquals(1, shadowOf(splash).getLastRequestedPermission().requestCode);
		// Drains anything the splash started so the final null check sees only what the refusal
		// starts.
		shadowOf(splash).getNextStartedActivity();

		// One grant and one refusal: a single refused permission is enough for the splash to close
		// without starting FrmPrincipal.
		splash.onRequestPermissionsResult(1, ARMAZENAMENTO, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
