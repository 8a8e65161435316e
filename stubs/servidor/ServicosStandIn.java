/*
 * Stand-in for the app's server (which can't be had): the state and the endpoints behind ServidorStandIn,
 * kept in memory. The catalogue, the texts and the seeded users and pets come from dados.json beside it.
 */
package servidor;

import br.com.jalnerio.model.*;
import br.com.jalnerio.util.Apoio;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.*;

import javax.imageio.ImageIO;

public class ServicosStandIn {

	private static final long DIA = 86400000L;

	private static class Anuncio {
		Anuncios dados;
		String sLatitude = "", sLongitude = "";
		long lAtivacao;
		ArrayList<AnunciosFoto> fotos = new ArrayList<>();
	}

	private final Gson gson = Apoio.criaGsonPadrao();
	private final JsonObject dados;
	private final List<FiltroTipoPet> tipos;
	private final List<FiltroPortePet> portes;
	private final List<Planos> planos;
	private long lSequencia = 1000;

	private final Map<Long, Usuarios> usuarios = new LinkedHashMap<>();
	private final Map<Long, Float> bonificacoes = new HashMap<>();
	private final Map<Long, String[]> posicoes = new HashMap<>();
	private final List<UsuariosEquipamentos> aparelhos = new ArrayList<>();
	private final Map<Long, Anuncio> anuncios = new LinkedHashMap<>();
	private final Map<String, byte[]> imagens = new HashMap<>();
	private final Map<String, TreeMap<Integer, AnunciosFoto>> lotes = new HashMap<>();
	private final Map<Long, Set<Long>> favoritos = new HashMap<>();
	private final List<UsuariosConversas> mensagens = new ArrayList<>();
	private final Map<Long, AdocaoSolicitacao> solicitacoes = new LinkedHashMap<>();
	private final List<AdocaoConfirmacao> confirmacoes = new ArrayList<>();
	private final List<Object> desistencias = new ArrayList<>();
	private final Map<Long, Voluntarios> voluntarios = new HashMap<>();
	private final List<Object> denuncias = new ArrayList<>(), contatos = new ArrayList<>(), transacoes = new ArrayList<>(), exclusoes = new ArrayList<>();
	private final List<String> emailsEnviados = new ArrayList<>();

	public ServicosStandIn() throws Exception {
		try (InputStreamReader leitor = new InputStreamReader(arquivo("dados.json"), StandardCharsets.UTF_8)) {
			dados = JsonParser.parseReader(leitor).getAsJsonObject();
		}
		for (JsonElement e : dados.getAsJsonArray("TIPOS"))
			e.getAsJsonObject().addProperty("DS_ICONE_TIPO", Base64.getEncoder().encodeToString(png(texto(e.getAsJsonObject(), "DS_COR_ICONE"))));
		tipos = gson.fromJson(dados.get("TIPOS"), new TypeToken<ArrayList<FiltroTipoPet>>(){}.getType());
		portes = gson.fromJson(dados.get("PORTES"), new TypeToken<ArrayList<FiltroPortePet>>(){}.getType());
		planos = gson.fromJson(dados.get("PLANOS"), new TypeToken<ArrayList<Planos>>(){}.getType());
		for (String[] s : new String[][] {{"EVENTOS", "CD_EVENTO", "obtemeventofoto.ashx"}, {"PARCEIROS", "CD_PARCEIRO", "obtemparceirofoto.ashx"}, {"PUBLICIDADES", "CD_PUBLICIDADE", "obtempublicidadefoto.ashx"}})
			for (JsonElement e : dados.getAsJsonArray(s[0]))
				imagens.put(s[2] + ":" + numero(e.getAsJsonObject(), s[1]), png(texto(e.getAsJsonObject(), "DS_COR")));
		for (JsonElement e : dados.getAsJsonArray("USUARIOS")) {
			Usuarios u = gson.fromJson(e, Usuarios.class);
			u.sDsFotoUsuario = Base64.getEncoder().encodeToString(png(texto(e.getAsJsonObject(), "DS_COR")));
			u.calDtInclusao = Calendar.getInstance();
			usuarios.put(u.lCdUsuario, u);
			posicoes.put(u.lCdUsuario, new String[] {texto(e.getAsJsonObject(), "DS_LATITUDE"), texto(e.getAsJsonObject(), "DS_LONGITUDE")});
		}
		for (JsonElement e : dados.getAsJsonArray("ANUNCIOS")) {
			JsonObject o = e.getAsJsonObject();
			Anuncio a = new Anuncio();
			a.dados = gson.fromJson(o, Anuncios.class);
			a.dados.iFlStatus = 2;
			a.dados.iFlAtivo = 1;
			a.sLatitude = texto(o, "DS_LATITUDE");
			a.sLongitude = texto(o, "DS_LONGITUDE");
			a.lAtivacao = System.currentTimeMillis() - numero(o, "NR_DIAS_ATIVO") * DIA;
			a.dados.calDtInclusao = Calendar.getInstance();
			a.dados.calDtInclusao.setTimeInMillis(a.lAtivacao);
			for (JsonElement cor : o.getAsJsonArray("FOTOS"))
				a.fotos.add(novaFoto(a.fotos.size(), (short) 0, png(cor.getAsString())));
			if (o.has("VIDEO"))
				try (InputStream in = arquivo(texto(o, "VIDEO"))) {
					a.fotos.add(novaFoto(a.fotos.size(), (short) 1, in.readAllBytes()));
				}
			for (AnunciosFoto f : a.fotos)
				f.lCdAnuncio = a.dados.lCdAnuncio;
			anuncios.put(a.dados.lCdAnuncio, a);
		}
	}

