package servidor;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import br.com.jalnerio.base.IComunicacaoGeral;
import br.com.jalnerio.model.*;
import br.com.jalnerio.tasks.*;
import br.com.jalnerio.util.Apoio;

import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own tasks against the server stand-in, reached through the JVM's proxy settings as the
 * app's addresses stay as they are. Each test starts from the seeded data: the donor 1 (Rex 1, Mia 2,
 * Thor 3 and the expired Luna 4) and the adopter 2.
 */
@RunWith(RobolectricTestRunner.class)
public class ServidorStandInTest {

	private ServidorStandIn servidor;
	private AppCompatActivity tela;
	private boolean bOk;
	private Object retorno;
	private final IComunicacaoGeral cb = (c, i, b, o) -> { bOk = b; retorno = o.length > 0 ? o[0] : null; };

	@Before
	public void inicia() throws Exception {
		servidor = new ServidorStandIn(0);
		servidor.inicia();
		servidor.aponta();
		tela = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
	}

	@After
	public void para() {
		servidor.para();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	@Test
	public void chamadasPorTls() throws Exception {
		// With no plain HTTP way to the server, the app's calls still reach it: they go over TLS.
		try (ServerSocket fechada = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(fechada.getLocalPort()));
		}
		assertEquals(2, login("adotante@portalpets.example", "123456").lCdUsuario);
	}

	@Test
	public void usuarios() {
		Usuarios ana = ok(new TaskCadastrarUsuario(tela, cb, usuario("ana@portalpets.example", "segredo"), new UsuariosEquipamentos()));
		assertTrue(ana.lCdUsuario > 0);
		assertEquals("E-mail já cadastrado!", falha(new TaskCadastrarUsuario(tela, cb, usuario("ANA@portalpets.example", "x"), new UsuariosEquipamentos())));
		assertEquals(ana.lCdUsuario, login("ana@portalpets.example", "segredo").lCdUsuario);
		assertEquals("Senha incorreta!", falha(new TaskLogin(tela, cb, usuario("ana@portalpets.example", "errada"), new UsuariosEquipamentos())));
		assertEquals("E-mail não cadastrado!", falha(new TaskLogin(tela, cb, usuario("bia@portalpets.example", "segredo"), new UsuariosEquipamentos())));

		// The personal data change shows in the account and keeps the password.
		ana.sDsNome = "Ana Souza";
		ana.sDsCpfCnpj = "52998224725";
		ok(new TaskCadastrarUsuario(tela, cb, ana, new UsuariosEquipamentos()));
		Usuarios lida = ok(new TaskObtemDadosUsuario(tela, cb, ana.lCdUsuario));
		assertEquals("Ana Souza", lida.sDsNome);
		assertEquals("52998224725", lida.sDsCpfCnpj);
		assertEquals("Ana Souza", login("ana@portalpets.example", "segredo").sDsNome);
		lida.sDsFotoUsuario = "iVBORw0KGgo=";
		ok(new TaskAlterarFotoUsuario(tela, cb, lida));
		assertEquals("iVBORw0KGgo=", this.<Usuarios>ok(new TaskObtemDadosUsuario(tela, cb, ana.lCdUsuario)).sDsFotoUsuario);

		falha(new TaskAlterarSenha(tela, cb, lida, "errada", "nova123"));
		ok(new TaskAlterarSenha(tela, cb, lida, "segredo", "nova123"));
		login("ana@portalpets.example", "nova123");
		ok(new TaskBuscaEmailRecuperarSenha(tela, cb, "ana@portalpets.example"));
		falha(new TaskLogin(tela, cb, usuario("ana@portalpets.example", "nova123"), new UsuariosEquipamentos()));
		falha(new TaskBuscaEmailRecuperarSenha(tela, cb, "bia@portalpets.example"));

		// Facebook: an unknown key signs up with the profile picture, then it is found.
		Usuarios face = new Usuarios();
		face.sDsChaveFace = "10203040";
		face.sDsNome = "Bia Face";
		Usuarios bia = ok(new TaskLoginFacebook(tela, cb, face, new UsuariosEquipamentos()));
		assertFalse(bia.sDsFotoUsuario.isEmpty());
		face = new Usuarios();
		face.sDsChaveFace = "10203040";
		assertEquals(bia.lCdUsuario, this.<Usuarios>ok(new TaskLoginFacebook(tela, cb, face, new UsuariosEquipamentos())).lCdUsuario);

		assertEquals("São Paulo", this.<DadosCEP>ok(new TaskBuscaCEP(tela, cb, "01001000")).sCidade);
		falha(new TaskBuscaCEP(tela, cb, "99999999"));
	}

