/*
 * Exercises the Apoio helpers and GerenciadorCompras under Robolectric, which supplies a real
 * application context, shared preferences, storage and a connectivity shadow. Each test prepares
 * its own files or preference entries, calls the helpers in the order the screens use them, and
 * checks results through public reads such as file contents, the preferences file or the last
 * intent sender request. The billing test binds the InAppBillingService test service directly
 * through onServiceConnected and switches its paid flag, so the paid state is static and must be
 * reset after every test.
 */
package br.com.jalnerio.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import br.com.jalnerio.R;
import br.com.jalnerio.model.Anuncios;
import br.com.jalnerio.model.EnvioAnuncioServidor;
import br.com.jalnerio.model.LoginConfiguracoes;
import br.com.jalnerio.model.ObjetoEnvio;
import br.com.jalnerio.model.Transacoes;

import com.android.vending.billing.InAppBillingService;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;

import java.io.File;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the jobs rest on in Apoio and GerenciadorCompras: the server envelope and an ad saved for
 * later, protecting data for the wire, the session, media files named by index, documents, dates,
 * connection errors and the purchase check.
 */
@RunWith(RobolectricTestRunner.class)
public class ApoioTest
{
	/**
	 * The Robolectric application is the single context passed to every helper, so folders and
	 * preferences written in one step are visible to the next within a test.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Runs after each test so a paid state set in compraSoComPagamento cannot carry into another
	 * test that expects unpaid billing.
	 */
	@After
	public void naoPago()
	{
		InAppBillingService.setPago(false);
	}

	@Test
	public void anuncioGravadoParaDepoisVoltaPeloEnvelope() throws Exception
	{
		// As FrmAnuncioCadastroPetFoto writes anuncio.dat and FrmAnunciosPendentes reads it back.
		Anuncios anuncio = new Anuncios();
		anuncio.sDsNomePet = "Rex";
		Transacoes transacoes = new Transacoes();
		transacoes.fVlTransacao = 9.9f;
		HashMap<String, Object> hashMapEnvio = new HashMap<>();
		hashMapEnvio.put("ANUNCIO", anuncio);
		hashMapEnvio.put("TRANSACOES", transacoes);
		hashMapEnvio.put("CD_PLANO_GOOGLE", "plano_ouro");
		hashMapEnvio.put("VL_QTDE_FOTOS", 5);
		hashMapEnvio.put("FL_ANUNCIO_PERMITE_VIDEO", 1);

		// The folder is named by a timestamp-like key; the read below reaches the same file
		// through getPathCacheImagens plus that key, which shows the ad folders live directly
		// under the cache images path.
		String sPasta = Apoio.getPathArmazenamentoAnuncios(ctx, "20240101120000");
		Apoio.criaPastaArmazenamentoAnuncios(ctx, sPasta);
		// A second folder with no anuncio.dat is created only so apagaPastaSemDat has something to
		// remove.
		Apoio.criaPastaArmazenamentoAnuncios(ctx, Apoio.getPathArmazenamentoAnuncios(ctx, "abandonado"));
		// montaObjetoEnvioJSON wraps the whole map into an envelope; the map keys ANUNCIO,
		// TRANSACOES, CD_PLANO_GOOGLE, VL_QTDE_FOTOS and FL_ANUNCIO_PERMITE_VIDEO come back as the
		// matching EnvioAnuncioServidor fields.
		Apoio.gravaArquivo(Apoio.montaObjetoEnvioJSON(hashMapEnvio).getBytes(), new File(sPasta, "anuncio.dat"));

		Gson gson = Apoio.criaGsonPadrao();
		ObjetoEnvio objetoEnvio = gson.fromJson(Apoio.leArquivo(new File(Apoio.getPathCacheImagens(ctx) + "/20240101120000/anuncio.dat")), ObjetoEnvio.class);
		// The payload is parsed twice: sObjeto holds the inner JSON as a string, so it needs its
		// own fromJson call.
		EnvioAnuncioServidor envio = gson.fromJson(objetoEnvio.sObjeto, EnvioAnuncioServidor.class);
		assertEquals("Rex", envio.anuncios.sDsNomePet);
		assertEquals(9.9f, envio.transacoes.fVlTransacao, 0.001f);
		assertEquals("plano_ouro", envio.sCdPlanoGoogle);
		assertEquals(5, envio.iVlQtdeFotos);
		assertEquals(1, envio.iFlAnuncioPermiteVideo);
		// The envelope carries fixed platform, language and version values alongside the payload.
		assertEquals(1, objetoEnvio.iPlataforma);
		assertEquals(1, objetoEnvio.iIdioma);
		assertEquals("1.0", objetoEnvio.sVersao);

		// The start drops folders without anuncio.dat and keeps the saved ad.
		Apoio.apagaPastaSemDat(ctx);
		// True because exactly one folder still holds anuncio.dat; once it is deleted the check
		// turns false.
		assertTrue(Apoio.verificaAnunciosPendentes(ctx));
		assertFalse(new File(Apoio.getPathArmazenamentoAnuncios(ctx, "abandonado")).exists());
		Apoio.apagaPastaImagensCache(sPasta);
		assertFalse(Apoio.verificaAnunciosPendentes(ctx));

		// sObjeto is always the JSON text of the argument: null becomes the text null, and a
		// string keeps its quotes.
		assertEquals("null", gson.fromJson(Apoio.montaObjetoEnvioJSON(null), ObjetoEnvio.class).sObjeto);
		assertEquals("\"01310-100\"", gson.fromJson(Apoio.montaObjetoEnvioJSON("01310-100"), ObjetoEnvio.class).sObjeto);
	}

