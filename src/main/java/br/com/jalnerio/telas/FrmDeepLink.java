/*
 * Takes an ad link, writes its ad code and a set of flags to preferences, then hands over to the
 * main screen. All the work runs from iniciaControles, and carregaDados does nothing.
 */
package br.com.jalnerio.telas;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import br.com.jalnerio.R;
import br.com.jalnerio.base.OblevexActivity;
import br.com.jalnerio.constant.Const;
import br.com.jalnerio.util.Apoio;

public class FrmDeepLink extends OblevexActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.frm_deep_link);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        pegaCodigoAnuncioDeepLink();
    }

    @Override
    public void carregaDados() throws Exception {

    }


    /**
     * The ad code comes from the link's codigo query parameter and is parsed as a long; with no
     * link data nothing is written and the screen stays open.
     */
    private void pegaCodigoAnuncioDeepLink() throws Exception {
        String sDsAnuncio = null;
        Uri uri = null;

        uri = getIntent().getData();
        if (uri != null) {
            sDsAnuncio = uri.getQueryParameter("codigo");
            gravaPreferenciasAnuncio(Long.parseLong(sDsAnuncio));
        }

    }

    private void gravaPreferenciasAnuncio(long lCdAnuncio) throws Exception {
        int iPermissao = 0;

        // Three update flags, the ABRE_DEEP_LINK flag and the ad code are all written before the
        // main screen starts.
        Apoio.gravaPrefsValorBoolean(this, "PREFS_ATUALIZA_FAVORITOS", true);
        Apoio.gravaPrefsValorBoolean(this, "PREFS_ATUALIZA_DOE_SEU_PET", true);
        Apoio.gravaPrefsValorBoolean(this, "PREFS_ATUALIZA_ADOCOES", true);
        Apoio.gravaPrefsValorBoolean(this, "ABRE_DEEP_LINK", true);
        Apoio.gravaPrefsValorLong(this, "CD_ANUNCIO_DEEP_LINK", lCdAnuncio);

        // The main screen opens and this one finishes only when external-storage write permission
        // is already granted; otherwise nothing further happens here.
        iPermissao = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (iPermissao == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(this, FrmPrincipal.class), Const.RETORNO_TELA_DEEP_LINK);
            this.finish();
        }
    }
}