	@Test
	public void anunciosEFotos() throws Exception {
		Usuarios dono = ok(new TaskCadastrarUsuario(tela, cb, usuario("dono@portalpets.example", "123456"), new UsuariosEquipamentos()));
		entra(dono.lCdUsuario);
		ok(new TaskAtualizaCoordenadaUsuario(tela, cb, "-19.9191", "-43.9386"));

		// A free ad shows once activated, at the owner's position.
		long lBolinha = publica("Bolinha", 1, 1);
		assertFalse(codigos(filtro(0)).contains(lBolinha));
		assertEquals(1, (int) ok(new TaskAlteraAnuncioPago(tela, cb, lBolinha, 1, "", (short) 1, 0.0, (short) 0, "", "")));
		assertTrue(codigos(filtro(0)).contains(lBolinha));
		ObtemAnuncios f = filtro(0);
		f.sDsNomePet = "bolin";
		assertEquals(List.of(lBolinha), codigos(f));
		f = filtro(0);
		f.dNrRaioDistancia = 50.0;
		f.sDsLatitude = "-23.55";
		f.sDsLongitude = "-46.63";
		assertTrue(codigos(f).contains(1L));
		assertFalse(codigos(f).contains(lBolinha));
		f.sDsLatitude = "-19.92";
		f.sDsLongitude = "-43.94";
		assertEquals(List.of(lBolinha), codigos(f));
		f = filtro(0);
		f.lCdTipoPet = 2;
		f.iFlSexoPet = 1;
		assertEquals(List.of(2L), codigos(f));

		AnuncioDetalheMobile d = ok(new TaskObtemAnunciosDetalhes(tela, cb, lBolinha, "", "", 0));
		assertEquals("Bolinha", d.sDsNomePet);
		assertEquals(1, d.arrCdAnuncioFoto.size());
		assertFalse(this.<String>ok(new TaskObtemFotoAnuncioCadastrado(tela, cb, d.arrCdAnuncioFoto.get(0), (short) 0, false)).isEmpty());

		// A paid plan needs the store's purchase of that plan.
		long lPingo = publica("Pingo", 3, 1);
		falha(new TaskAlteraAnuncioPago(tela, cb, lPingo, 1, "", (short) 0, 0.0, (short) 0, "", ""));
		falha(new TaskAlteraAnuncioPago(tela, cb, lPingo, 1, "{\"productId\":\"plano_bronze\"}", (short) 0, 0.0, (short) 0, "", ""));
		assertEquals(2, (int) ok(new TaskAlteraAnuncioPago(tela, cb, lPingo, 1, "{\"productId\":\"plano_prata\",\"purchaseToken\":\"t1\"}", (short) 0, 0.0, (short) 0, "", "")));

		// Editing replaces the data and the photos with the new batch.
		AnuncioAlteracaoMobile alt = ok(new TaskObtemAnuncioAlteracao(tela, cb, lPingo));
		assertEquals(8, alt.iNrQtdeFoto);
		assertEquals(1, alt.arrFotosPet.size());
		EnvioAnuncioServidor e = envio("Pingo Jr", 3);
		e.anuncios.lCdAnuncio = lPingo;
		ok(new TaskCadastraAnuncio(tela, cb, e, enviaFotos(2), true));
		d = ok(new TaskObtemAnunciosDetalhes(tela, cb, lPingo, "", "", 0));
		assertEquals("Pingo Jr", d.sDsNomePet);
		assertEquals(2, d.arrCdAnuncioFoto.size());

		ok(new TaskExcluirAnuncio(tela, cb, lBolinha, "ADOTADO POR UM VIZINHO"));
		assertFalse(codigos(filtro(0)).contains(lBolinha));
		falha(new TaskObtemAnunciosDetalhes(tela, cb, lBolinha, "", "", 0));
		List<ObtemAnunciosUsuarioRetorno> meus = ok(new TaskObtemAnunciosUsuario(tela, cb, filtro(dono.lCdUsuario)));
		assertEquals(1, meus.size());
		assertEquals(lPingo, meus.get(0).lCdAnuncio);
	}

