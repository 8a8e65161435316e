/*
 * Encrypts and decrypts byte arrays with DES in CBC mode and PKCS5 padding, using a key and IV
 * fixed at construction and brought to 8 bytes. One Cipher instance is shared, so both methods are
 * synchronized and set it up again on every call. Each call is therefore independent and starts
 * from the same IV.
 */
package oblevex.cripto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryptor {

    private final Cipher cifra;
    private final SecretKeySpec chave;
    private final IvParameterSpec iv;

    public Encryptor(byte[] chave, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException {
        this.cifra = Cipher.getInstance("DES/CBC/PKCS5Padding");
        this.chave = new SecretKeySpec(ajusta(chave), "DES");
        this.iv = new IvParameterSpec(ajusta(iv));
    }

    public synchronized byte[] encrypt(byte[] dados) throws InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // init resets the cipher, so an earlier call in the other mode leaves no state behind.
        cifra.init(Cipher.ENCRYPT_MODE, chave, iv);
        return cifra.doFinal(dados);
    }

    public synchronized byte[] decrypt(byte[] dados) throws InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        cifra.init(Cipher.DECRYPT_MODE, chave, iv);
        return cifra.doFinal(dados);
    }

    //----------------------------------------------------------------------
    //| O DES usa 8 bytes: chave ou IV de outro tamanho (inclusive vazio)  |
    //| vira os 8 primeiros bytes do seu MD5.                              |
    //----------------------------------------------------------------------
    private static byte[] ajusta(byte[] valor) throws NoSuchAlgorithmException {
        // An 8-byte array is used as it is, without a copy; a null array fails here with
        // NullPointerException.
        if (valor.length == 8) return valor;
        return Arrays.copyOf(MessageDigest.getInstance("MD5").digest(valor), 8);
    }
}
