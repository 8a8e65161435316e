/*
 * Appends timestamped lines to a log file, creating the folder and swallowing every error.
 */
package oblevex.android;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import oblevex.java.Oblevex;

public class LogTrace {

    //----------------------------------------------------------------------
    //| Acrescenta uma linha datada ao arquivo, criando a pasta; nunca     |
    //| lança erro (é chamado dos blocos catch).                           |
    //----------------------------------------------------------------------
    public static synchronized void escreve(String texto, String pasta, String arquivo) {
        // Declared outside the try so finally can close whatever was opened, even when a step
        // fails.
        FileOutputStream fos = null;
        try {
            new File(pasta).mkdirs();
            // Append mode keeps earlier entries; the method is static synchronized so lines from
            // threads of this process do not interleave.
            fos = new FileOutputStream(new File(pasta, arquivo), true);
            // Pattern day/month/year hour:minute:second; each line ends with a newline and is
            // written as UTF-8.
            String data = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
            fos.write((data + " - " + texto + "\n").getBytes("UTF-8"));
        } catch (Throwable t) {
        } finally {
            Oblevex.closeStream(fos);
        }
    }
}
