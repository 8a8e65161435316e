package start;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.jalnerio.telas.FrmSplash;
import servidor.ServidorStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, as the launcher does it, with Robolectric as the host: the stand-in server on 127.0.0.1
 * (reached through the JVM's proxy settings), the Application and FrmSplash from the manifest, the
 * storage and location permissions granted as a user would, a position from the location service; it
 * follows the screens the app opens and prints those it reaches. Run by the README's start command (not
 * part of the test run).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	public static void main(String[] args) throws Exception
	{
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		ServidorStandIn servidor = new ServidorStandIn(0);
		servidor.inicia();
		servidor.aponta();
		Result result = new JUnitCore().run(StartApp.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		servidor.para();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// The device's position, as the location service would hand it (São Paulo).
		Location local = new Location(LocationManager.GPS_PROVIDER);
		local.setLatitude(-23.5505);
		local.setLongitude(-46.6333);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(local);
		List<Activity> telas = new ArrayList<>();
		telas.add(Robolectric.buildActivity(FrmSplash.class).setup().get());
		for (int i = 0; i < 100; i++)
		{
			espera(100);
			Intent proxima = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (proxima != null)
				telas.add(Robolectric.buildActivity(Class.forName(proxima.getComponent().getClassName()).asSubclass(Activity.class), proxima).setup().get());
		}
		for (Activity tela : telas)
		{
			if (tela.isFinishing())
				continue;
			System.out.println("== Tela: " + tela.getClass().getSimpleName());
			if (tela instanceof AppCompatActivity && ((AppCompatActivity) tela).getSupportActionBar() != null)
				System.out.println("Título: " + ((AppCompatActivity) tela).getSupportActionBar().getTitle());
			imprime(tela.getWindow().getDecorView(), "");
		}
	}

	private static void espera(long ms) throws InterruptedException
	{
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void imprime(View v, String recuo)
	{
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(recuo + ((TextView) v).getText());
		if (v instanceof RecyclerView)
			System.out.println(recuo + "[lista: " + ((RecyclerView) v).getAdapter().getItemCount() + " itens]");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				imprime(((ViewGroup) v).getChildAt(i), v instanceof RecyclerView ? recuo + "  - " : recuo);
	}
}