	@Test
	public void protegeERecuperaConformeOsFlags() throws Exception
	{
		byte[] bDados = "{\"Codigo\":1,\"Mensagem\":\"ok\"}".getBytes(StandardCharsets.UTF_8);

		// All four flag combinations must round-trip to the original bytes.
		for (boolean bEncrypt : new boolean[]{false, true})
		{
			for (boolean bCompress : new boolean[]{false, true})
			{
				byte[] bProtegido = Apoio.protegeDados(bDados, bEncrypt, bCompress, Apoio.B_CHAVE_ARR_KEY, Apoio.B_CHAVE_ARR_IV);
				assertArrayEquals(bDados, Apoio.recuperaDadoProtegido(bProtegido, bEncrypt, bCompress, Apoio.B_CHAVE_ARR_KEY, Apoio.B_CHAVE_ARR_IV));
				// Output differs from input whenever either flag is set; with both flags off the
				// bytes pass through unchanged.
				assertEquals(bEncrypt || bCompress, !Arrays.equals(bDados, bProtegido));
			}
		}

		// Compression comes first: the compressed-only form is gzip, and decrypting leaves that gzip.
		byte[] bSoCompactado = Apoio.protegeDados(bDados, false, true, Apoio.B_CHAVE_ARR_KEY, Apoio.B_CHAVE_ARR_IV);
		assertEquals((byte) 0x1f, bSoCompactado[0]);
		assertEquals((byte) 0x8b, bSoCompactado[1]);
		byte[] bCompleto = Apoio.protegeDados(bDados, true, true, Apoio.B_CHAVE_ARR_KEY, Apoio.B_CHAVE_ARR_IV);
		// Decrypting without decompressing yields exactly the compressed-only form, so protection
		// compresses then encrypts and recovery must undo the steps in reverse order.
		assertArrayEquals(bSoCompactado, Apoio.recuperaDadoProtegido(bCompleto, true, false, Apoio.B_CHAVE_ARR_KEY, Apoio.B_CHAVE_ARR_IV));
	}

