/*
 * Drops clicks that come too fast, timing them with elapsedRealtime, which wall-clock changes do
 * not affect.
 */
package br.com.jalnerio.base;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;

/**
 * Repassa o clique ao listener, ignorando cliques repetidos em menos de um segundo.
 */
public class OblevexClick implements View.OnClickListener {

    private View.OnClickListener listener = null;
    private long lTempoUltimoCLique = 0;

    public OblevexClick(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(final View v) {

        // Example: a click accepted at 5000 ms; at 5600 the gap is 600 and it is dropped; at 6000
        // it passes.
        if (SystemClock.elapsedRealtime() - lTempoUltimoCLique < 1000) {
            return;
        }

        lTempoUltimoCLique = SystemClock.elapsedRealtime();

        Log.d("Passei", "Passei");

        listener.onClick(v);

    }
}