	/** Answers one call of the app: the endpoint's name and the JSON of the task's argument. Null for an unknown endpoint. */
	public synchronized ObjetoResposta atende(String sServico, JsonElement arg) throws Exception {
		JsonObject o = arg != null && arg.isJsonObject() ? arg.getAsJsonObject() : new JsonObject();
		switch (sServico) {
			case "loginusuario.ashx": return login(o);
			case "cadastrausuario.ashx": return cadastraUsuario(o);
			case "alterarsenha.ashx": return alteraSenha(o);
			case "alterarfotousuario.ashx": return alteraFoto(o);
			case "esqueciminhasenha.ashx": return esqueciSenha(arg.getAsString());
			case "dadosusuarios.ashx": return usuarios.containsKey(arg.getAsLong()) ? ok(semSenha(usuarios.get(arg.getAsLong()))) : erro("Usuário não encontrado!");
			case "cadastraaparelho.ashx": registraAparelho(arg, 0); return ok(true);
			case "atualizacoordenadausuario.ashx":
				if (usuarios.containsKey(numero(o, "CD_USUARIO")))
					posicoes.put(numero(o, "CD_USUARIO"), new String[] {texto(o, "DS_LATITUDE"), texto(o, "DS_LONGITUDE")});
				return ok(true);
			case "obtemanuncios.ashx": return obtemAnuncios(gson.fromJson(o, ObtemAnuncios.class));
			case "obtemanunciodetalhes.ashx": return detalhes(o);
			case "obtemanunciosusuario.ashx": return anunciosUsuario(gson.fromJson(o, ObtemAnuncios.class));
			case "obtemanuncioalteracao.ashx": return anuncioAlteracao(o);
			case "obtemsequenciafotos.ashx":
				if (!usuarios.containsKey(numero(o, "CD_USUARIO")))
					return erro("Usuário não encontrado!");
				lotes.put(String.valueOf(++lSequencia), new TreeMap<>());
				return ok(String.valueOf(lSequencia));
			case "cadastracachefotos.ashx": return cadastraCacheFotos(o);
			case "cadastraanuncio.ashx": return cadastraAnuncio(o);
			case "alteraanuncio.ashx": return alteraAnuncio(o);
			case "obtemanunciofotojson.ashx":
				byte[] bFoto = imagens.get("obtemanunciofoto.ashx:" + numero(o, "CD_ANUNCIO_FOTO"));
				return bFoto == null ? erro("Foto não encontrada!") : ok(Base64.getEncoder().encodeToString(bFoto));
			case "alterastatusanunciopago.ashx": return alteraStatusPago(o);
			case "obtemvalorbonificacaousuario.ashx": return ok(bonificacoes.getOrDefault(numero(o, "CD_USUARIO"), 0f));
			case "excluianuncio.ashx": return excluiAnuncio(o);
			case "desistenciadoador.ashx": return desistenciaDoador(o);
			case "obtemplanos.ashx":
				ArrayList<Planos> arrPlanos = new ArrayList<>();
				for (Planos p : planos)
					if (p.iFlAtivo == 1)
						arrPlanos.add(p);
				return ok(arrPlanos);
			case "obtemtiposracasportes.ashx":
				RetornoTipoRacaPorte r = new RetornoTipoRacaPorte();
				r.sFiltroTipoPet = gson.toJson(tipos);
				r.sFiltroPortePet = gson.toJson(portes);
				return ok(r);
			case "obtemfavoritos.ashx": return obtemFavoritos(numero(o, "CD_USUARIO"));
			case "cadastrafavorito.ashx": return cadastraFavorito(o);
			case "enviaconversausuarios.ashx": return enviaMensagem(gson.fromJson(o, UsuariosConversas.class));
			case "obtemconversasusuario.ashx": return conversa(o);
			case "obtemmensagensanuncio.ashx": return listaConversas(numero(o, "CD_USUARIO"), numero(o, "CD_ANUNCIO"));
			case "obtemmensagensanunciogeral.ashx": return listaConversas(numero(o, "CD_USUARIO"), 0);
			case "verificaanuncioparaadocao.ashx":
				String sRecusa = recusaAdocao(numero(o, "CD_USUARIO"), numero(o, "CD_ANUNCIO"));
				return sRecusa == null ? ok(true) : erro(sRecusa);
			case "cadastrasolicitacaoadocao.ashx": return solicitaAdocao(gson.fromJson(o, AdocaoSolicitacao.class));
			case "cadastraconfirmacaoadocao.ashx": return confirmaAdocao(gson.fromJson(o, AdocaoConfirmacao.class));
			case "cadastradesistenciaadocao.ashx":
				AdocaoDesistencia d = gson.fromJson(o, AdocaoDesistencia.class);
				if (solicitacoes.remove(d.lCdAnuncio) == null)
					return erro("Não há solicitação de adoção para este pet!");
				desistencias.add(d);
				return ok(true);
			case "obtemanunciosusuarioparadesistencia.ashx": return minhasAdocoes(numero(o, "CD_USUARIO"));
			case "obtemqtdeadotados.ashx": return ok(numero(dados, "NR_QTDE_ADOTADOS") + confirmacoes.size());
			case "obtemconfiguracoes.ashx": return configuracoes(o);
			case "enviadenuncia.ashx":
				if (!anuncios.containsKey(numero(o, "CD_ANUNCIO")))
					return erro("Anúncio não encontrado!");
				denuncias.add(o);
				return ok(true);
			case "cadastravoluntario.ashx":
				Voluntarios v = gson.fromJson(o, Voluntarios.class);
				if (!usuarios.containsKey(v.lCdUsuario))
					return erro("Usuário não encontrado!");
				if (voluntarios.containsKey(v.lCdUsuario))
					return erro("Você já é voluntário!");
				v.lCdVoluntario = ++lSequencia;
				v.sDataEnvioEmail = agora();
				voluntarios.put(v.lCdUsuario, v);
				return ok(true);
			case "excluivoluntario.ashx":
				return voluntarios.remove(numero(o, "CD_USUARIO")) == null ? erro("Você não está cadastrado como voluntário!") : ok(true);
			case "cadastraempresaparaanuncio.ashx":
				contatos.add(gson.fromJson(o, AnuncioEmpresa.class));
				return ok(true);
			case "obtemparceiros.ashx": return ok(gson.fromJson(dados.get("PARCEIROS"), new TypeToken<ArrayList<Parceiros>>(){}.getType()));
			case "obtemeventos.ashx":
				ArrayList<Eventos> arrEventos = new ArrayList<>();
				for (JsonElement e : dados.getAsJsonArray("EVENTOS"))
					if (numero(e.getAsJsonObject(), "FL_ATIVO") == 1)
						arrEventos.add(gson.fromJson(e, Eventos.class));
				return ok(arrEventos);
			case "serviceconsultacep.ashx":
				String sCep = arg.getAsString().replaceAll("\\D", "");
				for (JsonElement e : dados.getAsJsonArray("CEPS"))
					if (texto(e.getAsJsonObject(), "cep").equals(sCep))
						return ok(gson.fromJson(e, DadosCEP.class));
				return erro("CEP não encontrado!");
		}
		return null;
	}

