/*
 * Startup splash screen: it goes full screen, schedules HandlerSplash to run after
 * Const.TEMPO_DISPLAY_SPLASH, and sets preference flags so the adoption, donation and favourites
 * data download again. When the screen is opened from a push notification, it copies the
 * notification's target flag, and an announcement code where one is given, from the intent extras
 * into preferences. A permission routine starts SplashWorker with FrmPrincipal as its target. On
 * Android 6.0 and later it first checks, or requests, read and write access to external storage.
 * The permission callback finishes the splash if any grant is refused.
 */
package br.com.jalnerio.telas;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.WindowManager;
import android.widget.Toast;

import br.com.jalnerio.R;
import br.com.jalnerio.base.OblevexActivity;
import br.com.jalnerio.constant.Const;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.HandlerSplash;
import br.com.jalnerio.util.InfraEstruturaApp;

import oblevex.android.SplashWorker;

public class FrmSplash extends OblevexActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is set before the layout is inflated, so the splash is drawn without the status
        // bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.frm_splash);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
    }

    @Override
    public void carregaDados() throws Exception {

        //handler para a tela de splash
        HandlerSplash handlerSplash = new HandlerSplash(this);
        // The same HandlerSplash object serves as both the handler and the posted Runnable; it
        // runs once, Const.TEMPO_DISPLAY_SPLASH milliseconds later.
        handlerSplash.postDelayed(handlerSplash, Const.TEMPO_DISPLAY_SPLASH);

        SharedPreferences pref = getSharedPreferences("preferencias", MODE_PRIVATE);

        // The value is read with an empty default, so a missing key and an empty stored value are
        // treated the same way below.
        String sAnuciosServidor = pref.getString("prefs_anuncios_servidor", "");

        //forçando atualização dos anúncios
        Apoio.gravaPrefsValorBoolean(this, "PREFS_ATUALIZA_ADOCOES", true);

        //alimenta essa preferência manualmente, para forçar o download dos dados
        Apoio.gravaPrefsValorBoolean(this, "PREFS_ATUALIZA_DOE_SEU_PET", true);

        //forçando atualização dos favoritos
        Apoio.gravaPrefsValorBoolean(this, "PREFS_ATUALIZA_FAVORITOS", true);

        // Only a non-empty stored value is removed; an empty read means there is nothing to clear.
        if (!sAnuciosServidor.equals("")) {
            Apoio.removeDadosPreferencias(this, "prefs_anuncios_servidor");
        }
    }

    @Override
    public void obtemParametros() throws Exception {
        // The base parameters are read first. A launcher start carries no extras and so records no
        // push flag.
        super.obtemParametros();

        // A launcher start carries no extras and records no push flag.
        if (getIntent().getExtras() == null) return;
        // Only one push target is recorded, checked in the order chat, pet detail, donate pet. For
        // example, extras with both the chat and detail flags true record only the chat flag.
        // Missing booleans read as false.
        if (getIntent().getExtras().getBoolean("PREFS_PUSH_ABRIR_CHAT")) {

            Apoio.gravaPrefsValorBoolean(this, "PREFS_PUSH_ABRIR_CHAT", true);
        } else {
            if (getIntent().getExtras().getBoolean("PREFS_PUSH_ABRIR_DETALHE_PET")) {

                Apoio.gravaPrefsValorBoolean(this, "PREFS_PUSH_ABRIR_DETALHE_PET", true);

                // getLong yields 0 when EXTRA_CD_ANUNCIO is absent, so 0 is stored as the
                // announcement code in that case.
                Apoio.gravaPrefsValorLong(this, "EXTRA_CD_ANUNCIO", getIntent().getExtras().getLong("EXTRA_CD_ANUNCIO"));
            } else {
                if (getIntent().getExtras().getBoolean("PREFS_PUSH_ABRIR_DOE_PET")) {

                    Apoio.gravaPrefsValorBoolean(this, "PREFS_PUSH_ABRIR_DOE_PET", true);

                    Apoio.gravaPrefsValorLong(this, "EXTRA_CD_ANUNCIO", getIntent().getExtras().getLong("EXTRA_CD_ANUNCIO"));
                }
            }
        }
    }

    /**
     * Starts SplashWorker once external storage access is available, asking for it at runtime on
     * API 23 and later. Any exception is shown as a long toast instead of a dialog.
     */
    public void setaPermissoesAplicacao(){

        try {

            int sdkVersion;
            sdkVersion = Build.VERSION.SDK_INT;

            if(sdkVersion >= Build.VERSION_CODES.M){

                int iWriteExternalStorage = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // checkSelfPermission returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so
                // the sum is 0 only when both are granted. For example, 0 + 0 = 0 starts the
                // worker, while 0 + -1 = -1 leads to the request.
                iWriteExternalStorage = iWriteExternalStorage + ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

                if (iWriteExternalStorage == PackageManager.PERMISSION_GRANTED) {
                     new SplashWorker().execute(this, FrmPrincipal.class, "MeAuDote.apk", new InfraEstruturaApp(), false);
                 } else{

                    // Both permissions are requested together, and the answer arrives in
                    // onRequestPermissionsResult under
                    // Const.REQUISICAO_PERMISSAO_GRAVACAO_SD_CARD.
                    ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                                          Manifest.permission.READ_EXTERNAL_STORAGE}, Const.REQUISICAO_PERMISSAO_GRAVACAO_SD_CARD);
                }
            }
            else{

                // Below API 23, permissions are granted at install time, so the worker starts at
                // once.
                new SplashWorker().execute(this, FrmPrincipal.class, "MeAuDote.apk", new InfraEstruturaApp(), false);
            }
        }
        catch (Exception ex) {

            Toast.makeText(this, Apoio.getMsgErr(getClass(), ex), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {

        // Results for any other request code are ignored.
        if(requestCode == Const.REQUISICAO_PERMISSAO_GRAVACAO_SD_CARD) {

            boolean bRetorno = false;

            try {

                // An empty result array, which the platform delivers when the request is
                // interrupted, leaves bRetorno false and so counts as a refusal.
                if(grantResults.length > 0){

                    bRetorno = true;
                    for(int i = 0; i < grantResults.length;i++){
                        // Every entry must be granted. One denial makes the AND false for good;
                        // for example, [0, -1] ends as false.
                        bRetorno = bRetorno & (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                    }
                }

                if(bRetorno == false){

                    // A refusal closes the splash with RESULT_CANCELED, and the worker is never
                    // started.
                    Apoio.finalizaActivity(this, Activity.RESULT_CANCELED);
                } else{

                    new SplashWorker().execute(this, FrmPrincipal.class, "MeAuDote.apk", new InfraEstruturaApp(), false);
                }
            }
            catch (Exception ex) {

                Toast.makeText(this, Apoio.getMsgErr(getClass(), ex), Toast.LENGTH_LONG).show();
            }
        }
    }
}
