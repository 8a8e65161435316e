/*
 * Gathers the app's infrastructure helpers: paths of the working folders in internal storage and
 * their copies under a package-named folder in external storage, fixed file names, Unix-style
 * permission setting, one shared SQLite connection and an Encryptor factory. Paths are only
 * computed here, never created; creating the folders is left to the callers. The database
 * connection is a static shared by every caller and stays open until closeDb.
 */
package oblevex.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import oblevex.cripto.Encryptor;

public class ApoioAndroid {

    private static final String ARQ_DATABASE = "dados.db";

    /**
     * Shared by all callers; only the synchronized getDbConn and closeDb change it.
     */
    private static SQLiteDatabase dbConn = null;

    //----------------------------------------------------------------------
    //| Pastas da infraestrutura: getPathXxx ficam nos arquivos do app,    |
    //| getPathXxxSDCard na pasta do app no armazenamento externo.         |
    //----------------------------------------------------------------------
    public static String getPathSDCard(Context context) {
        // Example: for package x.y the result is the external storage root followed by /x.y; every
        // SDCard path is built inside this folder.
        return new File(Environment.getExternalStorageDirectory(), context.getPackageName()).getAbsolutePath();
    }

    public static String getPathEnvia(Context context) {
        return new File(context.getFilesDir(), "envia").getAbsolutePath();
    }

    public static String getPathEnvSDCard(Context context) {
        return new File(getPathSDCard(context), "envia").getAbsolutePath();
    }

    public static String getPathRecebe(Context context) {
        return new File(context.getFilesDir(), "recebe").getAbsolutePath();
    }

    public static String getPathRecSDCard(Context context) {
        return new File(getPathSDCard(context), "recebe").getAbsolutePath();
    }

    public static String getPathLogs(Context context) {
        return new File(context.getFilesDir(), "logs").getAbsolutePath();
    }

    public static String getPathLogsSDCard(Context context) {
        return new File(getPathSDCard(context), "logs").getAbsolutePath();
    }

    public static String getPathData(Context context) {
        return new File(context.getFilesDir(), "data").getAbsolutePath();
    }

    public static String getPathDataSDCard(Context context) {
        return new File(getPathSDCard(context), "data").getAbsolutePath();
    }

    public static String getPathImages(Context context) {
        return new File(context.getFilesDir(), "images").getAbsolutePath();
    }

    public static String getPathImagesSDCard(Context context) {
        return new File(getPathSDCard(context), "images").getAbsolutePath();
    }

    // Pasta dos bancos de dados do app (o Android a cria ao dar o caminho)
    public static String getPathDatabase(Context context) {
        // Returns the folder that holds dados.db, not the file itself.
        return context.getDatabasePath(ARQ_DATABASE).getParent();
    }

    public static String getArqLog() {
        return "log.txt";
    }

    public static String getArqScript() {
        return "script.sql";
    }

    public static String getArqChaveLib() {
        return "chavelib.dat";
    }

    //----------------------------------------------------------------------
    //| Aplica as permissões do modo (dono e demais) ao arquivo ou pasta   |
    //----------------------------------------------------------------------
    public static void chmod(File file, int modo) {
        // A missing file is left alone with no error.
        if (!file.exists()) return;
        // Clears every bit first, because setting a permission for the owner only does not remove
        // it from others; without this, old bits for group and others would stay.
        file.setReadable(false, false);
        file.setWritable(false, false);
        file.setExecutable(false, false);
        // File can only tell the owner from everybody, so group and other bits count together: any
        // of them set makes the permission apply to all, else to the owner only. Example 0644:
        // read for all, write for the owner only, no execute.
        file.setReadable((modo & 0444) != 0, (modo & 0044) == 0);
        file.setWritable((modo & 0222) != 0, (modo & 0022) == 0);
        file.setExecutable((modo & 0111) != 0, (modo & 0011) == 0);
    }

    //----------------------------------------------------------------------
    //| Conexão com o banco de dados do app, aberta até closeDb            |
    //----------------------------------------------------------------------
    public static synchronized SQLiteDatabase getDbConn(Context context) {
        // Also reopens when the connection was closed elsewhere, by closeDb or directly on the
        // returned object.
        if (dbConn == null || !dbConn.isOpen()) {
            dbConn = context.openOrCreateDatabase(ARQ_DATABASE, Context.MODE_PRIVATE, null);
        }
        return dbConn;
    }

    public static synchronized void closeDb() {
        if (dbConn != null) {
            // Closes the connection for every holder of it; the next getDbConn opens a new one.
            dbConn.close();
            dbConn = null;
        }
    }

    /**
     * Builds a new Encryptor on each call; key and IV of any length are accepted.
     */
    public static Encryptor getEncryptor(byte[] chave, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException {
        return new Encryptor(chave, iv);
    }
}