	@Test
	public void renovacaoDoAnuncioVencido() {
		entra(1);
		ObtemAnunciosUsuarioRetorno luna = meuAnuncio(1, 4);
		assertEquals(5, luna.iFlStatus);
		assertFalse(codigos(filtro(0)).contains(4L));
		assertEquals(0f, (float) ok(new TaskObtemBonificacao(tela, cb)), 0f);
		ok(new TaskAlteraAnuncioPago(tela, cb, 4, 1, "", (short) 1, 0.0, (short) 1, "", ""));
		assertEquals(2, meuAnuncio(1, 4).iFlStatus);
		assertTrue(codigos(filtro(0)).contains(4L));
	}

	@Test
	public void favoritos() {
		ObtemAnunciosRetorno rex = new ObtemAnunciosRetorno();
		rex.lCdAnuncio = 1;
		rex.bFlFavorito = true;
		falha(new TaskCadastraFavorito(tela, cb, rex));
		entra(2);
		ok(new TaskCadastraFavorito(tela, cb, rex));
		List<ObtemFavoritosRetorno> favoritos = ok(new TaskFavoritos(tela, cb, 2));
		assertEquals(1, favoritos.size());
		assertEquals(1, favoritos.get(0).lCdAnuncio);
		assertTrue(anuncio(filtro(2), 1).bFlFavorito);
		assertTrue(this.<AnuncioDetalheMobile>ok(new TaskObtemAnunciosDetalhes(tela, cb, 1, "", "", 2)).bFlFavorito);
		assertFalse(this.<AnuncioDetalheMobile>ok(new TaskObtemAnunciosDetalhes(tela, cb, 1, "", "", 1)).bFlFavorito);

		rex.bFlFavorito = false;
		ok(new TaskCadastraFavorito(tela, cb, rex));
		assertTrue(this.<List<?>>ok(new TaskFavoritos(tela, cb, 2)).isEmpty());
		assertFalse(anuncio(filtro(2), 1).bFlFavorito);
		assertFalse(this.<AnuncioDetalheMobile>ok(new TaskObtemAnunciosDetalhes(tela, cb, 1, "", "", 2)).bFlFavorito);
	}

