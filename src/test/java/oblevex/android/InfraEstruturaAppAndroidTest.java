/*
 * Drives the InfraEstruturaApp and SplashWorker start-up path on Robolectric. The splash test
 * plants a script in the receive folder, runs the worker and polls the main looper until the
 * splash activity finishes, then checks the created folders, their owner-only permissions, the
 * removed script and the table the script left in the database. The installer test shows the
 * update is delivered only while an installexec.dat marker sits beside the package, and that the
 * marker is consumed. The last test toggles the library and configuration flags through the key
 * file and the preferences file.
 */
package oblevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.InfraEstruturaApp;
import oblevex.base64.Base64;

@RunWith(RobolectricTestRunner.class)
public class InfraEstruturaAppAndroidTest {

    /**
     * One instance serves all tests; the flags it reports come from files on disk, not from its
     * own fields.
     */
    private final InfraEstruturaApp infra = new InfraEstruturaApp();

    private static void grava(File arquivo, byte[] conteudo) throws Exception {
        // Parent folders are created first so the helper can write before the app has created
        // them.
        arquivo.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(arquivo)) {
            fos.write(conteudo);
        }
    }

    // Como o FrmSplash: o SplashWorker cria as pastas, executa o script recebido e abre a tela
    @Test
    public void splashCriaPastasExecutaScriptRecebidoEAbreTela() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        File script = new File(ApoioAndroid.getPathRecebe(ctx), ApoioAndroid.getArqScript());
        // One statement per line; the blank line ends execution, so DROP TABLE never runs.
        grava(script, "CREATE TABLE pet (nome TEXT)\nINSERT INTO pet VALUES ('Rex')\n\nDROP TABLE pet\n".getBytes());
        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();

        new SplashWorker().execute(splash, Activity.class, "MeAuDote.apk", infra, false);
        // Polls for up to 250 × 20 ms = 5 s, idling the main looper each pass so work posted back
        // by the worker actually runs.
        for (int i = 0; i < 250 && !splash.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(splash.isFinishing());
        // The activity started next is the class passed to execute.
        assertEquals(Activity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // as pastas são só do dono
        for (String pasta : new String[] {ApoioAndroid.getPathSDCard(ctx), ApoioAndroid.getPathEnvia(ctx), ApoioAndroid.getPathEnvSDCard(ctx),
                ApoioAndroid.getPathRecebe(ctx), ApoioAndroid.getPathRecSDCard(ctx), ApoioAndroid.getPathLogs(ctx), ApoioAndroid.getPathLogsSDCard(ctx), ApoioAndroid.getPathData(ctx), ApoioAndroid.getPathDataSDCard(ctx),
                ApoioAndroid.getPathImages(ctx), ApoioAndroid.getPathImagesSDCard(ctx), Apoio.getPathBackupDatabase(ctx), Apoio.getPathCacheImagens(ctx)}) {
            assertTrue(pasta, new File(pasta).isDirectory());
            // Every folder must be readable, writable and enterable only by its owner.
            assertEquals(pasta, "rwx------", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(pasta).toPath())));
        }
        // The received script is deleted after being run.
        assertFalse(script.exists());
        // o script para na primeira linha vazia: o DROP não é executado
        Cursor cursor = ApoioAndroid.getDbConn(ctx).rawQuery("SELECT nome FROM pet", null);
        try {
            assertTrue(cursor.moveToFirst());
            assertEquals("Rex", cursor.getString(0));
        } finally {
            cursor.close();
            // Closes the shared connection so the next use reopens it.
            ApoioAndroid.closeDb();
        }
    }

    @Test
    public void instaladorSoEEntregueComInstallexec() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        String recebe = ApoioAndroid.getPathRecebe(ctx);
        File apk = new File(recebe, "MeAuDote.apk");
        grava(apk, new byte[] {1});
        // The marker's content is irrelevant; only its presence is checked.
        grava(new File(recebe, "installexec.dat"), new byte[0]);

        // Delivers the package through an ACTION_VIEW intent with the Android package MIME type
        // and a file URI, then removes the marker.
        assertTrue(infra.executaAtualizacaoSistema(ctx, "MeAuDote.apk"));
        Intent intent = shadowOf(ctx).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("file://" + apk.getPath(), intent.getDataString());
        assertFalse(new File(recebe, "installexec.dat").exists());

        // sem installexec.dat o instalador é descartado
        assertFalse(infra.executaAtualizacaoSistema(ctx, "MeAuDote.apk"));
        assertFalse(apk.exists());
    }

    @Test
    public void flagsDaBibliotecaEDaConfiguracao() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        String logs = ApoioAndroid.getPathLogs(ctx);
        String arq = ApoioAndroid.getArqLog();
        File chave = new File(ApoioAndroid.getPathDatabase(ctx), ApoioAndroid.getArqChaveLib());

        assertFalse(infra.getLibOk(ctx, getClass(), logs, arq));
        // setLibOk writes the key file that getLibOk then accepts.
        assertTrue(InfraEstruturaApp.setLibOk(ctx, getClass(), logs, arq));
        assertTrue(infra.getLibOk(ctx, getClass(), logs, arq));
        // a chave gravada em outro aparelho (outro MAC) não vale aqui
        grava(chave, Base64.encode(ApoioAndroid.getEncryptor(new byte[] {}, new byte[] {}).encrypt("001122334455".getBytes())));
        assertFalse(infra.getLibOk(ctx, getClass(), logs, arq));

        // The configuration flag stays false until the preferences file has been committed with an
        // entry.
        assertFalse(infra.getConfigOk(ctx, getClass(), logs, arq));
        ctx.getSharedPreferences("preferencias", Context.MODE_PRIVATE).edit().putInt("", 0).commit();
        assertTrue(infra.getConfigOk(ctx, getClass(), logs, arq));
    }
}
