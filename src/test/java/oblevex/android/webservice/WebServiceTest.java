package oblevex.android.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import javax.xml.parsers.DocumentBuilderFactory;

import oblevex.standin.WebServiceSoma;

public class WebServiceTest {

    private final WebServiceSoma servico;

    public WebServiceTest() throws Exception {
        servico = new WebServiceSoma();
    }

    @After
    public void fecha() {
        servico.fecha();
    }

    private String chama(short protocolo, String metodo, String retorno, int a, int b) throws Exception {
        WebService ws = new WebService();
        ws.resetContent(protocolo);
        ws.setUrl(servico.getUrl());
        ws.setTimeout(10);
        ws.addParamInt("a", a);
        ws.addParamInt("b", b);
        return ws.callWebMethod(metodo, retorno);
    }

    @Test
    public void chamaMetodoPorHttpPostSoap11ESoap12() throws Exception {
        assertEquals("42", chama(WebService.HttpPost, "Soma", "int", 40, 2));
        assertEquals("7", chama(WebService.Soap11, "Soma", "SomaResult", 10, -3));
        assertEquals("1000", chama(WebService.Soap12, "Soma", "SomaResult", 999, 1));
    }

    @Test
    public void erroHttpViraWebServiceException() throws Exception {
        try {
            chama(WebService.Soap12, "Subtrai", "SubtraiResult", 5, 3);
            fail("sem WebServiceException");
        } catch (WebServiceException e) {
            assertEquals(500, e.getCodigo());
            assertTrue(e.getMessage(), e.getMessage().contains("Metodo invalido: Subtrai"));
        }
    }

    // Um web método Eco: guarda o texto recebido, lido como um serviço real lê o formulário ou o XML, e
    // responde um texto acentuado em UTF-8
    @Test
    public void textoComSimbolosEAcentosChegaEVoltaInteiro() throws Exception {
        String[] recebido = new String[1];
        HttpServer eco = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        eco.createContext("/", troca -> {
            String corpo = new String(troca.getRequestBody().readAllBytes(), "UTF-8");
            String resposta = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            try {
                if (troca.getRequestHeaders().getFirst("Content-Type").startsWith("application/x-www-form-urlencoded")) {
                    recebido[0] = URLDecoder.decode(corpo.substring(corpo.indexOf('=') + 1, corpo.indexOf('&')), "UTF-8");
                    resposta += "<string xmlns=\"http://tempuri.org/\">Adoção concluída</string>";
                } else {
                    recebido[0] = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(corpo.getBytes("UTF-8")))
                            .getElementsByTagName("texto").item(0).getTextContent();
                    resposta += "<soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body><EcoResponse xmlns=\"http://tempuri.org/\">"
                            + "<EcoResult>Adoção concluída</EcoResult></EcoResponse></soap12:Body></soap12:Envelope>";
                }
            } catch (Exception e) {
                resposta = "Requisicao invalida";
            }
            byte[] bytes = resposta.getBytes("UTF-8");
            troca.sendResponseHeaders(resposta.startsWith("<") ? 200 : 400, bytes.length);
            try (OutputStream os = troca.getResponseBody()) {
                os.write(bytes);
            }
        });
        eco.start();
        try {
            for (short protocolo : new short[] {WebService.HttpPost, WebService.Soap12}) {
                WebService ws = new WebService();
                ws.resetContent(protocolo);
                ws.setUrl("http://127.0.0.1:" + eco.getAddress().getPort() + "/servico.asmx");
                ws.setTimeout(10);
                ws.addParamString("texto", "Cão & gato <3 = amor");
                assertEquals("Adoção concluída", ws.callWebMethod("Eco", protocolo == WebService.HttpPost ? "string" : "EcoResult"));
                assertEquals("Cão & gato <3 = amor", recebido[0]);
            }
        } finally {
            eco.stop(0);
        }
    }
}
