package oblevex.android.OblevexCom;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import oblevex.standin.PeerOblevexCom;

public class OblevexComTest {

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
        for (int i = 0; i < 300; i++) longa.append(i * 7919 % 1000).append(' ');
        PeerOblevexCom peer = new PeerOblevexCom(true, true);
        assertEquals("ADOÇÃO DE PETS|" + longa + "|", conversa(peer, true, true, "adoção de pets", longa.toString()));
    }

    @Test
    public void enviaERecebeSemCriptografiaOuSemCompactacao() throws Exception {
        assertEquals("SÓ COMPACTADO|", conversa(new PeerOblevexCom(false, true), false, true, "só compactado"));
        assertEquals("SÓ CRIPTOGRAFADO|", conversa(new PeerOblevexCom(true, false), true, false, "só criptografado"));
    }
}