	@Test
	public void sessaoEPreferenciasNoArquivoPreferencias()
	{
		// A fresh preferences file has no user, so the session starts logged out.
		assertFalse(Apoio.verificaUsuarioLogado(ctx));

		LoginConfiguracoes login = new LoginConfiguracoes();
		login.lCdUsuario = 42;
		login.sDsEmail = "ana@exemplo.com";
		Apoio.armazenaDadosConfiguracoes(ctx, login);
		// The login's lCdUsuario is stored under CD_USUARIO and read back as a long.
		assertEquals(42, Apoio.retornaConfigValorLongUsuario(ctx, "CD_USUARIO"));
		assertTrue(Apoio.verificaUsuarioLogado(ctx));

		// Logout resets the user code to 0, which is what verificaUsuarioLogado tests against.
		Apoio.realizaLogout(ctx);
		assertEquals(0, Apoio.retornaConfigValorLongUsuario(ctx, "CD_USUARIO"));
		assertFalse(Apoio.verificaUsuarioLogado(ctx));

		// FrmSplash, FrmPrincipal and the oblevex library read this file directly.
		Apoio.armazenaDadosLatLong(ctx, "-23.5505", "-46.6333");
		Apoio.gravaPrefsValorString(ctx, "prefs_token", "tk");
		// Coordinates are stored as strings: retornaDadosLatLong parses them to double while
		// retornaConfigValorStringNormal returns the raw text.
		assertEquals(-23.5505, Apoio.retornaDadosLatLong(ctx, "PREFS_LATITUDE"), 0);
		assertEquals("-46.6333", Apoio.retornaConfigValorStringNormal(ctx, "PREFS_LONGITUDE"));
		assertEquals("tk", ctx.getSharedPreferences("preferencias", Context.MODE_PRIVATE).getString("prefs_token", ""));
		// The device record picks its push token from the prefs_token entry written above.
		assertEquals("tk", Apoio.obtemAparelhoUsuario(ctx).sDsTokenPush);
	}

	@Test
	public void apagarUmaMidiaRenumeraAsSeguintes() throws Exception
	{
		String sPasta = Apoio.getPathArmazenamentoAnuncios(ctx, "renumera");
		Apoio.criaPastaArmazenamentoAnuncios(ctx, sPasta);
		// Media files are named by position with their own extension, mixing images and videos.
		String[] arrArquivos = {"0.png", "1.mp4", "2.png", "3.mp4"};
		for (String sArquivo : arrArquivos)
			Apoio.gravaArquivo(sArquivo.getBytes(), new File(sPasta, sArquivo));

		// Deleting index 1 removes 1.mp4 and moves each later file down one index while keeping
		// its extension: 2.png becomes 1.png and 3.mp4 becomes 2.mp4.
		Apoio.apagaImagemEspecifica(sPasta, "1");

		String[] arrRestantes = new File(sPasta).list();
		// File.list gives no order, so the names are sorted before comparison.
		Arrays.sort(arrRestantes);
		assertArrayEquals(new String[]{"0.png", "1.png", "2.mp4"}, arrRestantes);
		// Each file's content is its old name, proving the files were renamed, not rewritten.
		assertEquals("2.png", Apoio.leArquivo(new File(sPasta, "1.png")));
		assertEquals("3.mp4", Apoio.leArquivo(new File(sPasta, "2.mp4")));
	}

	@Test
	public void cpfECnpjConferemOsDigitos()
	{
		// Under the mod-11 rule the first nine digits weighted 10 down to 2 sum to 295, 295 mod 11
		// is 9 and 11 minus 9 gives 2; the ten digits weighted 11 down to 2 sum to 347, remainder
		// 6, giving 5, so 25 is right and 26 is not.
		assertTrue(Apoio.verificaCPFValido("52998224725"));
		// Punctuation is ignored; repeated digits and a ten-digit input are rejected.
		assertTrue(Apoio.verificaCPFValido("529.982.247-25"));
		assertFalse(Apoio.verificaCPFValido("52998224726"));
		assertFalse(Apoio.verificaCPFValido("11111111111"));
		assertFalse(Apoio.verificaCPFValido("5299822472"));

		// For the CNPJ the first check digit comes from weights 5,4,3,2,9,8,7,6,5,4,3,2: sum 102,
		// remainder 3, digit 8; the second gives sum 120, remainder 10, digit 1.
		assertTrue(Apoio.verificaCNPJValido("11222333000181"));
		assertFalse(Apoio.verificaCNPJValido("11222333000182"));
		assertFalse(Apoio.verificaCNPJValido("00000000000000"));
		// A valid CPF is not accepted as a CNPJ, since the length differs.
		assertFalse(Apoio.verificaCNPJValido("52998224725"));
	}

