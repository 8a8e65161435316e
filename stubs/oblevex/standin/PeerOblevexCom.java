/*
 * Stand-in for the server peer of oblevex.android.OblevexCom.OblevexCom (the real server can't be
 * had). It accepts one client on 127.0.0.1 and an ephemeral port, reads each message as the client
 * writes it (2-byte little-endian length, then the data), undoes encryption and compression as
 * configured, and answers the text in upper case, compressed and encrypted the same way, framed as
 * receive reads it (4-byte little-endian length, then the data).
 */
package oblevex.standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import oblevex.cripto.Encryptor;

public class PeerOblevexCom implements Runnable {

    private final ServerSocket servidor;
    private final boolean criptografa;
    private final boolean compacta;
    private final Encryptor encryptor;

    public PeerOblevexCom(boolean criptografa, boolean compacta) throws Exception {
        this.servidor = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        this.criptografa = criptografa;
        this.compacta = compacta;
        // As mesmas chaves vazias que o OblevexCom usa
        this.encryptor = new Encryptor("".getBytes(), "".getBytes());
        Thread thread = new Thread(this, "PeerOblevexCom");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPorta() {
        return servidor.getLocalPort();
    }

    public void fecha() throws IOException {
        servidor.close();
    }

    @Override
    public void run() {
        try (Socket cliente = servidor.accept()) {
            DataInputStream in = new DataInputStream(cliente.getInputStream());
            DataOutputStream out = new DataOutputStream(cliente.getOutputStream());
            while (true) {
                int b0 = in.read();
                if (b0 < 0) return;
                byte[] dados = new byte[b0 | in.readUnsignedByte() << 8];
                in.readFully(dados);
                if (criptografa) dados = encryptor.decrypt(dados);
                if (compacta) dados = descompacta(dados);

                byte[] resposta = new String(dados, "UTF-8").toUpperCase().getBytes("UTF-8");
                if (compacta) resposta = compacta(resposta);
                if (criptografa) resposta = encryptor.encrypt(resposta);
                out.writeInt(Integer.reverseBytes(resposta.length));
                out.write(resposta);
                out.flush();
            }
        } catch (Exception e) {
            // conexão encerrada pelo cliente ou pelo fecha()
        }
    }

    private static byte[] compacta(byte[] dados) throws IOException {
        ByteArrayOutputStream ret = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(ret)) {
            gz.write(dados);
        }
        return ret.toByteArray();
    }

    private static byte[] descompacta(byte[] dados) throws IOException {
        try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(dados))) {
            ByteArrayOutputStream ret = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            for (int n; (n = gz.read(buffer)) > 0; ) ret.write(buffer, 0, n);
            return ret.toByteArray();
        }
    }
}
