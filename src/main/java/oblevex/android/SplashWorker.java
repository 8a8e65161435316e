/*
 * Runs the app's start-up sequence off the main thread, then goes back to it to leave the splash
 * screen. The InfraEstruturaAppAndroid steps run in a fixed order, each one relying on what the
 * earlier ones prepared. Any exception stops the sequence, is logged to the internal logs folder
 * and shown in a dialog, and the splash stays open.
 */
package oblevex.android;

import android.app.Activity;
import android.content.Intent;

import oblevex.java.Oblevex;

public class SplashWorker {

    //----------------------------------------------------------------------
    //| Executa em segundo plano os passos da infraestrutura (pastas,      |
    //| atualização, configuração, scripts, variáveis globais, início) e   |
    //| depois, na thread da tela, abre a tela inicial e fecha o splash.   |
    //| executaScriptRaw: executa também o script da pasta raw do app.     |
    //----------------------------------------------------------------------
    public void execute(final Activity activity, final Class telaInicial, final String arquivoAtualizacao,
                        final InfraEstruturaAppAndroid infra, final boolean executaScriptRaw) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Class classe = activity.getClass();
                String local = ApoioAndroid.getPathLogs(activity);
                String arquivo = ApoioAndroid.getArqLog();
                try {
                    // A false result ends the thread without finaliza, so the splash stays on
                    // screen.
                    if (!infra.criaDiretorios(activity, classe, local, arquivo)) return;
                    // O instalador da nova versão assume: o splash só fecha
                    if (infra.executaAtualizacaoSistema(activity, arquivoAtualizacao)) {
                        // Passing a null screen makes finaliza only close the splash.
                        finaliza(activity, null);
                        return;
                    }
                    infra.processaArqCnf(activity);
                    // When requested, the raw-folder script runs before the regular table script.
                    if (executaScriptRaw) {
                        infra.executaScriptTabelasRaw(activity, classe, local, arquivo);
                    }
                    infra.executaScriptTabelas(activity, classe, local, arquivo);
                    infra.alimentaVariaveisGlobais(activity);
                    infra.iniciaAplicacao(activity);
                    finaliza(activity, telaInicial);
                } catch (Exception e) {
                    // Logged under the splash activity's class; execution stops here without
                    // finaliza.
                    LogTrace.escreve(Oblevex.localErro(classe, e), local, arquivo);
                    DialogAlerta.show(activity, e.toString(), "Atenção", "OK");
                }
            }
        }).start();
    }

    private static void finaliza(final Activity activity, final Class telaInicial) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the splash is already closing, for example because the user left it, the home
                // screen is not started.
                if (activity.isFinishing()) return;
                if (telaInicial != null) {
                    activity.startActivity(new Intent(activity, telaInicial));
                }
                // Finishing in both cases removes the splash, so going back does not return to it.
                activity.finish();
            }
        });
    }
}
