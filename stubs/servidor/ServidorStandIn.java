/*
 * Stand-in for the app's server (which can't be had): an HTTP and HTTPS server on 127.0.0.1 that speaks
 * the app's protocol. The app reaches it through the JVM's proxy settings (aponta): plain HTTP requests
 * arrive with absolute addresses, HTTPS ones through a CONNECT tunnel to a TLS server whose certificate,
 * made by keytool for the app's host, the JVM is told to trust. Requests are told apart by the last part
 * of the path. The state and the endpoints are in ServicosStandIn.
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
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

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
	private HttpsServer https = null;
	private ServerSocket tunel = null;
	private static SSLContext[] contextos = null;

	/** iPorta 0 takes any free port; getPorta tells which. */
	public ServidorStandIn(int iPorta) throws Exception {
		this.iPorta = iPorta;
		this.servicos = new ServicosStandIn();
	}

	public void inicia() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", iPorta), 0);
		http.createContext("/", this);
		http.start();
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(contextos()[0]));
		https.createContext("/", this);
		https.start();
		tunel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread aceita = new Thread(() -> {
			while (!tunel.isClosed())
				try {
					Socket cliente = tunel.accept();
					new Thread(() -> conecta(cliente)).start();
				} catch (IOException e) {
					// closed by para
				}
		});
		aceita.setDaemon(true);
		aceita.start();
	}

	/** Points the JVM's proxy settings at this server and has it trust the server's certificate. */
	public void aponta() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPorta()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tunel.getLocalPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(contextos[1].getSocketFactory());
	}

	// The server's and the client's TLS contexts, from a key pair that keytool makes once for the app's host.
	private static synchronized SSLContext[] contextos() throws IOException {
		if (contextos == null)
			try {
				String sHost = new URL(Comunicacao.URL_CONEXAO_SERVIDOR).getHost();
				File arquivo = File.createTempFile("servidor", ".p12");
				arquivo.delete();
				arquivo.deleteOnExit();
				Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "servidor",
						"-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=" + sHost, "-ext", "SAN=dns:" + sHost,
						"-storetype", "PKCS12", "-keystore", arquivo.getPath(), "-storepass", "standin").redirectErrorStream(true).start();
				keytool.getInputStream().readAllBytes();
				if (keytool.waitFor() != 0)
					throw new IOException("keytool failed");
				KeyStore chaves = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(arquivo)) {
					chaves.load(in, "standin".toCharArray());
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(chaves, "standin".toCharArray());
				KeyStore confiaveis = KeyStore.getInstance(KeyStore.getDefaultType());
				confiaveis.load(null, null);
				confiaveis.setCertificateEntry("servidor", chaves.getCertificate("servidor"));
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(confiaveis);
				SSLContext servidor = SSLContext.getInstance("TLS");
				servidor.init(kmf.getKeyManagers(), null, null);
				SSLContext cliente = SSLContext.getInstance("TLS");
				cliente.init(null, tmf.getTrustManagers(), null);
				contextos = new SSLContext[] { servidor, cliente };
				// Sets up the JVM's TLS classes now, before a Robolectric sandbox puts its own provider first.
				cliente.getSocketFactory().createSocket().close();
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw new IOException(e);
			}
		return contextos;
	}

	// A CONNECT from the https proxy setting: answers it and joins the socket to the TLS server.
	private void conecta(Socket cliente) {
		try (cliente; Socket tls = new Socket("127.0.0.1", https.getAddress().getPort())) {
			InputStream in = cliente.getInputStream();
			for (int iFim = 0; iFim < 4; ) {
				int b = in.read();
				if (b < 0)
					return;
				iFim = b == '\r' || b == '\n' ? iFim + 1 : 0;
			}
			cliente.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			Thread volta = new Thread(() -> copia(tls, cliente));
			volta.start();
			copia(cliente, tls);
			volta.join();
		} catch (Exception e) {
			// the client or the server went away
		}
	}

	private static void copia(Socket de, Socket para) {
		try {
			de.getInputStream().transferTo(para.getOutputStream());
			para.shutdownOutput();
		} catch (IOException e) {
			// a side broke off: the other one is closed too, so that its reader does not wait out its timeout
			try {
				para.close();
			} catch (IOException e2) {
				// already closed
			}
		}
	}

	public int getPorta() {
		return http.getAddress().getPort();
	}

	public void para() {
		http.stop(0);
		https.stop(0);
		try {
			tunel.close();
		} catch (IOException e) {
			// already closed
		}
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