	@Test
	public void chat() {
		entra(2);
		ok(new TaskEnviaConversaUsuario(tela, cb, mensagem(2, 1, "O Rex ainda está disponível?")));
		List<ListaConversasChatAnuncioGeral> geral = ok(new TaskObtemMensagensAnuncioGeral(tela, cb));
		assertEquals(1, geral.size());
		assertEquals(1, geral.get(0).lCdUsuario);
		assertEquals("Rex", geral.get(0).sDsNomePet);

		// The owner sees it on the ad, in both lists, and reading it marks it read.
		entra(1);
		assertTrue(meuAnuncio(1, 1).bFlMensagens);
		assertFalse(meuAnuncio(1, 2).bFlMensagens);
		List<ListaConversasChatAnuncio> lista = ok(new TaskObtemMensagensAnuncio(tela, cb, 1));
		assertEquals(1, lista.size());
		assertEquals(2, lista.get(0).lCdUsuario);
		assertEquals(1, lista.get(0).iNrTotalMensagens);
		assertEquals("O Rex ainda está disponível?", lista.get(0).sDsMensagem);
		geral = ok(new TaskObtemMensagensAnuncioGeral(tela, cb));
		assertEquals(1, geral.get(0).iNrTotalMensagens);
		List<UsuariosConversas> conversa = ok(new TaskObtemUsuarioConversa(tela, cb, 1, 1, 2));
		assertEquals(1, conversa.size());
		assertNotEquals("0001-01-01 00:00:00", conversa.get(0).sDtEnvio);
		assertEquals(0, this.<List<ListaConversasChatAnuncio>>ok(new TaskObtemMensagensAnuncio(tela, cb, 1)).get(0).iNrTotalMensagens);

		ok(new TaskEnviaConversaUsuario(tela, cb, mensagem(1, 2, "Sim!")));
		entra(2);
		conversa = ok(new TaskObtemUsuarioConversa(tela, cb, 1, 2, 1));
		assertEquals("Sim!", conversa.get(1).sDsMensagem);
		assertEquals("Sim!", this.<List<ListaConversasChatAnuncioGeral>>ok(new TaskObtemMensagensAnuncioGeral(tela, cb)).get(0).sDsMensagem);
	}

	@Test
	public void adocao() {
		long lAdotados = ok(new TaskQtdeAdotados(tela, cb));
		entra(2);
		assertTrue(this.<Boolean>ok(new TaskVerificaAnuncioAdocao(tela, cb, 1)));
		Configuracoes c = ok(new TaskConfiguracoes(tela, 1, 2, (short) 1, cb));
		assertTrue(c.sDsContratoAdocao.contains("Rex") && c.sDsContratoAdocao.contains("Maria Adotante"));
		ok(new TaskEnviarAdocaoSolicitacao(tela, cb, solicitacao(1, 2)));
		assertEquals("Você já solicitou a adoção deste pet!", falha(new TaskEnviarAdocaoSolicitacao(tela, cb, solicitacao(1, 2))));
		falha(new TaskVerificaAnuncioAdocao(tela, cb, 1));
		List<MinhasAdocoes> minhas = ok(new TaskMinhasAdocoes(tela, cb, 2));
		assertEquals(1, minhas.size());
		assertEquals(1, minhas.get(0).lCdAnuncio);

		// The adopter withdraws.
		AdocaoDesistencia d = new AdocaoDesistencia();
		d.lCdAnuncio = 1;
		d.iFlMotivoDesistencia = 1;
		ok(new TaskEnviarAdocaoDesistencia(tela, cb, d));
		assertTrue(this.<List<?>>ok(new TaskMinhasAdocoes(tela, cb, 2)).isEmpty());

		// Asked again, the donor sees it and withdraws.
		ok(new TaskEnviarAdocaoSolicitacao(tela, cb, solicitacao(1, 2)));
		entra(1);
		assertTrue(meuAnuncio(1, 1).bFlSolicitacaoAdocao);
		falha(new TaskVerificaAnuncioAdocao(tela, cb, 2));
		ok(new TaskDesistenciaDoador(tela, cb, 1));
		assertFalse(meuAnuncio(1, 1).bFlSolicitacaoAdocao);

		// The donor's confirmation counts the adoption and takes the pet off the list.
		AdocaoConfirmacao conf = new AdocaoConfirmacao();
		conf.lCdAnuncio = 1;
		conf.iFlContratoLidoAceitoDoador = 1;
		ok(new TaskEnviarConfirmacaoAdocao(tela, cb, conf));
		assertEquals(lAdotados + 1, (long) ok(new TaskQtdeAdotados(tela, cb)));
		assertFalse(codigos(filtro(0)).contains(1L));
	}

