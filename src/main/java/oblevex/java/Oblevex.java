/*
 * Small helpers used across the infrastructure: error text for logs, closing streams without
 * errors and reading text lines from a byte stream.
 */
package oblevex.java;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;

public class Oblevex {

    //----------------------------------------------------------------------
    //| Monta o texto do erro com a classe onde ocorreu e a pilha          |
    //----------------------------------------------------------------------
    public static String localErro(Class classe, Throwable erro) {
        StringWriter pilha = new StringWriter();
        erro.printStackTrace(new PrintWriter(pilha));
        // Example shape: Classe: x.Tela - Erro: java.io.IOException: msg, then a newline and the
        // full stack trace.
        return "Classe: " + classe.getName() + " - Erro: " + erro + "\n" + pilha;
    }

    //----------------------------------------------------------------------
    //| Fecha o stream sem lançar erro                                     |
    //----------------------------------------------------------------------
    public static void closeStream(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) { }
    }

    //----------------------------------------------------------------------
    //| Fecha o leitor sem lançar erro                                     |
    //----------------------------------------------------------------------
    public static void closeReader(Reader reader) {
        // Reader is Closeable, so the same quiet close applies.
        closeStream(reader);
    }

    //----------------------------------------------------------------------
    //| Lê uma linha do stream (sem o fim de linha); null no fim do stream |
    //----------------------------------------------------------------------
    public static String readLine(InputStream is) throws IOException {
        ByteArrayOutputStream linha = new ByteArrayOutputStream();
        int c = is.read();
        // End of stream before any byte gives null, while an empty line gives an empty string, so
        // callers can tell them apart.
        if (c == -1) return null;
        while (c != -1 && c != '\n') {
            // Drops every carriage return in the line, not just one before the newline; example:
            // bytes a, b, CR, LF give ab.
            if (c != '\r') linha.write(c);
            c = is.read();
        }
        // Bytes are gathered first and decoded together, so multi-byte UTF-8 characters are not
        // split; a last line with no newline is still returned, and the next call gives null.
        return linha.toString("UTF-8");
    }
}
