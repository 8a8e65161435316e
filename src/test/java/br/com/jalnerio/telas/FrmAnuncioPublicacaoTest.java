/*
 * Walks the publishing of an ad from my ads through the plans, pet data and photo screens to the
 * upload and payment. The helpers inherited from TesteAnuncio keep the open screens and their
 * requests in shared fields (frg, planos, pet, foto, principal), so they must be called in the
 * order the screens open: ateFotos or atePet first, then media, then publishing. Outcomes are
 * checked through the dialog messages and through the ad read back from the server with naAdocao
 * and detalhes. InAppBillingService.setPago decides whether a purchase succeeds.
 */
package br.com.jalnerio.telas;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.VideoView;

import br.com.jalnerio.R;
import br.com.jalnerio.model.ObtemAnunciosRetorno;
import br.com.jalnerio.util.Apoio;

import com.android.vending.billing.InAppBillingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Publishing an ad (jobs 21 to 24): my ads' add button, the plan, the pet's data, its photos and video, the
 * upload chain and the payment, against the server stand-in and the billing stand-in that the host binds.
 */
public class FrmAnuncioPublicacaoTest extends TesteAnuncio {

	@Test
	public void publicaAnuncioGratuito() throws Exception {
		// The donor's four existing ads, in the list's order, before anything is added.
		assertEquals(List.of("Rex", "Mia", "Thor", "Luna"), meusAnuncios());
		// The first argument picks the plan by position; per these tests' comments, 0 is free, 1
		// bronze, 2 silver and 3 gold.
		ateFotos(0, "Bidu");

		// The free plan takes no video, so the choice offers none.
		clica(foto.findViewById(R.id.imgAdicionarFoto));
		// Both video options in the chooser are hidden for this plan.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.lnlVideo).getVisibility());
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.lnlVideoGaleria).getVisibility());
		ShadowDialog.getLatestDialog().dismiss();
		// Three pictures are added in turn: from the gallery, the camera and the gallery again.
		daGaleria(40, 20);
		daCamera();
		daGaleria(20, 20);
		// Its 3 pictures are the most it takes; one taken away goes with its file.
		clica(foto.findViewById(R.id.imgAdicionarFoto));
		clica(ShadowDialog.getLatestDialog().findViewById(R.id.lnlGaleria));
		// A fourth pick is refused with the plan's limit message, and no picture is added.
		assertEquals(foto.getString(R.string.plano_qtde_maxima), mensagem());
		RecyclerView rcvFotos = foto.findViewById(R.id.rcvFotosPet);
		// Removing the first row asks for confirmation; after it the count drops from 3 to 2.
		clica(linha(rcvFotos, 0).findViewById(R.id.lnlExcluir));
		confirma();
		assertEquals(2, rcvFotos.getAdapter().getItemCount());

		// Published with the place the host gave, in my ads and in the adoption list.
		publica();
		espera(() -> meusAnuncios().contains("Bidu"));
		ObtemAnunciosRetorno publicado = naAdocao("Bidu");
		assertEquals("-23.5", publicado.sDsLatitude);
		// Only the two remaining pictures reach the server; the removed one is never sent.
		assertEquals(2, detalhes(publicado.lCdAnuncio).arrCdAnuncioFoto.size());
	}

	@Test
	public void planosDeixadosNaoSeguemALocalizacao() {
		// My ads stop under the plans; the plans, left with back, take no more of the device's locations.
		clica(frg.getView().findViewById(R.id.fabAdicionarPet));
		// The controller is kept so the plans screen's lifecycle can be driven step by step.
		ActivityController<FrmAnuncioPlanos> controlePlanos = Robolectric.buildActivity(FrmAnuncioPlanos.class, shadowOf(principal).getNextStartedActivityForResult().intent).setup();
		planos = controlePlanos.get();
		espera(() -> planos.<RecyclerView>findViewById(R.id.rcvSelecionarPlano).getAdapter() != null);
		// The main screen is paused and stopped first, so only the plans screen could still take a
		// location.
		controlePrincipal.pause().stop();
		planos.onBackPressed();
		controlePlanos.pause().stop().destroy();
		// The location arrives after the plans screen was left and destroyed, and must not be
		// stored.
		localiza(planos);
		assertEquals("", Apoio.retornaConfigValorStringNormal(principal, "PREFS_LATITUDE"));
	}

	@Test
	public void semLoginPedeLoginAntesDosPlanos() {
		loga(0);
		abrePrincipal();
		// With no session, my ads shows the login notice.
		assertEquals(View.VISIBLE, frg.getView().findViewById(R.id.lnlAvisoLogar).getVisibility());
		clica(frg.getView().findViewById(R.id.fabAdicionarPet));
		ShadowActivity.IntentForResult login = shadowOf(principal).getNextStartedActivityForResult();
		assertEquals(FrmLogin.class.getName(), login.intent.getComponent().getClassName());

		// The login keeps the session and answers OK: the list loads and the plans open.
		loga(1);
		// A null intent is enough here; the screen only acts on RESULT_OK.
		shadowOf(principal).receiveResult(login.intent, Activity.RESULT_OK, null);
		// Idling the main looper lets the screen handle the result and start the plans before the
		// next request is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FrmAnuncioPlanos.class.getName(), shadowOf(principal).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// After login my ads loads the same four ads.
		espera(() -> meusAnuncios().size() == 4);
	}

	@Test
	public void planoPagoVaiAoFaturamentoQueNaoPaga() throws Exception {
		ateFotos(2, "Bidu");

		// The plan takes one video of up to 11 seconds, and a picture besides.
		daGaleriaVideo(12000);
		assertEquals(foto.getString(R.string.erro_video_longo), mensagem());
		daGaleriaVideo(9000);
		// The video is processed asynchronously, so its row is awaited.
		espera(() -> foto.<RecyclerView>findViewById(R.id.rcvFotosPet).getAdapter().getItemCount() == 1);
		clica(foto.findViewById(R.id.imgAdicionarFoto));
		clica(ShadowDialog.getLatestDialog().findViewById(R.id.lnlVideoGaleria));
		// A second video is refused, since the plan takes only one.
		assertEquals(foto.getString(R.string.cadastro_pet_foto_video), mensagem());
		clica(foto.findViewById(R.id.cmdCadastrarPet));
		// A video alone can't be published; a picture is required too.
		assertEquals(foto.getString(R.string.msg_necessario_foto), mensagem());
		daGaleria(30, 30);

		// The video is seen before it goes.
		clica(linha(foto.findViewById(R.id.rcvFotosPet), 0).findViewById(R.id.lnlItem));
		Intent video = shadowOf(foto).getNextStartedActivity();
		FrmVisualizarVideoCadastro telaVideo = abre(FrmVisualizarVideoCadastro.class, video);
		// The video screen plays the saved copy named after its row, 0.mp4 for the first.
		assertTrue(shadowOf((VideoView) telaVideo.findViewById(R.id.videoView)).getVideoURIString().endsWith("/0.mp4"));

		// The ad goes up with its media, then to billing, which answers unpaid.
		clica(foto.findViewById(R.id.cmdCadastrarPet));
		// setPago(true) is not called in this test, so billing answers unpaid; the screen stays
		// open and the ad never reaches the adoption list.
		respondeCompra(foto);
		assertEquals(foto.getString(R.string.msg_impossivel_concluir_compra), mensagem());
		assertFalse(foto.isFinishing());
		assertNull(naAdocao("Bidu"));
	}

	@Test
	public void compraPagaPublica() throws Exception {
		// Only a test's own call sets the billing stand-in paid; the silver plan's video comes from the camera.
		InAppBillingService.setPago(true);
		ateFotos(2, "Bidu");
		daGaleria(20, 20);
		daCameraVideo();
		// Both media rows must exist before publishing.
		espera(() -> foto.<RecyclerView>findViewById(R.id.rcvFotosPet).getAdapter().getItemCount() == 2);
		clica(foto.findViewById(R.id.cmdCadastrarPet));
		respondeCompra(foto);
		sobe();
		espera(() -> meusAnuncios().contains("Bidu"));
		// One flag per media in upload order: 0 for the picture and 1 for the video.
		assertEquals(List.of((short) 0, (short) 1), detalhes(naAdocao("Bidu").lCdAnuncio).arrFlAnuncioFoto);
	}


	@Test
	public void bonificacaoPagaQuandoCobreOPreco() throws Exception {
		// The donor has 5 ads; the 11th earns a bronze plan's value as bonus, and the app tells so.
		for (int i = 6; i <= 11; i++) {
			ateFotos(0, "Pet" + i);
			daGaleria(20, 20);
			clica(foto.findViewById(R.id.cmdCadastrarPet));
			// Only the last one brings the bonus message, which must be confirmed before the
			// upload goes on.
			if (i == 11) {
				espera(() -> foto.getString(R.string.msg_anuncio_ganho_bronze).equals(mensagem()));
				confirma();
			}
			sobe();
		}

		// The bronze plan is paid with the bonus, with no purchase.
		ateFotos(1, "Bidu");
		daGaleria(20, 20);
		publica();
		espera(() -> meusAnuncios().contains("Bidu"));
		// No purchase request reached billing, because the bonus covered the bronze price.
		assertNull(shadowOf(foto).getLastIntentSenderRequest());
		assertNotNull(naAdocao("Bidu"));
	}

	@Test
	public void regrasDosDadosDoPet() {
		// The gold plan allows urgency; each rule stops the form with its message, in the screen's order.
		atePet(3);
		assertEquals(View.VISIBLE, pet.findViewById(R.id.lnlUrgente).getVisibility());
		// Each continuaCom clicks continue on the form as it stands and expects exactly one rule's
		// message, so these steps follow the screen's order of checks.
		continuaCom(R.string.cadastro_msg_nome_pet_branco);
		((EditText) pet.findViewById(R.id.txtNomeAnimal)).setText("Bidu");
		continuaCom(R.string.selecionar_ano);
		seleciona(R.id.cboAno, "2024");
		continuaCom(R.string.selecionar_mes);
		seleciona(R.id.cboMes, "02");
		continuaCom(R.string.selecionar_dia);
		// Day 31 of month 02 passes the empty-day check but fails the date check.
		seleciona(R.id.cboDia, "31");
		continuaCom(R.string.cadastro_msg_data_invalido);
		seleciona(R.id.cboDia, "10");
		continuaCom(R.string.selecionar_tipo);
		pet.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// After the touch and type 2, the breed spinner holds four entries.
		seleciona(R.id.cboTipo, "2");
		assertEquals(4, pet.<Spinner>findViewById(R.id.cboRaca).getCount());
		continuaCom(R.string.selecionar_raca);
		seleciona(R.id.cboRaca, "6");
		continuaCom(R.string.selecionar_porte);
		seleciona(R.id.cboPorte, "1");
		continuaCom(R.string.selecionar_genero_pet);
		seleciona(R.id.cboSexo, "1");
		// Turning urgency on makes its description required.
		clica(pet.findViewById(R.id.switchUrgente));
		continuaCom(R.string.cadastro_msg_urgencia_branco);
		((EditText) pet.findViewById(R.id.txtDescricaoUrgencia)).setText("Precisa de lar até sexta.");
		continuaCom(R.string.cadastro_msg_descricao_branco);
		((EditText) pet.findViewById(R.id.txtDescricao)).setText("Gata calma.");

		// The photo screen gets the plan's limits.
		clica(pet.findViewById(R.id.cmdContinuar));
		Intent intent = shadowOf(pet).getNextStartedActivityForResult().intent;
		// The gold plan passes 10 pictures, video allowed and the plano_ouro product id to the
		// photo screen.
		assertEquals(10, intent.getIntExtra("EXTRA_QTDE_FOTOS", 0));
		assertEquals(1, intent.getIntExtra("EXTRA_PERMITE_VIDEO", 0));
		assertEquals("plano_ouro", intent.getStringExtra("EXTRA_CD_PLANO_GOOGLE"));
	}

	/**
	 * Clicks continue and checks that the dialog shows the given string resource.
	 */
	private void continuaCom(int iMensagem) {
		clica(pet.findViewById(R.id.cmdContinuar));
		assertEquals(pet.getString(iMensagem), mensagem());
	}

	@Test
	public void editaAnuncio() throws Exception {
		// Mia's edit opens her data and photo as the server keeps them.
		RecyclerView rcvPets = frg.getView().findViewById(R.id.rcvPets);
		// Mia's row is found by her position among the names, so the list order must match the
		// names' order.
		clica(linha(rcvPets, meusAnuncios().indexOf("Mia")).findViewById(R.id.lnlEditar));
		pedidoPet = shadowOf(principal).getNextStartedActivityForResult();
		pet = abre(FrmAnuncioCadastroPet.class, pedidoPet.intent);
		espera(() -> texto(pet, R.id.txtNomeAnimal).equals("Mia"));
		assertEquals("GATO", pet.<Spinner>findViewById(R.id.cboTipo).getSelectedItem().toString());
		assertEquals("SEM RAÇA DEFINIDA", pet.<Spinner>findViewById(R.id.cboRaca).getSelectedItem().toString());
		((EditText) pet.findViewById(R.id.txtNomeAnimal)).setText("Mia Flor");
		clica(pet.findViewById(R.id.cmdContinuar));
		abreFotos();
		RecyclerView rcvFotos = foto.findViewById(R.id.rcvFotosPet);
		// The photo the server already keeps loads asynchronously as the only row.
		espera(() -> rcvFotos.getAdapter() != null && rcvFotos.getAdapter().getItemCount() == 1);
		daGaleria(20, 20);

		clica(foto.findViewById(R.id.cmdCadastrarPet));
		// Results go back in reverse order of opening: photos to the pet screen, then the pet
		// screen to the main screen.
		devolve(pet, pedidoFoto, foto);
		devolve(principal, pedidoPet, pet);
		espera(() -> meusAnuncios().contains("Mia Flor"));
		// The edit keeps the existing picture and adds the new one, two in all.
		assertEquals(2, detalhes(naAdocao("Mia Flor").lCdAnuncio).arrCdAnuncioFoto.size());
	}
}
