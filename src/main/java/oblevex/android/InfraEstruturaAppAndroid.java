/*
 * Prepares the app's folders, runs SQL table scripts, launches an APK update and checks a
 * device-bound key file and a saved-preferences flag, on top of which subclasses add their startup
 * hooks. Every path and the database connection come from ApoioAndroid. Most methods write any
 * failure to LogTrace under the caller's local and arquivo and return false instead of throwing.
 * Both public script runners pass a Reader to the private runner, which opens and closes the
 * shared database. getLibOk can only return true after setLibOk has written the key file for the
 * same Wi-Fi MAC address.
 */
package oblevex.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import oblevex.base64.Base64;
import oblevex.java.Oblevex;

/**
 * Base for an Android app's infrastructure: subclasses implement the three startup hooks and
 * inherit the folder, script, update and key-file helpers.
 */
public abstract class InfraEstruturaAppAndroid {
    
    public abstract void iniciaAplicacao(Context context);
    public abstract void processaArqCnf(Context context);
    public abstract void alimentaVariaveisGlobais(Context context);
    
    //----------------------------------------------------------------------
    //| Cria todos os diret√≥rios da infraestrutura                         |
    //----------------------------------------------------------------------
    public boolean criaDiretorios(Context context, Class classe, String local, String arquivo) {
        // Each folder is created with mkdirs, whose result is ignored so an existing folder is not
        // an error, then set to 0700 so only the owner can read, write or enter it. The database
        // folder is only chmod-ed, not created. Any exception stops the remaining folders and
        // returns false.
        try {
            File file;
            file = new File(ApoioAndroid.getPathSDCard(context));
            file.mkdirs();
            ApoioAndroid.chmod(file, 0700);
            file = new File(ApoioAndroid.getPathEnvia(context));
            file.mkdirs();
            ApoioAndroid.chmod(file, 0700);
            file = new File(ApoioAndroid.getPathEnvSDCard(context));
            file.mkdirs();
            ApoioAndroid.chmod(file, 0700);
            file = new File(ApoioAndroid.getPathRecebe(context));
            file.mkdirs();
            ApoioAndroid.chmod(file, 0700);
            file = new File(ApoioAndroid.getPathRecSDCard(context));
            file.mkdirs();
            ApoioAndroid.chmod(file, 0700);
            file = new File(ApoioAndroid.getPathLogs(context));
            file.mkdirs();
            ApoioAndroid.chmod(file, 0700);
            file = new File(ApoioAndroid.getPathLogsSDCard(context));
            file.mkdirs();
            ApoioAndroid.chmod(file, 0700);
            file = new File(ApoioAndroid.getPathData(context));
            file.mkdirs();
            ApoioAndroid.chmod(file, 0700);
            file = new File(ApoioAndroid.getPathDataSDCard(context));
            file.mkdirs();
            ApoioAndroid.chmod(file, 0700);
            file = new File(ApoioAndroid.getPathImages(context));
            file.mkdirs();
            ApoioAndroid.chmod(file, 0700);
            file = new File(ApoioAndroid.getPathImagesSDCard(context));
            file.mkdirs();
            ApoioAndroid.chmod(file, 0700);
            file = new File(ApoioAndroid.getPathDatabase(context));
            ApoioAndroid.chmod(file, 0700);
            return true;
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(classe, e), local, arquivo);
            return false;
        }
    }

    //----------------------------------------------------------------------
    //| Recupera o arquivo script com os drop e creates das tabelas        |
    //| do banco de dados, que esta armazenado na pasta raw.               |
    //----------------------------------------------------------------------
    public boolean executaScriptTabelasRaw(Context context, Class classe, String local, String arquivo) {
        BufferedReader reader;
        int idScript;
        boolean status = false;
        reader = null;
        try {   
            // getIdentifier returns 0 when the package has no raw resource named script, which
            // counts as success because there is nothing to run.
            idScript = context.getResources().getIdentifier("script", "raw", context.getPackageName());
            if (idScript != 0) {
                reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(idScript)));
                status = executaScriptTabelas(context, classe, reader, local, arquivo);
            } else {
                status = true;
            }           
        }
        catch (Exception ex) {
            LogTrace.escreve(Oblevex.localErro(classe, ex), local, arquivo);
        } finally {
            Oblevex.closeReader(reader);
        }
        return status;
    }

    //----------------------------------------------------------------------
    //| Recupera o arquivo script com os drop e creates das tabelas        |
    //| do banco de dados, que fica armazenado na pasta recebe.            |
    //----------------------------------------------------------------------
    public boolean executaScriptTabelas(Context context, Class classe, String local, String arquivo) {
        FileReader reader;
        File file = null;
        boolean status = false;
        reader = null;
        try {   
            // The internal receive folder is checked first, then the SD-card receive folder; if
            // neither has the script, the method returns true without touching the database.
            file = new File(ApoioAndroid.getPathRecebe(context), ApoioAndroid.getArqScript());
            if (!file.exists()) {
                file = new File(ApoioAndroid.getPathRecSDCard(context), ApoioAndroid.getArqScript());
                if (!file.exists()) {
                    return true;
                }
            }
            reader = new FileReader(file);
            status = executaScriptTabelas(context, classe, reader, local, arquivo);
        }
        catch (Exception ex) {
            LogTrace.escreve(Oblevex.localErro(classe, ex), local, arquivo);
        } finally {
            Oblevex.closeReader(reader);
            // The finally block deletes the script after any attempt, successful or failed, so a
            // received script runs at most once. The early return above also passes through here,
            // but no file exists then.
            if (file != null && file.exists()) {
                file.delete(); 
            }
        }
        return status;
    }

    //----------------------------------------------------------------------
    //| Percorre todas as linhas do arquivo e executa o comando no bd      |
    //----------------------------------------------------------------------
    private boolean executaScriptTabelas(Context context, Class classe, Reader leitor, String local, String arquivo) {
        SQLiteDatabase dbConn = null;
        BufferedReader reader;
        boolean status = false;
        reader = null;
        try {   
            LogTrace.escreve("Executando script de tabelas...", ApoioAndroid.getPathLogs(context), ApoioAndroid.getArqLog());
            dbConn = ApoioAndroid.getDbConn(context);
            reader = new BufferedReader(leitor);
            String s;
            // Each line is sent whole to execSQL, so every statement must fit on one line. The
            // first empty line ends the script, so anything after a blank line is never run.
            while ((s = reader.readLine()) != null) {
                if (s.equals("")) break;
                dbConn.execSQL(s);
            }
            LogTrace.escreve("Execucao de Script de Tabelas OK", ApoioAndroid.getPathLogs(context), ApoioAndroid.getArqLog()); 
            status = true;
        }
        catch (Throwable t) {
            LogTrace.escreve(Oblevex.localErro(classe, t), local, arquivo);
        } finally { 
            Oblevex.closeReader(reader);
            // The shared connection is closed on every path, so callers must not expect it to stay
            // open.
            ApoioAndroid.closeDb();
        }
        return status;
    }

    //----------------------------------------------------------------------
    //| Recupera o instalador (apk) e o executa para atualizar o programa. |
    //----------------------------------------------------------------------
    public boolean executaAtualizacaoSistema(Context context, String arquivoAtualizacao) {
        // The APK is looked for in the internal receive folder, then on the SD card; path keeps
        // the folder where it was found, for use in the install URI.
        String path = ApoioAndroid.getPathRecebe(context);
        File file = new File(path, arquivoAtualizacao);
        if (!file.exists()) {
            path = ApoioAndroid.getPathRecSDCard(context);
            file = new File(path, arquivoAtualizacao);
        }
        if (!file.exists()) {
            return false;
        } else {
            // installexec.dat acts as a one-time go-ahead. It is deleted before the installer
            // starts, so each marker allows one launch. Without a marker the APK is deleted and
            // false is returned.
            File fileEx = new File(ApoioAndroid.getPathRecebe(context), "installexec.dat");
            if (!fileEx.exists()) {
                fileEx = new File(ApoioAndroid.getPathRecSDCard(context), "installexec.dat");
            }
            if (fileEx.exists()) {
                fileEx.delete();
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(String.format("file://%1$s/%2$s", path, arquivoAtualizacao)), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(intent);
                LogTrace.escreve("Saída para troca de versão.", ApoioAndroid.getPathLogs(context), ApoioAndroid.getArqLog());
                return true;
            } else {
                file.delete();
                return false;
            }
        }
    }

    //----------------------------------------------------------------------
    //| Seta a flag indicando que a biblioteca está ok    
    //----------------------------------------------------------------------
    public static boolean setLibOk(Context context, Class classe, String local, String arquivo) {
        FileOutputStream fos = null;
        boolean status = true;
        try {
            File file = new File(ApoioAndroid.getPathDatabase(context), ApoioAndroid.getArqChaveLib());
            // An existing key file is kept as is and reported as success, so the first MAC address
            // written stays bound.
            if (file.exists()) return true;
            fos = new FileOutputStream(file);
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            int wifiState = wifiManager.getWifiState();
            // Wi-Fi is switched on when it is disabled, before the MAC address is read from the
            // connection info.
            if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                wifiManager.setWifiEnabled(true);
            }
            // Colons are stripped, so "00:11:22:33:44:55" becomes "001122334455". That text is
            // then encrypted and Base64-encoded into the key file.
            String macAddress = wifiManager.getConnectionInfo().getMacAddress().replace(":", "");
            fos.write(Base64.encode(ApoioAndroid.getEncryptor(new byte[]{}, new byte[]{}).encrypt(macAddress.getBytes())));
            status = true;
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(classe, e), local, arquivo);
            status = false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {}
        }
        return status;
    }

    //----------------------------------------------------------------------
    //| Recupera a flag indicando se biblioteca está ok    
    //----------------------------------------------------------------------
    public boolean getLibOk(Context context, Class classe, String local, String arquivo) {
        FileInputStream fis = null;
        boolean status = false;
        try {
            File file = new File(ApoioAndroid.getPathDatabase(context), ApoioAndroid.getArqChaveLib());
            if (!file.exists()) return false;
            fis = new FileInputStream(file);
            // Only the first line of the key file is read. If there is no line, status stays
            // false.
            String infoStore = Oblevex.readLine(fis);
            if (infoStore != null) {
                WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                int wifiState = wifiManager.getWifiState();
                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    wifiManager.setWifiEnabled(true);
                }
                // The key is decoded and decrypted with the same encryptor setup setLibOk uses,
                // then compared without regard to case against the current MAC address with its
                // colons removed. Any mismatch leaves false.
                byte[] macFile = ApoioAndroid.getEncryptor(new byte[]{}, new byte[]{}).decrypt(Base64.decode(infoStore));
                String macFileStr = new String(macFile);
                String macAddress = wifiManager.getConnectionInfo().getMacAddress().replace(":", "");
                if ((macFileStr.compareToIgnoreCase(macAddress)) == 0) {
                    status = true;
                }
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(classe, e), local, arquivo);
            status = false;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ex) {}
        }
        return status;
    }

    //----------------------------------------------------------------------
    //| Recupera a flag indicando se as preferencias estão ok    
    //----------------------------------------------------------------------
    public boolean getConfigOk(Context context, Class classe, String local, String arquivo){
        int contaOld = -1;
        boolean status = false;
        SharedPreferences prefs;
        try {
            // Reads the app's private preferences file named preferencias. If it can't be opened,
            // the error is logged and false is returned.
            prefs = context.getSharedPreferences ("preferencias", Context.MODE_PRIVATE);
        } catch (Exception ex) { 
            LogTrace.escreve(Oblevex.localErro(classe, ex), local, arquivo);
            return status;
        }
        try {  
            // The default of -1 means a missing entry gives false. Any stored value of 0 or more
            // marks the configuration as done.
            contaOld = prefs.getInt("", -1);
            if (contaOld >= 0) {
                status = true;    
            } 
        } catch (Exception ex) {
            LogTrace.escreve(Oblevex.localErro(classe, ex), local, arquivo);
        }
        return status;
    }
}
