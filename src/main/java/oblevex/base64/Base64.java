/*
 * Standard base64 with the +/ alphabet and = padding, with no line breaks on output.
 */
package oblevex.base64;

import java.io.ByteArrayOutputStream;

public class Base64 {

    private static final String ALFABETO = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    //----------------------------------------------------------------------
    //| Codifica os bytes em base64, numa linha só                         |
    //----------------------------------------------------------------------
    public static byte[] encode(byte[] dados) {
        StringBuilder sb = new StringBuilder((dados.length + 2) / 3 * 4);
        for (int i = 0; i < dados.length; i += 3) {
            // Packs up to three bytes into 24 bits, with missing bytes as zero; each 6-bit group
            // indexes the alphabet. Example: Ma (77, 97) gives groups 19, 22 and 4, written TWE=.
            int n = (dados[i] & 0xff) << 16;
            if (i + 1 < dados.length) n |= (dados[i + 1] & 0xff) << 8;
            if (i + 2 < dados.length) n |= dados[i + 2] & 0xff;
            sb.append(ALFABETO.charAt(n >> 18 & 63));
            sb.append(ALFABETO.charAt(n >> 12 & 63));
            // Output characters past the end of the input become =, so the length is always a
            // multiple of 4.
            sb.append(i + 1 < dados.length ? ALFABETO.charAt(n >> 6 & 63) : '=');
            sb.append(i + 2 < dados.length ? ALFABETO.charAt(n & 63) : '=');
        }
        return sb.toString().getBytes();
    }

    //----------------------------------------------------------------------
    //| Decodifica o texto base64; ignora o que não for do alfabeto        |
    //----------------------------------------------------------------------
    public static byte[] decode(String texto) {
        ByteArrayOutputStream ret = new ByteArrayOutputStream(texto.length() * 3 / 4);
        int n = 0;
        int bits = 0;
        for (int i = 0; i < texto.length(); i++) {
            int v = ALFABETO.indexOf(texto.charAt(i));
            // Skips =, whitespace and any other character, so padding and line breaks need no
            // special handling.
            if (v < 0) continue;
            n = (n << 6) | v;
            bits += 6;
            // Emits a byte whenever 8 bits have built up; fewer than 8 bits left at the end are
            // dropped. Example: TWE= gives 77 after W and 97 after E.
            if (bits >= 8) {
                bits -= 8;
                ret.write(n >> bits & 0xff);
            }
        }
        return ret.toByteArray();
    }
}