	/** The stored bytes of an image endpoint (ad photos, user photos, events, partners, sponsors), or null. */
	public synchronized byte[] imagem(String sServico, long lCodigo) {
		if (sServico.equals("obtemusuariofoto.ashx")) {
			Usuarios u = usuarios.get(lCodigo);
			return u == null || u.sDsFotoUsuario.isEmpty() ? null : Base64.getMimeDecoder().decode(u.sDsFotoUsuario);
		}
		return imagens.get(sServico + ":" + lCodigo);
	}

	// USUARIOS

	private ObjetoResposta login(JsonObject o) {
		Usuarios u = gson.fromJson(o.get("USUARIO"), Usuarios.class), achado = null;
		if (!u.sDsChaveFace.isEmpty()) {
			for (Usuarios x : usuarios.values())
				if (x.sDsChaveFace.equals(u.sDsChaveFace) || (!u.sDsEmail.isEmpty() && x.sDsEmail.equalsIgnoreCase(u.sDsEmail)))
					achado = x;
			if (achado == null)
				return new ObjetoResposta(2, "", "");
			achado.sDsChaveFace = u.sDsChaveFace;
		} else {
			achado = porEmail(u.sDsEmail);
			if (achado == null)
				return erro("E-mail não cadastrado!");
			if (!achado.sDsSenha.equals(u.sDsSenha))
				return erro("Senha incorreta!");
		}
		registraAparelho(o.get("TOKEN"), achado.lCdUsuario);
		return ok(semSenha(achado));
	}

	private ObjetoResposta cadastraUsuario(JsonObject o) {
		Usuarios u = gson.fromJson(o.get("USUARIO"), Usuarios.class), atual = usuarios.get(u.lCdUsuario), outro = porEmail(u.sDsEmail);
		if (u.sDsEmail.isEmpty() && u.sDsChaveFace.isEmpty())
			return erro("Informe o e-mail!");
		if (outro != null && outro != atual)
			return erro("E-mail já cadastrado!");
		if (u.lCdUsuario == 0) {
			u.lCdUsuario = ++lSequencia;
			u.calDtInclusao = Calendar.getInstance();
			u.iFlAtivo = 1;
		} else if (atual == null) {
			return erro("Usuário não encontrado!");
		} else {
			// The personal data screen sends neither the password nor the photo: both stay.
			if (u.sDsSenha.isEmpty())
				u.sDsSenha = atual.sDsSenha;
			if (u.sDsFotoUsuario.isEmpty())
				u.sDsFotoUsuario = atual.sDsFotoUsuario;
			if (u.sDsChaveFace.isEmpty())
				u.sDsChaveFace = atual.sDsChaveFace;
			u.calDtInclusao = atual.calDtInclusao;
			u.iNrQtdeAnuncios = atual.iNrQtdeAnuncios;
			u.calDtAlteracao = Calendar.getInstance();
		}
		usuarios.put(u.lCdUsuario, u);
		registraAparelho(o.get("TOKEN"), u.lCdUsuario);
		return ok(semSenha(u));
	}

	private ObjetoResposta alteraSenha(JsonObject o) {
		Usuarios u = usuarios.get(gson.fromJson(o.get("USUARIO"), Usuarios.class).lCdUsuario);
		if (u == null)
			return erro("Usuário não encontrado!");
		if (!u.sDsSenha.equals(texto(o, "SENHA_ATUAL")))
			return erro("Senha atual incorreta!");
		u.sDsSenha = texto(o, "NOVA_SENHA");
		return ok(true);
	}

	private ObjetoResposta alteraFoto(JsonObject o) {
		Usuarios u = usuarios.get(numero(o, "CD_USUARIO"));
		if (u == null)
			return erro("Usuário não encontrado!");
		u.sDsFotoUsuario = texto(o, "DS_FOTO_USUARIO");
		return ok(true);
	}

	private ObjetoResposta esqueciSenha(String sEmail) {
		Usuarios u = porEmail(sEmail);
		if (u == null)
			return erro("E-mail não cadastrado!");
		// The new password goes to the user's e-mail, kept here as the sent mail.
		u.sDsSenha = String.valueOf(100000 + new Random().nextInt(900000));
		emailsEnviados.add(u.sDsEmail + ": " + u.sDsSenha);
		return ok(true);
	}

	private void registraAparelho(JsonElement e, long lCdUsuario) {
		if (e == null || !e.isJsonObject())
			return;
		UsuariosEquipamentos eq = gson.fromJson(e, UsuariosEquipamentos.class);
		if (lCdUsuario > 0)
			eq.lCdUsuario = lCdUsuario;
		aparelhos.removeIf(x -> !eq.sDsTokenPush.isEmpty() && x.sDsTokenPush.equals(eq.sDsTokenPush));
		eq.lCdEquipamento = ++lSequencia;
		aparelhos.add(eq);
	}

	private Usuarios porEmail(String sEmail) {
		for (Usuarios u : usuarios.values())
			if (!sEmail.isEmpty() && u.sDsEmail.equalsIgnoreCase(sEmail.trim()))
				return u;
		return null;
	}

