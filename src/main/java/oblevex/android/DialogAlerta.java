/*
 * Shows a one-button alert from any thread, for error paths that must not throw.
 */
package oblevex.android;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class DialogAlerta {

    //----------------------------------------------------------------------
    //| Mostra a mensagem num diálogo com um botão; nunca lança erro (é    |
    //| chamado dos blocos catch). Fora da thread da tela, vai para ela.   |
    //----------------------------------------------------------------------
    public static void show(final Context context, final String mensagem, final String titulo, final String botao) {
        try {
            // Off the main thread the call posts itself to the main looper and returns at once, so
            // the caller does not wait; on the main thread the repeated call then builds the
            // dialog directly.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        show(context, mensagem, titulo, botao);
                    }
                });
                return;
            }
            new AlertDialog.Builder(context)
                    .setTitle(titulo)
                    .setMessage(mensagem)
                    .setPositiveButton(botao, null)
                    .show();
        } catch (Throwable t) { }
    }
}
