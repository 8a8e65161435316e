/*
 * Base activity with a fixed startup sequence. onCreate first locks orientation from Apoio's
 * check, then calls the hooks obtemParametros, iniciaControles and carregaDados in that order, and
 * on API 21 or later definirSharedElements. An exception from any step is logged and shown in a
 * dialog and skips the remaining steps. onResume runs Apoio's main-screen status check.
 * comunicaGeral is final and forwards to onReceiveData, which subclasses override.
 */
package br.com.jalnerio.base;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import br.com.jalnerio.R;
import br.com.jalnerio.util.Apoio;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public abstract class OblevexActivity extends AppCompatActivity implements IComunicacaoGeral {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {


            // A true result locks the screen to landscape; false locks it to portrait.
            if (Apoio.verificaOrientacaoTela(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // All hooks share one try block, so an exception from one means none of the later
            // hooks runs.
            obtemParametros();
            iniciaControles();
            carregaDados();


            // Shared element transitions exist only from API 21, so the hook is not called on
            // older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                definirSharedElements();
            }




        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(this.getClass(), e), this.getString(R.string.atencao), this.getString(R.string.ok));
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        try {

            Apoio.verificaStatusTelaPrincipal(this);


        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(this.getClass(), e), this.getString(R.string.atencao), this.getString(R.string.ok));
        }


    }


    /**
     * replace removes whatever fragment is in the container first. commit only schedules the
     * transaction and throws IllegalStateException if called after the activity's state has been
     * saved.
     */
    public void adicionarFragmento(int container, Fragment fragment) throws Exception {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(container, fragment)
                .commit();
    }


    //Repassa os dados recebidos para onReceiveData
    @Override
    public final void comunicaGeral(Class classe, int iCodigo, boolean bPadrao, Object... objParametros) {
        // An exception from onReceiveData is logged and shown here rather than reaching the
        // sender.
        try {


            this.onReceiveData(classe, iCodigo, bPadrao, objParametros);
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(this.getClass(), e), this.getString(R.string.atencao), this.getString(R.string.ok));
        }

    }


    /**
     * Empty by default, so subclasses that read no parameters need not override it.
     */
    public void obtemParametros() throws Exception {
    }

    public abstract void iniciaControles() throws Exception;

    public abstract void carregaDados() throws Exception;


    /**
     * Ignores every message unless a subclass overrides it.
     */
    public void onReceiveData(Class entity, int what, boolean bool, Object... obj) throws Exception {
        //No action at all
    }

    public void definirSharedElements() throws Exception {
        //No action at all
    }


}