	private Usuarios semSenha(Usuarios u) {
		Usuarios c = gson.fromJson(gson.toJson(u), Usuarios.class);
		c.sDsSenha = "";
		return c;
	}

	private String nome(long lCdUsuario) {
		Usuarios u = usuarios.get(lCdUsuario);
		return u == null ? "" : u.sDsNome;
	}

	// ANUNCIOS E FOTOS

	private short status(Anuncio a) {
		long lDias = numero(dados, "NR_DIAS_VALIDADE");
		return a.dados.iFlStatus == 2 && System.currentTimeMillis() - a.lAtivacao > lDias * DIA ? 5 : a.dados.iFlStatus;
	}

	private Planos plano(long lCdPlano) {
		for (Planos p : planos)
			if (p.lCdPlano == lCdPlano)
				return p;
		return null;
	}

	private float preco(Planos p) {
		return p == null || p.fVlPlanoAndroid == null ? 0 : p.fVlPlanoAndroid;
	}

	private long primeiraFoto(Anuncio a) {
		for (AnunciosFoto f : a.fotos)
			if (f.iFlVideo == 0)
				return f.lCdAnuncioFoto;
		return a.fotos.isEmpty() ? 0 : a.fotos.get(0).lCdAnuncioFoto;
	}

	private boolean filtra(Anuncio a, ObtemAnuncios f) {
		Anuncios d = a.dados;
		if ((f.lCdTipoPet > 0 && d.lCdTipoPet != f.lCdTipoPet) || (f.lCdRacaPet > 0 && d.lCdRacaPet != f.lCdRacaPet)
				|| (f.lCdPortePet > 0 && d.lCdPortePet != f.lCdPortePet) || (f.iFlSexoPet >= 0 && d.iFlSexoPet != f.iFlSexoPet))
			return false;
		// The filter screens only select "yes" for these; any other value leaves them out.
		if ((f.iFlVacinado == 1 && d.iFlVacinado != 1) || (f.iFlCastrado == 1 && d.iFlCastrado != 1)
				|| (f.iFlVermifugado == 1 && d.iFlVermifugado != 1) || (f.iFlChipado == 1 && d.iFlChipado != 1))
			return false;
		if (!d.sDsNomePet.toUpperCase().contains(f.sDsNomePet.trim().toUpperCase()) || !nome(d.lCdUsuario).toUpperCase().contains(f.sDsNomeUsuario.trim().toUpperCase()))
			return false;
		if (f.iNrIdadeAnos >= 0 || f.iNrIdadeMeses >= 0) {
			if (d.sDtNascPet.length() < 10)
				return false;
			Period idade = Period.between(LocalDate.parse(d.sDtNascPet.substring(0, 10)), LocalDate.now());
			if ((f.iNrIdadeAnos >= 0 && idade.getYears() != f.iNrIdadeAnos) || (f.iNrIdadeMeses >= 0 && idade.getMonths() != f.iNrIdadeMeses))
				return false;
		}
		if (f.dNrRaioDistancia != null && f.dNrRaioDistancia >= 0 && !f.sDsLatitude.isEmpty() && !f.sDsLongitude.isEmpty())
			return !a.sLatitude.isEmpty() && distancia(f.sDsLatitude, f.sDsLongitude, a.sLatitude, a.sLongitude) <= f.dNrRaioDistancia;
		return true;
	}