	@Test
	public void datasComoOsChamadoresComparam()
	{
		// The minimum date is reformatted like any other instead of being treated as empty.
		assertEquals("01/01/0001", Apoio.formataAnoNascimento("0001-01-01 00:00:00"));
		// Trailing milliseconds after the seconds are tolerated.
		assertEquals("15/03/1990", Apoio.formataAnoNascimento("1990-03-15 08:30:00.000"));
		// Input is ddMMyyyy and the output is the server form with midnight time.
		assertEquals("1990-03-15 00:00:00", Apoio.formataDataHoraEnviar("15031990"));
		assertEquals("15/03/1990 08:30", Apoio.formataDataHora("1990-03-15 08:30:00"));
		assertEquals("08:30", Apoio.retornaHorario("1990-03-15 08:30:00"));
		assertTrue(Apoio.retornaDataAtual().matches("\\d{4}-\\d{2}-\\d{2}"));

		// Only real calendar dates in strict dd/MM/yyyy pass: 29 February in a leap year is valid,
		// 31 April is not, and single-digit day or month is refused.
		assertTrue(Apoio.parseData("29/02/2020"));
		assertFalse(Apoio.parseData("31/04/2020"));
		assertFalse(Apoio.parseData("1/4/2020"));
		assertTrue(Apoio.comparaDatas("15031990"));
		// A past date passes; 1 January of next year is rejected.
		assertFalse(Apoio.comparaDatas("0101" + (Apoio.retornaAnoAtual() + 1)));

		// Dot groups thousands, comma separates the two decimals, and the prefix is prepended as
		// given.
		assertEquals("R$ 1.234,50", Apoio.formataNumeroComMoedaV2(1234.5f, "R$ ", 2));
		assertEquals(2.5, Apoio.tryParseCulturaIngles("2.5", 0.0), 0);
		// Empty text falls back to the supplied default.
		assertEquals(0.0, Apoio.tryParseCulturaIngles("", 0.0), 0);
	}

	@Test
	public void semRedeOErroViraATextoDoUsuario()
	{
		// A timeout becomes the localized timeout message.
		assertEquals(ctx.getString(R.string.erro_exception_tempo_esgotado), Apoio.getMsgErr(ctx, new SocketTimeoutException()));
		// With a class instead of a context the exception's own message is returned.
		assertEquals("falhou", Apoio.getMsgErr(ApoioTest.class, new Exception("falhou")));

		// With no active network the connectivity check must throw.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		try
		{
			Apoio.verificaErroConexaoInternet(ctx);
			// Reached only if no exception was thrown.
			fail();
		}
		catch (ExceptionConexaoInternet e)
		{
			assertEquals(ctx.getString(R.string.erro_exception_sem_conexao), Apoio.getMsgErr(ctx, e));
		}
	}

	@Test
	public void compraSoComPagamento() throws Exception
	{
		// A real started activity is needed because the purchase screen is launched through it.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GerenciadorCompras gerenciadorCompras = new GerenciadorCompras(activity);
		// Before the billing service is bound the purchase cannot start and returns false.
		assertFalse(gerenciadorCompras.efetuaCompraDeItem("plano_ouro"));

		// The test service's binder is handed to onServiceConnected, as the system would after
		// binding.
		gerenciadorCompras.onServiceConnected(new ComponentName(ctx, InAppBillingService.class),
				Robolectric.setupService(InAppBillingService.class).onBind(new Intent("com.android.vending.billing.InAppBillingService.BIND")));
		// Unpaid: the purchase screen opens and answers "user cancelled".
		assertTrue(gerenciadorCompras.efetuaCompraDeItem("plano_ouro"));
		// The response code is read from the intent saved inside the pending intent of the last
		// launched intent sender.
		assertEquals(1, GerenciadorCompras.retornaCodigoResposta(shadowOf(((RoboIntentSender) shadowOf(activity).getLastIntentSenderRequest().intentSender).getPendingIntent()).getSavedIntent()));

		InAppBillingService.setPago(true);
		assertTrue(gerenciadorCompras.efetuaCompraDeItem("plano_ouro"));
		// When paid, the purchase screen is launched with request code 1016.
		assertEquals(1016, shadowOf(activity).getLastIntentSenderRequest().requestCode);

		// The code is read whether the extra was stored as long or int.
		assertEquals(0, GerenciadorCompras.retornaCodigoResposta(new Intent().putExtra("RESPONSE_CODE", 0L)));
		assertEquals(1, GerenciadorCompras.retornaCodigoResposta(new Intent().putExtra("RESPONSE_CODE", 1)));
		// A null intent never produces the success code 0.
		assertFalse(GerenciadorCompras.retornaCodigoResposta(null) == 0);
	}
}
