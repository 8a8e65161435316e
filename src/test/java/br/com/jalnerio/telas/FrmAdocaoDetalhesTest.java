/*
 * Drives the adoption details screen under Robolectric, from a click on an adoption list card to
 * the details built from the intent the list started for a result. The fields principal and pedido
 * carry the main activity and that request from abreDetalhes to volta, so volta only works after
 * an abreDetalhes in the same test. Server data is changed before the app starts, or before the
 * details load, by calling the in-process services directly through servico. Loading runs
 * asynchronously, so every check of loaded data waits with espera.
 */
package br.com.jalnerio.telas;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import br.com.jalnerio.R;
import br.com.jalnerio.TesteApp;
import br.com.jalnerio.model.ObjetoResposta;
import br.com.jalnerio.util.Apoio;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Base64;

import servidor.ServicosStandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * FrmAdocaoDetalhes opened from the adoption list, with its photos, video, favourite, share and report.
 */
public class FrmAdocaoDetalhesTest extends TesteApp {

	/**
	 * Main activity of the current test, set by each test before abreDetalhes reads the adoption
	 * list from it.
	 */
	private FrmPrincipal principal;
	/**
	 * Request the list made to open the details; volta replays it so the list receives the
	 * details' result.
	 */
	private ShadowActivity.IntentForResult pedido;

	@Test
	public void detalhesComFotoEVideo() throws Exception {
		// Sent as the ad's second media with FL_VIDEO 1, then compared byte for byte with the file
		// the video screen saves.
		byte[] bVideo = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
		// Published before the app starts, so the list already holds Bolt, which this test opens
		// at position 1 while the other tests use position 0.
		long lCdBolt = publicaComVideo(bVideo);
		principal = FrmSplashTest.iniciaApp();
		FrmAdocaoDetalhes detalhes = abreDetalhes(1);
		// The details load asynchronously, so the name is awaited before any other label is read.
		espera(() -> texto(detalhes, R.id.lblNomePet).equals("Bolt"));

		// The card passes the ad code as the CD_ANUNCIO extra; the default 0 cannot match the code
		// parsed from the server.
		assertEquals(lCdBolt, detalhes.getIntent().getLongExtra("CD_ANUNCIO", 0));
		assertEquals(detalhes.getString(R.string.distancia_nao_informada), texto(detalhes, R.id.lblDistancia));
		assertTrue(texto(detalhes, R.id.lblRaca).endsWith("LABRADOR"));
		assertEquals("ONG Amigos dos Animais", texto(detalhes, R.id.lblNomeDoador));

		// The photo opens full screen on its own page.
		ViewPager fotos = detalhes.findViewById(R.id.viewPagerImagens);
		// Two pages: the picture sent with NR_ORDEM 0 and the video sent with NR_ORDEM 1.
		assertEquals(2, fotos.getAdapter().getCount());
		clica(pagina(fotos, 0));
		FrmVisualizarImagem imagem = (FrmVisualizarImagem) proxima(detalhes);
		// The full-screen viewer gets the same two media and shows the pet's name as its title.
		assertEquals(2, ((ViewPager) imagem.findViewById(R.id.viewPagerImagens)).getAdapter().getCount());
		assertEquals("Bolt", imagem.getSupportActionBar().getTitle());

		// The video comes from the server into the file the details screen drops when it closes.
		clica(pagina(fotos, 1));
		FrmVisualizarVideo video = (FrmVisualizarVideo) proxima(detalhes);
		File arquivo = new File(Apoio.getPathSDCard(video), "video.mp4");
		// The download runs in the background, so the file is awaited before its bytes are read.
		espera(arquivo::exists);
		assertArrayEquals(bVideo, Files.readAllBytes(arquivo.toPath()));
		assertNotNull(shadowOf((VideoView) video.findViewById(R.id.videoView)).getVideoURIString());
		// Back is pressed on the details, not on the video screen, and that alone must remove the
		// saved file.
		detalhes.onBackPressed();
		assertFalse(arquivo.exists());
	}