	@Test
	public void catalogoETextos() {
		RetornoTipoRacaPorte r = ok(new TaskObtemTipoRacaPorte(tela, cb));
		ArrayList<FiltroTipoPet> tipos = Apoio.criaGsonPadrao().fromJson(r.sFiltroTipoPet, new TypeToken<ArrayList<FiltroTipoPet>>(){}.getType());
		assertEquals("LABRADOR", tipos.get(0).arrRacasPets.get(1).sDsRacaPet);
		assertFalse(tipos.get(0).sDsIconeTipo.isEmpty());
		assertTrue(r.sFiltroPortePet.contains("GRANDE"));
		List<Planos> planos = ok(new TaskObtemPlanos(tela, cb));
		assertEquals("plano_ouro", planos.get(3).sCdPlanoGoogle);
		assertEquals(19.99f, planos.get(3).fVlPlanoAndroid, 0.001f);
		assertEquals(2, this.<List<?>>ok(new TaskEventos(tela, cb)).size());
		assertEquals(2, this.<List<?>>ok(new TaskParceiros(tela, cb)).size());
		assertTrue(this.<Configuracoes>ok(new TaskConfiguracoes(tela, 0, 0, (short) 0, cb)).sDsTermoUso.contains("adoção responsável"));

		entra(2);
		Voluntarios v = new Voluntarios();
		v.lCdUsuario = 2;
		ok(new TaskEnviarVoluntario(tela, cb, v));
		falha(new TaskEnviarVoluntario(tela, cb, v));
		ok(new TaskExcluiVoluntario(tela, cb));
		falha(new TaskExcluiVoluntario(tela, cb));
		AnuncioEmpresa empresa = new AnuncioEmpresa();
		empresa.sNomeContato = "Loja";
		empresa.sEmailContato = "loja@portalpets.example";
		ok(new TaskEnviarAnuncioEmpresa(tela, cb, empresa));
		ok(new TaskEnviarDenuncia(tela, cb, 1, (short) 0, ""));
	}

