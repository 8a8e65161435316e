/*
 * Checks the OblevexCom client against a loopback peer that replies to each message in upper case.
 * A message must survive each combination of encryption and compression on both sides and come
 * back intact, including multi-byte UTF-8 text. An oversized send has to fail before anything
 * reaches the socket so the next exchange still lines up. A raw socket server also shows that a
 * frame cut short by a closed connection makes receive throw instead of returning partial data.
 */
package oblevex.android.OblevexCom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import oblevex.standin.PeerOblevexCom;

public class OblevexComTest {

    /**
     * Connects, then for each message sends and receives in turn, joining replies with a pipe; the
     * client and the peer are always closed, even after a failure. The flags must match the
     * peer's.
     */
    private static String conversa(PeerOblevexCom peer, boolean criptografa, boolean compacta, String... mensagens) throws Exception {
        OblevexCom com = new OblevexCom();
        StringBuilder respostas = new StringBuilder();
        try {
            com.connect("127.0.0.1", peer.getPorta());
            for (String mensagem : mensagens) {
                com.send(criptografa, compacta, mensagem.getBytes("UTF-8"));
                respostas.append(new String(com.receive(criptografa, compacta), "UTF-8")).append('|');
            }
        } finally {
            com.close();
            peer.fecha();
        }
        return respostas.toString();
    }

    @Test
    public void enviaERecebeCompactadoECriptografado() throws Exception {
        StringBuilder longa = new StringBuilder();
        // 300 numbers in the range 0 to 999 build a long text so compression has real work.
        for (int i = 0; i < 300; i++) longa.append(i * 7919 % 1000).append(' ');
        PeerOblevexCom peer = new PeerOblevexCom(true, true);
        // Upper-casing ã and ç in the reply shows multi-byte characters crossed intact in both
        // directions.
        assertEquals("ADOÇÃO DE PETS|" + longa + "|", conversa(peer, true, true, "adoção de pets", longa.toString()));
    }

    @Test
    public void enviaERecebeSemCriptografiaOuSemCompactacao() throws Exception {
        assertEquals("SÓ COMPACTADO|", conversa(new PeerOblevexCom(false, true), false, true, "só compactado"));
        assertEquals("SÓ CRIPTOGRAFADO|", conversa(new PeerOblevexCom(true, false), true, false, "só criptografado"));
    }

    @Test
    public void mensagemMaiorQueOCabecalhoFalhaSemDessincronizar() throws Exception {
        PeerOblevexCom peer = new PeerOblevexCom(false, false);
        OblevexCom com = new OblevexCom();
        try {
            com.connect("127.0.0.1", peer.getPorta());
            // 70000 single-byte characters encode to 70000 bytes, more than the length header
            // accepts.
            char[] longa = new char[70000];
            Arrays.fill(longa, 'a');
            try {
                com.send(false, false, new String(longa).getBytes("UTF-8"));
                fail("mensagem maior que o cabeçalho enviada");
            } catch (Exception e) {
                // nada foi escrito: a conversa segue em ordem
            }
            // A normal exchange right after the failed send only works if no partial frame was
            // written.
            com.send(false, false, "rex".getBytes("UTF-8"));
            assertEquals("REX", new String(com.receive(false, false), "UTF-8"));
        } finally {
            com.close();
            peer.fecha();
        }
    }

    /**
     * The timeout turns a receive that blocks forever into a failure instead of a hung build.
     */
    @Test(timeout = 5000)
    public void conexaoFechadaAntesDoFimDaMensagemFalha() throws Exception {
        // Port 0 takes any free port on loopback; backlog 1 is enough for the single client.
        try (ServerSocket servidor = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread peer = new Thread(() -> {
                // anuncia 100 bytes, manda 10 e fecha
                try (Socket cliente = servidor.accept()) {
                    DataOutputStream out = new DataOutputStream(cliente.getOutputStream());
                    // DataOutputStream writes big-endian, so the bytes are reversed to send the
                    // length 100 in little-endian order.
                    out.writeInt(Integer.reverseBytes(100));
                    // Only 10 of the 100 announced bytes are sent before the socket closes, so
                    // receive must throw rather than return a short message.
                    out.write(new byte[10]);
                } catch (Exception e) {
                }
            });
            peer.start();
            OblevexCom com = new OblevexCom();
            try {
                com.connect("127.0.0.1", servidor.getLocalPort());
                com.receive(false, false);
                fail("mensagem incompleta recebida");
            } catch (Exception e) {
                // a conexão fechou no meio da mensagem
            } finally {
                com.close();
            }
        }
    }
}