	@Test
	public void favoritoPedeLoginEApareceNosFavoritos() {
		principal = FrmSplashTest.iniciaApp();
		FrmAdocaoDetalhes detalhes = abreDetalhes(0);
		espera(() -> texto(detalhes, R.id.lblNomePet).equals("Rex"));
		clica(detalhes.findViewById(R.id.lnlFavorito));
		// With no session, the favourite click starts FrmLogin for a result instead of changing
		// the heart.
		ShadowActivity.IntentForResult login = shadowOf(detalhes).getNextStartedActivityForResult();
		assertEquals(FrmLogin.class.getName(), login.intent.getComponent().getClassName());
		// The session is set before the OK result reaches the details, so the screen sees a logged
		// user when it handles RESULT_OK.
		loga(2);
		shadowOf(detalhes).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		// The heart switching to the filled icon shows that the favourite was saved.
		espera(() -> FrgAdocaoTest.coracao(detalhes.getWindow().getDecorView()) == R.mipmap.baseline_favorite_black_48);

		// Back in the list the heart is full, and the favourites tab shows the pet.
		volta(detalhes);
		espera(() -> FrgAdocaoTest.coracao(FrgAdocaoTest.item(FrmSplashTest.adocoes(principal), 0)) == R.mipmap.baseline_favorite_black_48);
		((BottomNavigationView) principal.findViewById(R.id.bottomPrincipal)).setSelectedItemId(R.id.item_favoritos);
		RecyclerView rcvFavoritos = FrgAdocaoTest.favoritos(principal).getView().findViewById(R.id.rcvFavoritos);
		// The favourites adapter may still be null when the tab first shows, so both conditions
		// are awaited together.
		espera(() -> rcvFavoritos.getAdapter() != null && rcvFavoritos.getAdapter().getItemCount() == 1);
	}

