/*
 * Shared setup and steps for the ad tests, logged in as donor 1. Before each test, FrmPrincipal is
 * opened on its donation tab once its four ads are listed. The host's parts are set up in that
 * step as well: location grants, a bound billing service, and MIME types. The steps then walk the
 * chain from the add button, through the plans and the pet's form, to the photo screen, feeding in
 * gallery, camera and video answers. The request that opened each screen is kept, so sobe can send
 * each answer to its caller in Android's order. linha binds list rows by hand, and naAdocao and
 * detalhes read the server back with the app's own tasks.
 */
package br.com.jalnerio.telas;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.jalnerio.R;
import br.com.jalnerio.TesteApp;
import br.com.jalnerio.model.AnuncioDetalheMobile;
import br.com.jalnerio.model.ObtemAnuncios;
import br.com.jalnerio.model.ObtemAnunciosRetorno;
import br.com.jalnerio.tasks.TaskAnuncios;
import br.com.jalnerio.tasks.TaskObtemAnunciosDetalhes;
import br.com.jalnerio.util.Apoio;

import com.android.vending.billing.InAppBillingService;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the ad tests share: my ads (FrmPrincipal's donation tab) as the seeded donor 1 (Rex, Mia, Thor and
 * the expired Luna), and the way from its add button through the plan and the pet's data to the photos, with
 * the host's parts (location, billing service, gallery, camera) and the answers going back up the chain.
 */
public abstract class TesteAnuncio extends TesteApp {

	/**
	 * The FileProvider authority used to share test files with the screens; getUriForFile throws
	 * if no provider in the manifest declares it.
	 */
	static final String AUTORIDADE = "br.com.jalnerio.br.com.jalnerio";

	/**
	 * Kept to drive the main screen's lifecycle, which stops while the plans cover it and restarts
	 * on the way back.
	 */
	protected ActivityController<FrmPrincipal> controlePrincipal;
	protected FrmPrincipal principal;
	/**
	 * The donation tab's fragment, found after the tab is selected; its view holds the list and
	 * the add button.
	 */
	protected FrgPetsDoacao frg;
	// The screens of the chain with the requests that opened them, so each answer goes back to its caller.
	protected ShadowActivity.IntentForResult pedidoPlanos, pedidoPet, pedidoFoto;
	protected FrmAnuncioPlanos planos;
	protected FrmAnuncioCadastroPet pet;
	protected FrmAnuncioCadastroPetFoto foto;

	@Before
	public void abreMeusAnuncios() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		loga(1);
		Apoio.gravaPrefsValorBoolean(app, "PREFS_TUTORIAL_VISTO", true);
		// The host's part: the user's grants, the Play Store's billing service, the device's MIME types.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// The intent the app binds for billing; mapping it to InAppBillingService's binder makes
		// bindService connect in process.
		Intent compras = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(compras, new ComponentName(app, InAppBillingService.class),
				Robolectric.buildService(InAppBillingService.class).create().get().onBind(compras));
		// Registered so lookups for png and mp4 find a type under Robolectric.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");

