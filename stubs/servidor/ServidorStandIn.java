/*
 * Stand-in for the app's server (which can't be had): an HTTP server on 127.0.0.1 that speaks the app's
 * protocol. The app reaches it through the JVM's HTTP proxy setting (http.proxyHost/http.proxyPort), so
 * its requests arrive with absolute addresses and are told apart by the last part of the path. The state
 * and the endpoints are in ServicosStandIn.
 */
package servidor;

import br.com.jalnerio.model.ObjetoEnvio;
import br.com.jalnerio.model.ObjetoResposta;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.Comunicacao;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;

public class ServidorStandIn implements HttpHandler {

	// What each task passes to Comunicacao.chamaServico: these requests go unprotected, and the CEP
	// service answers unprotected; everything else is compressed and encrypted both ways.
	private static final Set<String> ENVIO_ABERTO = Set.of("alterarfotousuario.ashx", "cadastracachefotos.ashx", "serviceconsultacep.ashx");
	private static final Set<String> RESPOSTA_ABERTA = Set.of("serviceconsultacep.ashx");
	// Pictures, fetched with GET ...?codigo=N by Apoio's loaders: the stored bytes.
	private static final Set<String> IMAGENS = Set.of(Comunicacao.SERVICO_RETORNA_IMAGEM_ANIMAL, Comunicacao.SERVICO_RETORNA_IMAGEM_EVENTO,
			Comunicacao.SERVICO_RETORNA_IMAGEM_USUARIO, Comunicacao.SERVICO_RETORNA_IMAGEM_PARCEIRO, Comunicacao.SERVICO_RETORNA_IMAGEM_PUBLICIDADE);

	private final int iPorta;
	private final ServicosStandIn servicos;
	private final Gson gson = Apoio.criaGsonPadrao();
	private HttpServer http = null;

	/** iPorta 0 takes any free port; getPorta tells which. */
	public ServidorStandIn(int iPorta) throws Exception {
		this.iPorta = iPorta;
		this.servicos = new ServicosStandIn();
	}

	public void inicia() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", iPorta), 0);
		http.createContext("/", this);
		http.start();
	}

	public int getPorta() {
		return http.getAddress().getPort();
	}

	public void para() {
		http.stop(0);
	}

	@Override
	public void handle(HttpExchange troca) throws IOException {
		String[] sPartes = troca.getRequestURI().getPath().split("/");
		String sServico = sPartes.length == 0 ? "" : sPartes[sPartes.length - 1].toLowerCase();
		byte[] bResposta = null;
		try {
			byte[] bCorpo = troca.getRequestBody().readAllBytes();
			if (sServico.equals("picture") && sPartes.length > 1) {
				// The Facebook profile picture (graph.facebook.com/<id>/picture): one colour per id.
				bResposta = ServicosStandIn.png(String.format("#%06X", sPartes[sPartes.length - 2].hashCode() & 0xFFFFFF));
			} else if (IMAGENS.contains(sServico)) {
				bResposta = servicos.imagem(sServico, codigo(troca.getRequestURI().getRawQuery()));
			} else {
				if (!ENVIO_ABERTO.contains(sServico))
					bCorpo = Apoio.recuperaDadoProtegido(bCorpo, true, true, Apoio.B_CHAVE_ARR_KEY, Apoio.B_CHAVE_ARR_IV);
				ObjetoEnvio envio = gson.fromJson(new String(bCorpo, StandardCharsets.UTF_8), ObjetoEnvio.class);
				ObjetoResposta resposta = servicos.atende(sServico, JsonParser.parseString(envio.sObjeto));
				if (resposta != null) {
					bResposta = gson.toJson(resposta).getBytes(StandardCharsets.UTF_8);
					if (!RESPOSTA_ABERTA.contains(sServico))
						bResposta = Apoio.protegeDados(bResposta, true, true, Apoio.B_CHAVE_ARR_KEY, Apoio.B_CHAVE_ARR_IV);
				}
			}
			envia(troca, bResposta == null ? 404 : 200, bResposta);
		} catch (Throwable t) {
			t.printStackTrace();
			envia(troca, 500, null);
		}
	}

	private static void envia(HttpExchange troca, int iStatus, byte[] bResposta) throws IOException {
		troca.sendResponseHeaders(iStatus, bResposta == null ? -1 : bResposta.length);
		if (bResposta != null)
			try (OutputStream out = troca.getResponseBody()) {
				out.write(bResposta);
			}
		troca.close();
	}

	private static long codigo(String sQuery) {
		if (sQuery != null)
			for (String sPar : sQuery.split("&"))
				if (sPar.startsWith("codigo="))
					return Long.parseLong(sPar.substring(7));
		return 0;
	}
}
