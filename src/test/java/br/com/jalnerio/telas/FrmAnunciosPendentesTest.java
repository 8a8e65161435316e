/*
 * Follows an ad that couldn't reach the server: the photo screen offers to keep it on the device,
 * and the pending ads screen later sends or deletes it. guardaParaDepois runs the send inside
 * semServidor and confirms the offer, leaving the ad only on the device. abrePendentes opens the
 * pending screen from my ads and keeps the screen and its request in fields, so a test can return
 * its result with devolve. Apoio.verificaAnunciosPendentes tells whether any ad is still kept on
 * the device.
 */
package br.com.jalnerio.telas;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.com.jalnerio.R;
import br.com.jalnerio.util.Apoio;

import com.android.vending.billing.InAppBillingService;

import org.junit.Test;

import java.util.List;

import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * An ad saved for later when the server can't be reached, then published or deleted from the pending ads
 * (job 25), opened from my ads' button.
 */
public class FrmAnunciosPendentesTest extends TesteAnuncio {

	/**
	 * Request the main screen made to open the pending ads; devolve replays it so my ads reloads.
	 */
	private ShadowActivity.IntentForResult pedidoPendentes;
	private FrmAnunciosPendentes pendentes;

	@Test
	public void guardaParaDepoisEPublica() throws Exception {
		ateFotos(0, "Bidu");
		daGaleria(20, 20);
		guardaParaDepois("Bidu");
		RecyclerView rcv = abrePendentes();
		assertEquals("Bidu", ((TextView) linha(rcv, 0).findViewById(R.id.lblAnuncioPendente)).getText().toString());

		clica(linha(rcv, 0).findViewById(R.id.lnlEnviarAnuncio));
		// Sending runs in the background; on success the list is left empty and nothing stays
		// pending.
		espera(() -> pendentes.getString(R.string.msg_anuncio_cadastrado).equals(mensagem()));
		assertEquals(View.VISIBLE, pendentes.findViewById(R.id.lnlSemAnuncios).getVisibility());
		assertFalse(Apoio.verificaAnunciosPendentes(pendentes));

		pendentes.onBackPressed();
		// Handing back the result reloads my ads, where the ad appears and the publish button
		// hides.
		devolve(principal, pedidoPendentes, pendentes);
		espera(() -> meusAnuncios().contains("Bidu"));
		assertEquals(View.GONE, frg.getView().findViewById(R.id.cmdPublicarAnuncios).getVisibility());
		assertNotNull(naAdocao("Bidu"));
	}

	@Test
	public void guardadoComVideoVaiAoFaturamento() throws Exception {
		// A silver plan's picture and video, kept for later, go up in their order, then to billing.
		ateFotos(2, "Bidu");
		daGaleria(20, 20);
		daGaleriaVideo(9000);
		espera(() -> foto.<RecyclerView>findViewById(R.id.rcvFotosPet).getAdapter().getItemCount() == 2);
		guardaParaDepois("Bidu");
		RecyclerView rcv = abrePendentes();
		clica(linha(rcv, 0).findViewById(R.id.lnlEnviarAnuncio));
		// Billing answers unpaid, so the kept ad stays on the device.
		respondeCompra(pendentes);
		assertEquals(pendentes.getString(R.string.msg_impossivel_concluir_compra), mensagem());
		assertTrue(Apoio.verificaAnunciosPendentes(pendentes));
	}

	@Test
	public void videoPesadoRecusadoNaoVaiComOAnuncio() throws Exception {
		// A video still over 5 MB once compressed is refused; the pictures around it go up as the only media.
		InAppBillingService.setPago(true);
		ateFotos(2, "Bidu");
		daGaleria(20, 20);
		// 5 * 1048576 = 5242880 bytes, the 5 MB named above, which the screen refuses with
		// erro_adicionar_video_pesado.
		daGaleriaVideo(9000, 5 * 1048576);
		espera(() -> foto.getString(R.string.erro_adicionar_video_pesado).equals(mensagem()));
		daGaleria(30, 30);
		guardaParaDepois("Bidu");
		RecyclerView rcv = abrePendentes();
		clica(linha(rcv, 0).findViewById(R.id.lnlEnviarAnuncio));
		respondeCompra(pendentes);
		espera(() -> pendentes.getString(R.string.msg_anuncio_cadastrado).equals(mensagem()));
		// Both flags are 0: only the two pictures reached the server.
		assertEquals(List.of((short) 0, (short) 0), detalhes(naAdocao("Bidu").lCdAnuncio).arrFlAnuncioFoto);
	}

	@Test
	public void excluiAnuncioGuardado() throws Exception {
		ateFotos(0, "Bidu");
		daGaleria(20, 20);
		guardaParaDepois("Bidu");
		RecyclerView rcv = abrePendentes();

		clica(linha(rcv, 0).findViewById(R.id.lnlExcluir));
		// Deleting asks for confirmation first.
		assertEquals(pendentes.getString(R.string.dialogo_excluir_anuncio_pendente), mensagem());
		confirma();
		assertEquals(View.VISIBLE, pendentes.findViewById(R.id.lnlSemAnuncios).getVisibility());
		assertFalse(Apoio.verificaAnunciosPendentes(pendentes));
		// The ad was deleted before it was ever sent, so the server never got it.
		assertNull(naAdocao("Bidu"));
	}

	// With the server out of reach, the photo screen (its media added) offers to send later and keeps the ad in its folder.
	private void guardaParaDepois(String sNome) throws Exception {
		// The click and the wait both run while the server is out of reach; the offer is the end
		// of a longer message.
		semServidor(() -> {
			clica(foto.findViewById(R.id.cmdCadastrarPet));
			espera(() -> mensagem() != null && mensagem().endsWith(foto.getString(R.string.msg_gravar_enviar_depois)));
		});
		// After confirming, the ad must be missing from my ads while the publish pending button
		// shows.
		confirma();
		sobe();
		espera(() -> frg.getView().findViewById(R.id.cmdPublicarAnuncios).getVisibility() == View.VISIBLE);
		assertFalse(meusAnuncios().contains(sNome));
	}

	private RecyclerView abrePendentes() {
		clica(frg.getView().findViewById(R.id.cmdPublicarAnuncios));
		pedidoPendentes = shadowOf(principal).getNextStartedActivityForResult();
		pendentes = abre(FrmAnunciosPendentes.class, pedidoPendentes.intent);
		return pendentes.findViewById(R.id.rcvAnunciosPendentes);
	}
}