		abrePrincipal();
		// Donor 1 has four ads; waiting for all four means the fragment's list is bound before any
		// test starts.
		espera(() -> meusAnuncios().size() == 4);
	}

	protected void abrePrincipal() {
		controlePrincipal = Robolectric.buildActivity(FrmPrincipal.class).setup();
		principal = controlePrincipal.get();
		((BottomNavigationView) principal.findViewById(R.id.bottomPrincipal)).setSelectedItemId(R.id.item_doacao);
		for (Object f : principal.getSupportFragmentManager().getFragments())
			if (f instanceof FrgPetsDoacao)
				frg = (FrgPetsDoacao) f;
	}

	@After
	public void naoPago() {
		// setPago is static state, so it is reset after each test to keep a paid purchase from
		// leaking into the next.
		InAppBillingService.setPago(false);
	}

	// From my ads' add button to the photo screen: the plan at iPlano, then the pet's data filled in.
	protected void ateFotos(int iPlano, String sNome) {
		atePet(iPlano);
		preenchePet(sNome);
		clica(pet.findViewById(R.id.cmdContinuar));
		abreFotos();
	}

	protected void atePet(int iPlano) {
		clica(frg.getView().findViewById(R.id.fabAdicionarPet));
		pedidoPlanos = shadowOf(principal).getNextStartedActivityForResult();
		planos = abre(FrmAnuncioPlanos.class, pedidoPlanos.intent);
		RecyclerView rcvPlanos = planos.findViewById(R.id.rcvSelecionarPlano);
		espera(() -> rcvPlanos.getAdapter() != null);
		// The plans cover my ads, whose screen stops; the host hands the device's location to the plans.
		controlePrincipal.pause().stop();
		localiza(planos);
		// linha binds row iPlano of the plans list, so any index in the adapter can be chosen,
		// seen or not.
		clica(linha(rcvPlanos, iPlano).findViewById(R.id.lnlItem));
		clica(planos.findViewById(R.id.cmdSelecionaPlano));

		pedidoPet = shadowOf(planos).getNextStartedActivityForResult();
		pet = abre(FrmAnuncioCadastroPet.class, pedidoPet.intent);
		// The sex combo gaining more than one item shows the form's lists have loaded from the
		// server.
		espera(() -> pet.<Spinner>findViewById(R.id.cboSexo).getCount() > 1);
	}

	// The device's position, as its location service hands it to the screen.
	protected static void localiza(Activity tela) {
		Location local = new Location(LocationManager.GPS_PROVIDER);
		local.setLatitude(-23.5);
		local.setLongitude(-46.6);
		local.setTime(System.currentTimeMillis());
		local.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// The fix is stamped with both the wall time and elapsed-realtime clock at now.
		shadowOf((LocationManager) tela.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(local);
		// Idles so the screen's location callback runs before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void abreFotos() {
		pedidoFoto = shadowOf(pet).getNextStartedActivityForResult();
		foto = abre(FrmAnuncioCadastroPetFoto.class, pedidoFoto.intent);
		// Idles so the photo screen's first posted work has run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void preenchePet(String sNome) {
		((EditText) pet.findViewById(R.id.txtNomeAnimal)).setText(sNome);
		// seleciona takes item codes, not positions: each code is turned into a position by
		// Apoio.retornaPosicaoComboImagem.
		seleciona(R.id.cboAno, "2024");
		seleciona(R.id.cboMes, "03");
		seleciona(R.id.cboDia, "10");
		// The user's touch, which lets a change of type rebuild the races.
		pet.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The type is chosen after the touch, so the races are rebuilt for it before the race is
		// picked.
		seleciona(R.id.cboTipo, "1");
		seleciona(R.id.cboRaca, "2");
		seleciona(R.id.cboPorte, "2");
		seleciona(R.id.cboSexo, "0");
		((EditText) pet.findViewById(R.id.txtDescricao)).setText("Dócil e brincalhão.");
	}

	protected void seleciona(int iId, String sCodigo) {
		Spinner cbo = pet.findViewById(iId);
		cbo.setSelection(Apoio.retornaPosicaoComboImagem(cbo, sCodigo));
		// Idles so the spinner's selection listener runs before the next selection.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// A picture of the given size picked in the gallery and cropped.
	protected void daGaleria(int iLargura, int iAltura) throws Exception {
		clica(foto.findViewById(R.id.imgAdicionarFoto));
		clica(ShadowDialog.getLatestDialog().findViewById(R.id.lnlGaleria));
		ShadowActivity.IntentForResult galeria = shadowOf(foto).getNextStartedActivityForResult();
		File fFoto = new File(foto.getCacheDir(), "escolhida.png");
		try (FileOutputStream saida = new FileOutputStream(fFoto)) {
			Bitmap.createBitmap(iLargura, iAltura, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, saida);
		}
		// Shared through FileProvider under AUTORIDADE, so the screen receives a content: URI for
		// the picture.
		shadowOf(foto).receiveResult(galeria.intent, Activity.RESULT_OK, new Intent().setData(FileProvider.getUriForFile(foto, AUTORIDADE, fFoto)));
		recorta();
	}

	// The camera writes its picture where the screen asked, then it is cropped.
	protected void daCamera() throws Exception {
		clica(foto.findViewById(R.id.imgAdicionarFoto));
		clica(ShadowDialog.getLatestDialog().findViewById(R.id.lnlCamera));
		ShadowActivity.IntentForResult camera = shadowOf(foto).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The screen supplies where the picture goes in EXTRA_OUTPUT; the camera's OK below
		// carries no data because the 30x50 picture is already there.
		Uri uri = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream saida = foto.getContentResolver().openOutputStream(uri)) {
			Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, saida);
		}
		shadowOf(foto).receiveResult(camera.intent, Activity.RESULT_OK, null);
		recorta();
	}

	private void recorta() {
		ShadowActivity.IntentForResult recorte = shadowOf(foto).getNextStartedActivityForResult();
		UCropActivity telaRecorte = Robolectric.buildActivity(UCropActivity.class, recorte.intent).create().get();
		// Only create() runs on the crop screen; its result code and intent are handed back as the
		// crop's answer.
		shadowOf(foto).receiveResult(recorte.intent, shadowOf(telaRecorte).getResultCode(), shadowOf(telaRecorte).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The device's camera app records within the screen's limit and writes the video where it was asked.
	protected void daCameraVideo() throws Exception {
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.android.camera";
		camera.activityInfo.name = "com.android.camera.VideoCamera";
		// Registers a camera app for ACTION_VIDEO_CAPTURE so a query for that action finds an
		// activity.
		shadowOf(foto.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
		clica(foto.findViewById(R.id.imgAdicionarFoto));
		clica(ShadowDialog.getLatestDialog().findViewById(R.id.lnlVideo));
		ShadowActivity.IntentForResult gravacao = shadowOf(foto).getNextStartedActivityForResult();
		// The screen must send a duration limit of 10 to the camera app.
		assertEquals(10, gravacao.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
		try (OutputStream saida = foto.getContentResolver().openOutputStream(gravacao.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			// Writes 2048 zero bytes to the URI the screen asked for, then answers OK with no
			// data.
			saida.write(new byte[2048]);
		}
		shadowOf(foto).receiveResult(gravacao.intent, Activity.RESULT_OK, null);
	}

	// A video of the given length (the device's media store tells it) picked in the gallery, of 2 KB or of the size given.
	protected void daGaleriaVideo(int iDuracao) throws Exception {
		// The two-argument form with 2048 bytes.
		daGaleriaVideo(iDuracao, 2048);
	}

	protected void daGaleriaVideo(int iDuracao, int iBytes) throws Exception {
		clica(foto.findViewById(R.id.imgAdicionarFoto));
		clica(ShadowDialog.getLatestDialog().findViewById(R.id.lnlVideoGaleria));
		ShadowActivity.IntentForResult galeria = shadowOf(foto).getNextStartedActivityForResult();
		// Named by duration so videos of different lengths in one test are kept in separate files.
		File fVideo = new File(foto.getCacheDir(), "video" + iDuracao + ".mp4");
		try (FileOutputStream saida = new FileOutputStream(fVideo)) {
			saida.write(new byte[iBytes]);
		}
		Uri uri = FileProvider.getUriForFile(foto, AUTORIDADE, fVideo);
		// The retriever's shadow answers METADATA_KEY_DURATION for this URI with iDuracao, so that
		// is the length the screen reads from the video.
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(foto, uri), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(iDuracao));
		shadowOf(foto).receiveResult(galeria.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	// The upload chain; the screens' answers go back up to my ads.
	protected void publica() {
		clica(foto.findViewById(R.id.cmdCadastrarPet));
		sobe();
	}

	protected void sobe() {
		// Answers go back innermost first: photos to the pet form, then the pet form to the plans.
		devolve(pet, pedidoFoto, foto);
		devolve(planos, pedidoPet, pet);
		// The main screen was stopped while covered, so it restarts before its result and resumes
		// after it, the order Android uses.
		controlePrincipal.restart();
		devolve(principal, pedidoPlanos, planos);
		controlePrincipal.resume();
	}

	// The Play Store's purchase screen answers what the billing stand-in put in its buy intent.
	protected static void respondeCompra(Activity tela) {
		espera(() -> shadowOf(tela).getLastIntentSenderRequest() != null);
		ShadowActivity.IntentSenderRequest compra = shadowOf(tela).getLastIntentSenderRequest();
		// The purchase is started as an IntentSender; the saved intent of its PendingIntent is the
		// answer the billing service prepared.
		Intent resposta = shadowOf(((RoboIntentSender) compra.intentSender).getPendingIntent()).getSavedIntent();
		// Replayed with RESULT_OK under the purchase's own request code, as the store's purchase
		// screen would answer.
		shadowOf(tela).callOnActivityResult(compra.requestCode, Activity.RESULT_OK, resposta);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void confirma() {
		clica(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
	}

	protected static void devolve(Activity origem, ShadowActivity.IntentForResult pedido, Activity tela) {
		// Waits for the child to finish so its result code and data are final before they are
		// replayed.
		espera(tela::isFinishing);
		// The answer is matched to the caller's handler through the request that opened the child.
		shadowOf(origem).receiveResult(pedido.intent, shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Row i of a list as its adapter binds it, with the row's own click handlers.
	protected static View linha(RecyclerView rcv, int i) {
		RecyclerView.Adapter adapter = rcv.getAdapter();
		// Creates and binds a fresh holder for position i instead of reading a laid-out child, so
		// rows off screen work as well.
		RecyclerView.ViewHolder holder = adapter.createViewHolder(rcv, adapter.getItemViewType(i));
		adapter.bindViewHolder(holder, i);
		return holder.itemView;
	}

	protected List<String> meusAnuncios() {
		List<String> nomes = new ArrayList<>();
		RecyclerView rcv = frg.getView().findViewById(R.id.rcvPets);
		// The list is empty while the adapter is still null.
		for (int i = 0; rcv.getAdapter() != null && i < rcv.getAdapter().getItemCount(); i++)
			nomes.add(((TextView) linha(rcv, i).findViewById(R.id.lblNomePet)).getText().toString());
		return nomes;
	}

	// The pet as the adoption list finds it by name, read with the app's own task; null when it isn't there.
	protected ObtemAnunciosRetorno naAdocao(String sNome) {
		ObtemAnuncios filtro = new ObtemAnuncios();
		filtro.sDsNomePet = sNome;
		// Only the name filters; the sex and both ages are passed as -1.
		filtro.iFlSexoPet = -1;
		filtro.iNrIdadeAnos = -1;
		filtro.iNrIdadeMeses = -1;
		List<ObtemAnunciosRetorno> lista = new ArrayList<>();
		// Runs on the test thread; the idle below lets the posted callback fill lista before it is
		// searched.
		new TaskAnuncios(principal, (c, i, b, o) -> lista.addAll((List<ObtemAnunciosRetorno>) o[0]), filtro).executeOnExecutor(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		// The server may return other pets; only an exact match on the name counts.
		for (ObtemAnunciosRetorno r : lista)
			if (sNome.equals(r.sDsNomePet))
				return r;
		return null;
	}

	// The ad's details as the server keeps them, read with the app's own task.
	protected AnuncioDetalheMobile detalhes(long lCdAnuncio) {
		AnuncioDetalheMobile[] lido = new AnuncioDetalheMobile[1];
		new TaskObtemAnunciosDetalhes(principal, (c, i, b, o) -> lido[0] = (AnuncioDetalheMobile) o[0], lCdAnuncio, "", "", 1).executeOnExecutor(Runnable::run);
		// Idles so the posted callback fills lido[0]; it stays null if the callback never runs.
		shadowOf(Looper.getMainLooper()).idle();
		return lido[0];
	}
}