	@Test
	public void compartilhaEDenuncia() {
		// User 1 is logged in before the app starts; the refusal below shows this user owns the ad
		// at position 0.
		loga(1);
		principal = FrmSplashTest.iniciaApp();
		FrmAdocaoDetalhes detalhes = abreDetalhes(0);
		espera(() -> texto(detalhes, R.id.lblNomePet).equals("Rex"));
		clica(detalhes.findViewById(R.id.lnlCompartilhar));
		FrgAdocaoTest.assertLink(detalhes, 1);

		// The owner can't report his own ad; someone else confirms first.
		clica(detalhes.findViewById(R.id.lnlDenunciar));
		assertEquals(detalhes.getString(R.string.erro_denuncia_usuario), mensagem());
		loga(2);
		// With user 2 logged in, the same click asks for confirmation instead of refusing.
		clica(detalhes.findViewById(R.id.lnlDenunciar));
		assertEquals(detalhes.getString(R.string.msg_confirmacao_denuncia), mensagem());
		// The positive button sends the report, which FrgAdocaoTest.denuncia then checks.
		FrgAdocaoTest.botao(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		FrgAdocaoTest.denuncia(detalhes);
	}

	@Test
	public void anuncioRetiradoAvisaEFecha() throws Exception {
		// The ad leaves the server after the list showed it.
		principal = FrmSplashTest.iniciaApp();
		// Deleting ad 1 after the list loaded leaves its card pointing at an ad the details
		// request no longer finds.
		servico("excluianuncio.ashx", "{CD_ANUNCIO: 1, DS_MOTIVO_EXCLUSAO: 'Adotado'}");
		FrmAdocaoDetalhes detalhes = abreDetalhes(0);
		// The failed lookup happens after the screen opens, so its message is awaited.
		espera(() -> "Anúncio não encontrado!".equals(mensagem()));
		FrgAdocaoTest.botao(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		// Confirming that message closes the details.
		assertTrue(detalhes.isFinishing());
	}

	// The details of the pet at a place of the adoption list, opened by a click on its card (not loaded yet).
	private FrmAdocaoDetalhes abreDetalhes(int iPosicao) {
		// The click on the card's lnlItem makes the list start the details for a result, which is
		// kept in pedido.
		clica(FrgAdocaoTest.item(FrmSplashTest.adocoes(principal), iPosicao).findViewById(R.id.lnlItem));
		pedido = shadowOf(principal).getNextStartedActivityForResult();
		// Built from the same intent, so extras such as CD_ANUNCIO reach the screen as they would
		// in the app.
		return (FrmAdocaoDetalhes) abre(FrmAdocaoDetalhes.class, pedido.intent);
	}

	// Back from the details, whose result goes to the list that opened them.
	private void volta(FrmAdocaoDetalhes detalhes) {
		detalhes.onBackPressed();
		// Robolectric doesn't deliver results between activities, so the details' result code and
		// intent are handed to the list by hand.
		shadowOf(principal).receiveResult(pedido.intent, shadowOf(detalhes).getResultCode(), shadowOf(detalhes).getResultIntent());
	}

	/**
	 * Pages already attached are found by a tag equal to their position as an Integer; a page not
	 * attached yet is created with the adapter's instantiateItem.
	 */
	private static View pagina(ViewPager pager, int iPosicao) {
		for (int i = 0; i < pager.getChildCount(); i++)
			if (Integer.valueOf(iPosicao).equals(pager.getChildAt(i).getTag()))
				return pager.getChildAt(i);
		return (View) pager.getAdapter().instantiateItem((ViewGroup) pager, iPosicao);
	}

	// Donor 1 publishes Bolt (silver plan, a photo and a video) through the stand-in's endpoints.
	private long publicaComVideo(byte[] bVideo) throws Exception {
		// The sequence code returned here groups the media that cadastraanuncio attaches to the
		// ad.
		String sSequencia = servico("obtemsequenciafotos.ashx", "{CD_USUARIO: 1}");
		// The picture's bytes are decoded here and encoded again for the DS_FOTO field.
		byte[] bFoto = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
		servico("cadastracachefotos.ashx", "{CD_SEQUENCIA_FOTOS: '" + sSequencia + "', NR_ORDEM: 0, FL_VIDEO: 0, DS_FOTO: '" + Base64.getEncoder().encodeToString(bFoto) + "'}");
		// Same sequence with NR_ORDEM 1 and FL_VIDEO 1, so the video comes second in the details.
		servico("cadastracachefotos.ashx", "{CD_SEQUENCIA_FOTOS: '" + sSequencia + "', NR_ORDEM: 1, FL_VIDEO: 1, DS_FOTO: '" + Base64.getEncoder().encodeToString(bVideo) + "'}");
		// Plan 3 with product plano_prata below; the returned code is parsed into the long the
		// test compares with CD_ANUNCIO.
		String sCdAnuncio = servico("cadastraanuncio.ashx", "{CD_SEQUENCIA_FOTOS: '" + sSequencia + "', ANUNCIO: {CD_USUARIO: 1, CD_PLANO: 3, CD_TIPO_PET: 1,"
				+ " CD_RACA_PET: 2, CD_PORTE_PET: 2, DS_NOME_PET: 'Bolt', DS_PET: 'Agitado.', DT_NASC_PET: '2022-02-02 00:00:00'}}");
		// The payment step is recorded directly in the services, with the plan's product id inside
		// DS_DATA.
		servico("alterastatusanunciopago.ashx", "{CD_ANUNCIO: " + sCdAnuncio + ", CD_USUARIO: 1, VL_PLANO: 0, FL_GRATUITO: 0, DS_DATA: \"{'productId': 'plano_prata'}\"}");
		return Long.parseLong(sCdAnuncio);
	}

	/**
	 * Reads the private field servicos of servidor by reflection and calls ServicosStandIn.atende
	 * in process, with no HTTP. A response code of 0 or less fails the test with the server's
	 * message; otherwise sObjeto is parsed as JSON and read as one string, so every service called
	 * here must answer with a JSON primitive.
	 */
	private String servico(String sServico, String sJson) throws Exception {
		Field campo = servidor.getClass().getDeclaredField("servicos");
		campo.setAccessible(true);
		ObjetoResposta resposta = ((ServicosStandIn) campo.get(servidor)).atende(sServico, JsonParser.parseString(sJson));
		assertTrue(resposta.sMensagem, resposta.iCodigo > 0);
		return JsonParser.parseString(resposta.sObjeto).getAsString();
	}
}