	private static double distancia(String sLat1, String sLon1, String sLat2, String sLon2) {
		double dLat1 = Math.toRadians(Double.parseDouble(sLat1.replace(',', '.'))), dLat2 = Math.toRadians(Double.parseDouble(sLat2.replace(',', '.')));
		double dLon = Math.toRadians(Double.parseDouble(sLon2.replace(',', '.')) - Double.parseDouble(sLon1.replace(',', '.')));
		double h = Math.pow(Math.sin((dLat2 - dLat1) / 2), 2) + Math.cos(dLat1) * Math.cos(dLat2) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	private ObjetoResposta obtemAnuncios(ObtemAnuncios f) {
		ArrayList<ObtemAnunciosRetorno> lista = new ArrayList<>();
		for (Anuncio a : anuncios.values()) {
			if (status(a) != 2 || !filtra(a, f))
				continue;
			Planos p = plano(a.dados.lCdPlano);
			ObtemAnunciosRetorno r = new ObtemAnunciosRetorno();
			r.lCdAnuncio = a.dados.lCdAnuncio;
			r.sDsNomePet = a.dados.sDsNomePet;
			r.lCdAnuncioFoto = primeiraFoto(a);
			r.bFlCruzVermelha = a.dados.iFlCruzVermelha == 1;
			r.bFlFavorito = favoritos.getOrDefault(f.lCdUsuario, Collections.emptySet()).contains(r.lCdAnuncio);
			r.sDsCorPlano = p.sDsCorPlano;
			r.sDsPlano = p.sDsPlano;
			r.bFlGratuito = preco(p) == 0;
			r.iNrPrioridade = p.iNrPrioridade;
			r.sDtNascPet = a.dados.sDtNascPet;
			r.iFlSexoPet = a.dados.iFlSexoPet;
			r.sDsLatitude = a.sLatitude;
			r.sDsLongitude = a.sLongitude;
			r.lCdUsuario = a.dados.lCdUsuario;
			r.sDsNome = nome(a.dados.lCdUsuario);
			lista.add(r);
		}
		// Sponsored cards go at their place in the list, which the app keeps while it sorts the rest.
		for (JsonElement e : dados.getAsJsonArray("PUBLICIDADES")) {
			if (lista.isEmpty())
				break;
			ObtemAnunciosRetorno r = new ObtemAnunciosRetorno();
			r.iFlAnuncioPatrocinado = 1;
			r.lCdAnuncioFoto = numero(e.getAsJsonObject(), "CD_PUBLICIDADE");
			r.sDsURLAnuncioPatrocinado = texto(e.getAsJsonObject(), "DS_URL_ANUNCIO_PATROCINADO");
			lista.add((int) Math.min(numero(e.getAsJsonObject(), "NR_POSICAO"), lista.size()), r);
		}
		return ok(lista);
	}

	private ObjetoResposta detalhes(JsonObject o) {
		Anuncio a = anuncios.get(numero(o, "CD_ANUNCIO"));
		if (a == null)
			return erro("Anúncio não encontrado!");
		Anuncios d = a.dados;
		Usuarios dono = usuarios.get(d.lCdUsuario);
		AnuncioDetalheMobile r = new AnuncioDetalheMobile();
		r.lCdAnuncio = d.lCdAnuncio;
		r.sDsNomePet = d.sDsNomePet;
		for (FiltroTipoPet t : tipos)
			if (t.lCdTipoPet == d.lCdTipoPet) {
				r.sDsTipoPet = t.sDsTipoPet;
				for (FiltroRacaPet raca : t.arrRacasPets)
					if (raca.lCdRacaPet == d.lCdRacaPet)
						r.sDsRacaPet = raca.sDsRacaPet;
			}
		for (FiltroPortePet p : portes)
			if (p.lCdPortePet == d.lCdPortePet)
				r.sDsPortePet = p.sDsPortePet;
		r.sDsPet = d.sDsPet;
		r.sDtNascPet = d.sDtNascPet;
		r.iFlSexoPet = d.iFlSexoPet;
		r.iFlCastrado = d.iFlCastrado;
		r.iFlVacinado = d.iFlVacinado;
		r.iFlVermifugado = d.iFlVermifugado;
		r.iFlChipado = d.iFlChipado;
		r.arrCdAnuncioFoto = new ArrayList<>();
		r.arrFlAnuncioFoto = new ArrayList<>();
		for (AnunciosFoto f : a.fotos) {
			r.arrCdAnuncioFoto.add(f.lCdAnuncioFoto);
			r.arrFlAnuncioFoto.add(f.iFlVideo);
		}
		// Days since the ad went live.
		r.iNrDiasAdocao = d.iFlStatus == 2 ? (int) ((System.currentTimeMillis() - a.lAtivacao) / DIA) : 0;
		r.lCdUsuario = d.lCdUsuario;
		r.sDsNomeUsuario = nome(d.lCdUsuario);
		r.bFlFavorito = favoritos.getOrDefault(numero(o, "CD_USUARIO"), Collections.emptySet()).contains(d.lCdAnuncio);
		r.sDsCidade = dono == null ? "" : dono.sDsCidade;
		r.sDsFotoUsuario = dono == null ? "" : dono.sDsFotoUsuario;
		r.sDsCorPlano = plano(d.lCdPlano).sDsCorPlano;
		r.sDsMotivoUrgencia = d.iFlCruzVermelha == 1 ? d.sDsMotivoCruzVermelha : "";
		return ok(r);
	}

	private ObjetoResposta anunciosUsuario(ObtemAnuncios f) {
		ArrayList<ObtemAnunciosUsuarioRetorno> lista = new ArrayList<>();
		for (Anuncio a : anuncios.values()) {
			short iStatus = status(a);
			if (a.dados.lCdUsuario != f.lCdUsuario || (iStatus != 2 && iStatus != 5) || !filtra(a, f))
				continue;
			Planos p = plano(a.dados.lCdPlano);
			ObtemAnunciosUsuarioRetorno r = new ObtemAnunciosUsuarioRetorno();
			r.lCdAnuncio = a.dados.lCdAnuncio;
			r.sDsNomePet = a.dados.sDsNomePet;
			r.sDsPet = a.dados.sDsPet;
			r.iFlSexoPet = a.dados.iFlSexoPet;
			r.lCdAnuncioFoto = primeiraFoto(a);
			r.sDtNascPet = a.dados.sDtNascPet;
			r.iFlStatus = iStatus;
			for (UsuariosConversas m : mensagens)
				r.bFlMensagens |= m.lCdAnuncio == r.lCdAnuncio && m.lCdUsuarioDestino == f.lCdUsuario;
			r.bFlSolicitacaoAdocao = solicitacoes.containsKey(r.lCdAnuncio);
			r.fVlPlanoAndroid = preco(p);
			r.sCdPlanoGoogle = p.sCdPlanoGoogle;
			r.sDsLatitude = a.sLatitude;
			r.sDsLongitude = a.sLongitude;
			lista.add(r);
		}
		return ok(lista);
	}

	private ObjetoResposta anuncioAlteracao(JsonObject o) {
		Anuncio a = anuncios.get(numero(o, "CD_ANUNCIO"));
		if (a == null)
			return erro("Anúncio não encontrado!");
		AnuncioAlteracaoMobile r = gson.fromJson(gson.toJson(a.dados), AnuncioAlteracaoMobile.class);
		Planos p = plano(a.dados.lCdPlano);
		r.iNrQtdeFoto = p.iNrQtdeFoto;
		r.iFlVideo = p.iFlVideo;
		r.iFlUsaUrgencia = p.iFlUsaUrgencia;
		r.arrFotosPet = a.fotos;
		return ok(r);
	}

	/** A file beside this class: from the classpath, else from stubs/servidor. */
	private static InputStream arquivo(String sNome) throws Exception {
		InputStream in = ServicosStandIn.class.getResourceAsStream(sNome);
		return in != null ? in : Files.newInputStream(new File("stubs/servidor/" + sNome).toPath());
	}

	private AnunciosFoto novaFoto(int iOrdem, short iFlVideo, byte[] bArquivo) {
		AnunciosFoto f = new AnunciosFoto();
		f.lCdAnuncioFoto = ++lSequencia;
		f.iNrOrdemFoto = iOrdem;
		f.iFlVideo = iFlVideo;
		imagens.put("obtemanunciofoto.ashx:" + f.lCdAnuncioFoto, bArquivo);
		return f;
	}

	private ObjetoResposta cadastraCacheFotos(JsonObject o) {
		TreeMap<Integer, AnunciosFoto> lote = lotes.get(texto(o, "CD_SEQUENCIA_FOTOS"));
		if (lote == null)
			return erro("Sequência de fotos não encontrada!");
		if (texto(o, "DS_FOTO").isEmpty())
			return erro("Foto não recebida!");
		int iOrdem = (int) numero(o, "NR_ORDEM");
		lote.put(iOrdem, novaFoto(iOrdem, (short) numero(o, "FL_VIDEO"), Base64.getMimeDecoder().decode(texto(o, "DS_FOTO"))));
		return ok(true);
	}

	/** The photos of the upload batch in their order, or null when the batch brought none. */
	private ArrayList<AnunciosFoto> fotosLote(JsonObject o, long lCdAnuncio) {
		TreeMap<Integer, AnunciosFoto> lote = lotes.remove(texto(o, "CD_SEQUENCIA_FOTOS"));
		if (lote == null || lote.isEmpty())
			return null;
		for (AnunciosFoto f : lote.values())
			f.lCdAnuncio = lCdAnuncio;
		return new ArrayList<>(lote.values());
	}

	private ObjetoResposta cadastraAnuncio(JsonObject o) {
		Anuncio a = new Anuncio();
		a.dados = gson.fromJson(o.get("ANUNCIO"), Anuncios.class);
		if (!usuarios.containsKey(a.dados.lCdUsuario))
			return erro("Usuário não encontrado!");
		if (plano(a.dados.lCdPlano) == null)
			return erro("Plano não encontrado!");
		a.dados.lCdAnuncio = ++lSequencia;
		a.fotos = fotosLote(o, a.dados.lCdAnuncio);
		if (a.fotos == null)
			return erro("Nenhuma foto recebida!");
		// Waits for alterastatusanunciopago (payment) before it shows in the listings.
		a.dados.iFlStatus = 1;
		a.dados.iFlAtivo = 1;
		a.dados.calDtInclusao = Calendar.getInstance();
		anuncios.put(a.dados.lCdAnuncio, a);
		if (o.has("TRANSACOES")) {
			Transacoes t = gson.fromJson(o.get("TRANSACOES"), Transacoes.class);
			t.lCdTransacao = ++lSequencia;
			t.lCdAnuncio = a.dados.lCdAnuncio;
			t.sDsStatus = "PENDENTE";
			transacoes.add(t);
		}
		return ok(String.valueOf(a.dados.lCdAnuncio));
	}

	private ObjetoResposta alteraAnuncio(JsonObject o) {
		Anuncios n = gson.fromJson(o.get("ANUNCIO"), Anuncios.class);
		Anuncio a = anuncios.get(n.lCdAnuncio);
		if (a == null)
			return erro("Anúncio não encontrado!");
		Anuncios d = a.dados;
		d.sDsNomePet = n.sDsNomePet;
		d.sDtNascPet = n.sDtNascPet;
		d.sDsPet = n.sDsPet;
		d.lCdTipoPet = n.lCdTipoPet;
		d.lCdRacaPet = n.lCdRacaPet;
		d.lCdPortePet = n.lCdPortePet;
		d.iFlSexoPet = n.iFlSexoPet;
		d.iFlVacinado = n.iFlVacinado;
		d.iFlCastrado = n.iFlCastrado;
		d.iFlVermifugado = n.iFlVermifugado;
		d.iFlChipado = n.iFlChipado;
		d.iFlCruzVermelha = n.iFlCruzVermelha;
		d.sDsMotivoCruzVermelha = n.sDsMotivoCruzVermelha;
		ArrayList<AnunciosFoto> fotos = fotosLote(o, d.lCdAnuncio);
		if (fotos != null) {
			for (AnunciosFoto f : a.fotos)
				imagens.remove("obtemanunciofoto.ashx:" + f.lCdAnuncioFoto);
			a.fotos = fotos;
		}
		return ok(String.valueOf(d.lCdAnuncio));
	}

	private ObjetoResposta alteraStatusPago(JsonObject o) {
		Anuncio a = anuncios.get(numero(o, "CD_ANUNCIO"));
		Usuarios u = usuarios.get(numero(o, "CD_USUARIO"));
		if (a == null || u == null || a.dados.lCdUsuario != u.lCdUsuario)
			return erro("Anúncio não encontrado!");
		Planos p = plano(a.dados.lCdPlano);
		double dValor = gson.fromJson(o.get("VL_PLANO"), Double.class);
		if (numero(o, "FL_GRATUITO") == 1) {
			if (preco(p) > 0)
				return erro("Este plano não é gratuito!");
		} else if (dValor > 0) {
			// Paid with the user's bonus.
			float fBonus = bonificacoes.getOrDefault(u.lCdUsuario, 0f);
			if (dValor + 0.001 < preco(p) || fBonus + 0.001 < dValor)
				return erro("Bonificação insuficiente!");
			bonificacoes.put(u.lCdUsuario, (float) (fBonus - dValor));
		} else if (!compraValida(texto(o, "DS_DATA"), p.sCdPlanoGoogle)) {
			return erro("Compra não confirmada!");
		}
		boolean bNovo = a.dados.iFlStatus == 1;
		a.dados.iFlStatus = 2;
		a.lAtivacao = System.currentTimeMillis();
		String[] posicao = texto(o, "DS_LATITUDE").isEmpty() ? posicoes.getOrDefault(u.lCdUsuario, new String[] {"", ""}) : new String[] {texto(o, "DS_LATITUDE"), texto(o, "DS_LONGITUDE")};
		a.sLatitude = posicao[0];
		a.sLongitude = posicao[1];
		Transacoes t = new Transacoes();
		t.lCdTransacao = ++lSequencia;
		t.lCdUsuario = u.lCdUsuario;
		t.lCdAnuncio = a.dados.lCdAnuncio;
		t.lCdPlano = p.lCdPlano;
		t.fVlTransacao = (float) dValor;
		t.sDtTransacao = t.sDtAprovacaoGateway = agora();
		t.sDsStatus = numero(o, "FL_RENOVACAO") == 1 ? "RENOVADA" : "APROVADA";
		transacoes.add(t);
		if (bNovo) {
			// Every 11th, 51st and 101st ad earns the user a plan's value as bonus.
			u.iNrQtdeAnuncios++;
			for (JsonElement e : dados.getAsJsonArray("PREMIOS"))
				if (numero(e.getAsJsonObject(), "NR_QTDE_ANUNCIOS") == u.iNrQtdeAnuncios)
					bonificacoes.merge(u.lCdUsuario, preco(plano(numero(e.getAsJsonObject(), "CD_PLANO"))), Float::sum);
		}
		return ok(u.iNrQtdeAnuncios);
	}

	/** A store purchase counts only for the plan's own product. */
	private static boolean compraValida(String sCompra, String sCdPlanoGoogle) {
		try {
			return !sCdPlanoGoogle.isEmpty() && sCdPlanoGoogle.equals(JsonParser.parseString(sCompra).getAsJsonObject().get("productId").getAsString());
		} catch (Exception e) {
			return false;
		}
	}

	private ObjetoResposta excluiAnuncio(JsonObject o) {
		Anuncio a = anuncios.remove(numero(o, "CD_ANUNCIO"));
		if (a == null)
			return erro("Anúncio não encontrado!");
		a.dados.sDsMotivoExclusao = texto(o, "DS_MOTIVO_EXCLUSAO");
		a.dados.iFlAtivo = 0;
		exclusoes.add(a.dados);
		for (AnunciosFoto f : a.fotos)
			imagens.remove("obtemanunciofoto.ashx:" + f.lCdAnuncioFoto);
		for (Set<Long> s : favoritos.values())
			s.remove(a.dados.lCdAnuncio);
		mensagens.removeIf(m -> m.lCdAnuncio == a.dados.lCdAnuncio);
		solicitacoes.remove(a.dados.lCdAnuncio);
		return ok(true);
	}

	// FAVORITOS

	private ObjetoResposta obtemFavoritos(long lCdUsuario) {
		ArrayList<ObtemFavoritosRetorno> lista = new ArrayList<>();
		for (long lCdAnuncio : favoritos.getOrDefault(lCdUsuario, Collections.emptySet())) {
			Anuncio a = anuncios.get(lCdAnuncio);
			if (status(a) != 2)
				continue;
			ObtemFavoritosRetorno r = new ObtemFavoritosRetorno();
			r.lCdAnuncio = lCdAnuncio;
			r.sDsNomePet = a.dados.sDsNomePet;
			r.sDsPet = a.dados.sDsPet;
			r.sDtNascPet = a.dados.sDtNascPet;
			r.iFlSexoPet = a.dados.iFlSexoPet;
			r.lCdAnuncioFoto = primeiraFoto(a);
			r.sDsLatitude = a.sLatitude;
			r.sDsLongitude = a.sLongitude;
			lista.add(r);
		}
		return ok(lista);
	}

	private ObjetoResposta cadastraFavorito(JsonObject o) {
		long lCdUsuario = numero(o, "CD_USUARIO"), lCdAnuncio = numero(o, "CD_ANUNCIO");
		if (!usuarios.containsKey(lCdUsuario))
			return erro("Faça login para guardar seus favoritos!");
		if (!anuncios.containsKey(lCdAnuncio))
			return erro("Anúncio não encontrado!");
		Set<Long> s = favoritos.computeIfAbsent(lCdUsuario, k -> new LinkedHashSet<>());
		if (o.get("FL_INCLUIR").getAsBoolean())
			s.add(lCdAnuncio);
		else
			s.remove(lCdAnuncio);
		return ok(true);
	}

	// CHAT

	private ObjetoResposta enviaMensagem(UsuariosConversas m) {
		if (!anuncios.containsKey(m.lCdAnuncio))
			return erro("Anúncio não encontrado!");
		if (!usuarios.containsKey(m.lCdUsuarioOrigem) || !usuarios.containsKey(m.lCdUsuarioDestino))
			return erro("Usuário não encontrado!");
		if (m.sDsMensagem.trim().isEmpty())
			return erro("Digite a mensagem!");
		m.sDtEnvio = agora();
		m.iFlLido = 0;
		mensagens.add(m);
		return ok(true);
	}

	private ObjetoResposta conversa(JsonObject o) {
		long lEu = numero(o, "CD_USUARIO_ORIGEM"), lOutro = numero(o, "CD_USUARIO_DESTINO"), lCdAnuncio = numero(o, "CD_ANUNCIO");
		ArrayList<UsuariosConversas> lista = new ArrayList<>();
		for (UsuariosConversas m : mensagens)
			if (m.lCdAnuncio == lCdAnuncio && ((m.lCdUsuarioOrigem == lEu && m.lCdUsuarioDestino == lOutro) || (m.lCdUsuarioOrigem == lOutro && m.lCdUsuarioDestino == lEu)))
				lista.add(m);
		ObjetoResposta r = ok(lista);
		// Reading the conversation marks what was sent to this user as read.
		for (UsuariosConversas m : lista)
			if (m.lCdUsuarioDestino == lEu)
				m.iFlLido = 1;
		return r;
	}

	/** One row per (ad, other user) the user talks with, newest first; about one ad when lCdAnuncio > 0. */
	private ObjetoResposta listaConversas(long lEu, long lCdAnuncio) {
		LinkedHashMap<String, ListaConversasChatAnuncioGeral> linhas = new LinkedHashMap<>();
		for (int i = mensagens.size() - 1; i >= 0; i--) {
			UsuariosConversas m = mensagens.get(i);
			if ((lCdAnuncio > 0 && m.lCdAnuncio != lCdAnuncio) || (m.lCdUsuarioOrigem != lEu && m.lCdUsuarioDestino != lEu))
				continue;
			long lOutro = m.lCdUsuarioOrigem == lEu ? m.lCdUsuarioDestino : m.lCdUsuarioOrigem;
			ListaConversasChatAnuncioGeral l = linhas.get(m.lCdAnuncio + ":" + lOutro);
			if (l == null) {
				Anuncio a = anuncios.get(m.lCdAnuncio);
				l = new ListaConversasChatAnuncioGeral();
				l.lCdAnuncio = m.lCdAnuncio;
				l.lCdAnuncioFoto = primeiraFoto(a);
				l.sDsNomePet = a.dados.sDsNomePet;
				l.lCdUsuario = lOutro;
				l.lCdUsuarioAnuncio = a.dados.lCdUsuario;
				l.sDsNome = nome(lOutro);
				l.sDsMensagem = m.sDsMensagem;
				l.sDtEnvio = m.sDtEnvio;
				linhas.put(m.lCdAnuncio + ":" + lOutro, l);
			}
			if (m.lCdUsuarioDestino == lEu && m.iFlLido == 0)
				l.iNrTotalMensagens++;
		}
		return ok(new ArrayList<>(linhas.values()));
	}

	// ADOCAO

	/** Why the user may not ask to adopt the pet, or null. Each pet has at most one request going on. */
	private String recusaAdocao(long lCdUsuario, long lCdAnuncio) {
		Anuncio a = anuncios.get(lCdAnuncio);
		if (a == null || status(a) != 2)
			return "Este pet não está mais disponível para adoção!";
		if (a.dados.lCdUsuario == lCdUsuario)
			return "Você não pode adotar o seu próprio pet!";
		AdocaoSolicitacao s = solicitacoes.get(lCdAnuncio);
		if (s != null)
			return s.lCdUsuarioAdotou == lCdUsuario ? "Você já solicitou a adoção deste pet!" : "Este pet já tem uma solicitação de adoção em andamento!";
		return null;
	}

	private ObjetoResposta solicitaAdocao(AdocaoSolicitacao s) {
		String sRecusa = !usuarios.containsKey(s.lCdUsuarioAdotou) ? "Usuário não encontrado!" : recusaAdocao(s.lCdUsuarioAdotou, s.lCdAnuncio);
		if (sRecusa == null && s.iFlContratoLidoAceito != 1)
			sRecusa = "É necessário aceitar o contrato de adoção!";
		if (sRecusa != null)
			return erro(sRecusa);
		solicitacoes.put(s.lCdAnuncio, s);
		return ok(true);
	}

	private ObjetoResposta confirmaAdocao(AdocaoConfirmacao c) {
		Anuncio a = anuncios.get(c.lCdAnuncio);
		if (a == null)
			return erro("Anúncio não encontrado!");
		if (a.dados.iFlStatus == 3)
			return erro("A adoção deste pet já foi confirmada!");
		if (c.iFlContratoLidoAceitoDoador != 1)
			return erro("É necessário aceitar o contrato de adoção!");
		a.dados.iFlStatus = 3;
		solicitacoes.remove(c.lCdAnuncio);
		confirmacoes.add(c);
		return ok(true);
	}

	private ObjetoResposta desistenciaDoador(JsonObject o) {
		Anuncio a = anuncios.get(numero(o, "CD_ANUNCIO"));
		if (a == null || a.dados.lCdUsuario != numero(o, "CD_USUARIO"))
			return erro("Anúncio não encontrado!");
		// The donor gives up the adoption going on: the pet stays offered.
		AdocaoSolicitacao s = solicitacoes.remove(a.dados.lCdAnuncio);
		if (s != null)
			desistencias.add(s);
		return ok(true);
	}

	private ObjetoResposta minhasAdocoes(long lCdUsuario) {
		ArrayList<MinhasAdocoes> lista = new ArrayList<>();
		for (AdocaoSolicitacao s : solicitacoes.values()) {
			if (s.lCdUsuarioAdotou != lCdUsuario)
				continue;
			Anuncio a = anuncios.get(s.lCdAnuncio);
			MinhasAdocoes m = new MinhasAdocoes();
			m.lCdAnuncio = s.lCdAnuncio;
			m.sDsNomePet = a.dados.sDsNomePet;
			m.sDtNascPet = a.dados.sDtNascPet;
			m.iFlSexoPet = a.dados.iFlSexoPet;
			m.lCdAnuncioFoto = primeiraFoto(a);
			lista.add(m);
		}
		return ok(lista);
	}

	private ObjetoResposta configuracoes(JsonObject o) {
		Configuracoes c = gson.fromJson(dados.get("CONFIGURACOES"), Configuracoes.class);
		Anuncio a = anuncios.get(numero(o, "CD_ANUNCIO"));
		if (a != null) {
			// FL_ADOCAO 1: the user asks to adopt; 0: the donor confirms, with the one who asked.
			AdocaoSolicitacao s = solicitacoes.get(a.dados.lCdAnuncio);
			long lAdotante = numero(o, "FL_ADOCAO") == 1 ? numero(o, "CD_USUARIO") : s == null ? 0 : s.lCdUsuarioAdotou;
			c.sDsContratoAdocao = c.sDsContratoAdocao.replace("{PET}", a.dados.sDsNomePet).replace("{DOADOR}", nome(a.dados.lCdUsuario)).replace("{ADOTANTE}", nome(lAdotante));
		}
		return ok(c);
	}

	// APOIO

	private ObjetoResposta ok(Object obj) {
		return new ObjetoResposta(1, "", gson.toJson(obj));
	}

	private static ObjetoResposta erro(String sMensagem) {
		return new ObjetoResposta(0, sMensagem, "");
	}

	private static String agora() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	private static long numero(JsonObject o, String sChave) {
		return o.has(sChave) && !o.get(sChave).isJsonNull() ? o.get(sChave).getAsLong() : 0;
	}

	private static String texto(JsonObject o, String sChave) {
		return o.has(sChave) && !o.get(sChave).isJsonNull() ? o.get(sChave).getAsString() : "";
	}

	/** A small picture of one colour ("#RRGGBB"), for the seeded pictures. */
	static byte[] png(String sCor) throws Exception {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 96; x++)
			for (int y = 0; y < 96; y++)
				img.setRGB(x, y, Integer.parseInt(sCor.substring(1), 16));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bos);
		return bos.toByteArray();
	}
}