	// Runs a task to its end, as the app does, and keeps what it reported.
	private void roda(AsyncTask<Void, ?, ?> tarefa) {
		bOk = false;
		retorno = null;
		tarefa.executeOnExecutor(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private <T> T ok(AsyncTask<Void, ?, ?> tarefa) {
		roda(tarefa);
		assertTrue(String.valueOf(retorno), bOk);
		return (T) retorno;
	}

	private String falha(AsyncTask<Void, ?, ?> tarefa) {
		roda(tarefa);
		assertFalse(bOk);
		return String.valueOf(retorno);
	}

	private void entra(long lCdUsuario) {
		LoginConfiguracoes l = new LoginConfiguracoes();
		l.lCdUsuario = lCdUsuario;
		Apoio.armazenaDadosConfiguracoes(tela, l);
	}

	private Usuarios login(String sEmail, String sSenha) {
		return ok(new TaskLogin(tela, cb, usuario(sEmail, sSenha), new UsuariosEquipamentos()));
	}

	private static Usuarios usuario(String sEmail, String sSenha) {
		Usuarios u = new Usuarios();
		u.sDsEmail = sEmail;
		u.sDsSenha = sSenha;
		u.sDsNome = "Ana";
		return u;
	}

	private static ObtemAnuncios filtro(long lCdUsuario) {
		ObtemAnuncios f = new ObtemAnuncios();
		f.lCdUsuario = lCdUsuario;
		f.lCdTipoPet = f.lCdRacaPet = f.lCdPortePet = -1;
		f.iFlSexoPet = f.iNrIdadeAnos = f.iNrIdadeMeses = f.iFlVacinado = f.iFlCastrado = f.iFlVermifugado = f.iFlChipado = -1;
		f.dNrRaioDistancia = -1.0;
		return f;
	}

	private List<Long> codigos(ObtemAnuncios f) {
		List<Long> codigos = new ArrayList<>();
		for (ObtemAnunciosRetorno a : this.<List<ObtemAnunciosRetorno>>ok(new TaskAnuncios(tela, cb, f)))
			if (a.iFlAnuncioPatrocinado == 0)
				codigos.add(a.lCdAnuncio);
		return codigos;
	}

	private ObtemAnunciosRetorno anuncio(ObtemAnuncios f, long lCdAnuncio) {
		for (ObtemAnunciosRetorno a : this.<List<ObtemAnunciosRetorno>>ok(new TaskAnuncios(tela, cb, f)))
			if (a.lCdAnuncio == lCdAnuncio && a.iFlAnuncioPatrocinado == 0)
				return a;
		throw new AssertionError("anúncio " + lCdAnuncio + " fora da lista");
	}

	private ObtemAnunciosUsuarioRetorno meuAnuncio(long lCdUsuario, long lCdAnuncio) {
		for (ObtemAnunciosUsuarioRetorno a : this.<List<ObtemAnunciosUsuarioRetorno>>ok(new TaskObtemAnunciosUsuario(tela, cb, filtro(lCdUsuario))))
			if (a.lCdAnuncio == lCdAnuncio)
				return a;
		throw new AssertionError("anúncio " + lCdAnuncio + " fora de meus anúncios");
	}

	private EnvioAnuncioServidor envio(String sNome, long lCdPlano) {
		EnvioAnuncioServidor e = new EnvioAnuncioServidor();
		e.anuncios = new Anuncios();
		e.anuncios.lCdUsuario = Apoio.retornaConfigValorLongUsuario(tela, "CD_USUARIO");
		e.anuncios.lCdPlano = lCdPlano;
		e.anuncios.sDsNomePet = sNome;
		e.anuncios.lCdTipoPet = 1;
		e.anuncios.lCdRacaPet = 1;
		e.anuncios.lCdPortePet = 2;
		e.anuncios.sDtNascPet = "2022-01-01 00:00:00";
		e.transacoes = new Transacoes();
		e.transacoes.lCdPlano = lCdPlano;
		return e;
	}

	// The photo upload batch, as FrmAnuncioCadastroPetFoto sends it: N.png files of the ad's folder.
	private String enviaFotos(int iFotos) throws Exception {
		String sSequencia = ok(new TaskObtemSequenciaFotos(tela, cb, false));
		File pasta = new File(tela.getCacheDir(), "anuncio" + sSequencia);
		pasta.mkdirs();
		for (int i = 0; i < iFotos; i++) {
			try (FileOutputStream out = new FileOutputStream(new File(pasta, i + ".png"))) {
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			ok(new TaskCadastraCacheFotos(tela, cb, sSequencia, i, new TipoImagem(), pasta.getPath()));
		}
		return sSequencia;
	}

	private long publica(String sNome, long lCdPlano, int iFotos) throws Exception {
		return Long.parseLong(ok(new TaskCadastraAnuncio(tela, cb, envio(sNome, lCdPlano), enviaFotos(iFotos), false)));
	}

	private static UsuariosConversas mensagem(long lOrigem, long lDestino, String sTexto) {
		UsuariosConversas m = new UsuariosConversas();
		m.lCdAnuncio = 1;
		m.lCdUsuarioOrigem = lOrigem;
		m.lCdUsuarioDestino = lDestino;
		m.sDsMensagem = sTexto;
		m.sDtEnvio = "0001-01-01 00:00:00";
		return m;
	}

	private static AdocaoSolicitacao solicitacao(long lCdAnuncio, long lCdUsuario) {
		AdocaoSolicitacao s = new AdocaoSolicitacao();
		s.lCdAnuncio = lCdAnuncio;
		s.lCdUsuarioAdotou = lCdUsuario;
		s.iFlContratoLidoAceito = 1;
		return s;
	}
}
