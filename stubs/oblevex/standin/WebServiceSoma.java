/*
 * Stand-in for a web service that oblevex.android.webservice.WebService calls (no real one can be
 * had): an HTTP server on 127.0.0.1 and an ephemeral port with one web method, Soma(a, b), in the
 * namespace http://tempuri.org/. It answers an HTTP POST (/Soma, form parameters) with
 * <int xmlns="http://tempuri.org/">a+b</int>, and a SOAP 1.1 (text/xml) or SOAP 1.2
 * (application/soap+xml) envelope with SomaResponse/SomaResult. An envelope whose namespace is
 * not the one of its SOAP version (by the Content-Type) gets HTTP 500 with a VersionMismatch fault, as
 * a real service answers; another method gets HTTP 500 with a fault text.
 */
package oblevex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebServiceSoma {

    private final HttpServer servidor;

    public WebServiceSoma() throws IOException {
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/", this::atende);
        servidor.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + servidor.getAddress().getPort() + "/servico.asmx";
    }

    public void fecha() {
        servidor.stop(0);
    }

    private void atende(HttpExchange troca) throws IOException {
        String corpo = new String(le(troca.getRequestBody()), "UTF-8");
        String tipo = String.valueOf(troca.getRequestHeaders().getFirst("Content-Type"));
        String metodo;
        Map<String, String> params = new HashMap<>();
        String prefixo = null;
        String ns = null;
        boolean versao = true;
        if (tipo.startsWith("application/x-www-form-urlencoded")) {
            String caminho = troca.getRequestURI().getPath();
            metodo = caminho.substring(caminho.lastIndexOf('/') + 1);
            for (String par : corpo.split("&")) {
                int i = par.indexOf('=');
                if (i > 0) params.put(par.substring(0, i), URLDecoder.decode(par.substring(i + 1), "UTF-8"));
            }
        } else {
            prefixo = tipo.startsWith("application/soap+xml") ? "soap12" : "soap";
            ns = prefixo.equals("soap12") ? "http://www.w3.org/2003/05/soap-envelope" : "http://schemas.xmlsoap.org/soap/envelope/";
            Matcher m = Pattern.compile("<(\\w+) xmlns=\"http://tempuri.org/\"\\s*/?>(.*?)(</\\1>|$)", Pattern.DOTALL).matcher(corpo);
            metodo = m.find() ? m.group(1) : "";
            Matcher p = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(metodo.isEmpty() ? "" : m.group(2));
            while (p.find()) params.put(p.group(1), p.group(2));
            Matcher e = Pattern.compile("<(\\w+):Envelope [^>]*xmlns:\\1=\"([^\"]*)\"").matcher(corpo);
            versao = e.find() && e.group(2).equals(ns);
        }

        int codigo = 200;
        String resposta;
        if (!versao) {
            codigo = 500;
            // This fault is plain text, where an ASMX service sends a SOAP Fault envelope.
            resposta = "VersionMismatch: o envelope nao esta no namespace " + ns;
        } else if (metodo.equals("Soma") && params.containsKey("a") && params.containsKey("b")) {
            // A non-numeric a or b throws here, so the exchange is closed without an HTTP response
            // instead of a 500 fault.
            long soma = Long.parseLong(params.get("a").trim()) + Long.parseLong(params.get("b").trim());
            if (prefixo == null) {
                resposta = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<int xmlns=\"http://tempuri.org/\">" + soma + "</int>";
            } else {
                resposta = "<?xml version=\"1.0\" encoding=\"utf-8\"?><" + prefixo + ":Envelope xmlns:" + prefixo + "=\"" + ns + "\"><" + prefixo + ":Body>"
                        + "<SomaResponse xmlns=\"http://tempuri.org/\"><SomaResult>" + soma + "</SomaResult></SomaResponse>"
                        + "</" + prefixo + ":Body></" + prefixo + ":Envelope>";
            }
        } else {
            codigo = 500;
            resposta = "Metodo invalido: " + metodo;
        }
        byte[] bytes = resposta.getBytes("UTF-8");
        troca.getResponseHeaders().set("Content-Type", prefixo == null ? "text/xml; charset=utf-8" : tipo);
        troca.sendResponseHeaders(codigo, bytes.length);
        try (OutputStream os = troca.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] le(InputStream is) throws IOException {
        ByteArrayOutputStream ret = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        for (int n; (n = is.read(buffer)) > 0; ) ret.write(buffer, 0, n);
        return ret.toByteArray();
    }
}
