/*
 * Shows an HTML text loaded through TaskConfiguracoes in a WebView, plus six tappable rows that
 * each open an outside page. iniciaControles binds the views and points every row at one shared
 * OblevexClick. carregaDados starts the task, and its result arrives in onReceiveData, which
 * either renders configuracoes.sDsTextoRedesSociais or shows a retry view. onClick matches the
 * tapped row by reference and starts the ACTION_VIEW intent built by the matching static
 * abreIntent method. Most of these methods prefer an installed app and fall back to a web address.
 * The back key and the toolbar home button close the screen as cancelled.
 */
package br.com.jalnerio.telas;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import br.com.jalnerio.R;
import br.com.jalnerio.base.OblevexActivity;
import br.com.jalnerio.base.OblevexClick;
import br.com.jalnerio.model.Configuracoes;
import br.com.jalnerio.tasks.TaskConfiguracoes;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.LnlTentarNovamente;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class FrmRedesSociais extends OblevexActivity implements View.OnClickListener {
    private Toolbar toolbar = null;
    private WebView webRedesSociais = null;
    private LinearLayout  lnlErroRedesSociais = null;

    private LinearLayout lnlFacebook = null;
    private LinearLayout lnlInstagram = null;
    private LinearLayout lnlTwitter = null;
    private LinearLayout lnlYoutube = null;
    private LinearLayout lnlSite = null;
    private LinearLayout lnlLinkedin = null;

    private Configuracoes configuracoes = null;
    private OblevexClick oblevexClick = null;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The content view is set before super.onCreate, so any view lookup reached during the
        // base class's onCreate finds this layout's views.
        this.setContentView(R.layout.frm_redes_sociais);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        webRedesSociais = (WebView) findViewById(R.id.wbvRedesSociais);
        lnlErroRedesSociais = (LinearLayout) findViewById(R.id.lnlErroRedesSociais);
        lnlFacebook = (LinearLayout) findViewById(R.id.lnlFacebook);
        lnlInstagram = (LinearLayout) findViewById(R.id.lnlInstagram);
        lnlTwitter = (LinearLayout) findViewById(R.id.lnlTwitter);
        lnlYoutube = (LinearLayout) findViewById(R.id.lnlYoutube);
        lnlLinkedin = (LinearLayout) findViewById(R.id.lnlLinkedin);
        lnlSite = (LinearLayout) findViewById(R.id.lnlSite);

        Apoio.adicionaBotaoVoltarToolbar(this, toolbar, this, false, getString(R.string.actionbar_redes_sociais));

        // One OblevexClick instance is shared by all six link views and forwards their clicks to
        // onClick.
        oblevexClick = new OblevexClick(this);

        webRedesSociais.setBackgroundColor(Color.TRANSPARENT);
        // The transparent background lets the layout behind the WebView show through, and
        // JavaScript is enabled for scripts in the loaded HTML.
        webRedesSociais.getSettings().setJavaScriptEnabled(true);

        lnlFacebook.setOnClickListener(oblevexClick);
        lnlInstagram.setOnClickListener(oblevexClick);
        lnlTwitter.setOnClickListener(oblevexClick);
        lnlYoutube.setOnClickListener(oblevexClick);
        lnlSite.setOnClickListener(oblevexClick);
        lnlLinkedin.setOnClickListener(oblevexClick);

    }

    @Override
    public void carregaDados() throws Exception {
        // The outcome arrives later in onReceiveData, with clsOrigem set to TaskConfiguracoes, not
        // as a return value.
        new TaskConfiguracoes(this, 0, 0, (short)0, this).execute();
    }

    private void carregaTextoTela() throws Exception {
        // Needs configuracoes to be non-null, which holds because this is called only after
        // onReceiveData stores a successful result. A null base URL renders the string as
        // standalone UTF-8 HTML.
        webRedesSociais.loadDataWithBaseURL(null, configuracoes.sDsTextoRedesSociais, "text/html", "utf-8", null);
    }

    /**
     * Asks the package manager for the app's package. If it is installed, the app-scheme URI is
     * returned so the page opens inside that app. If it is not, getPackageInfo throws
     * NameNotFoundException and the catch returns the web URL, which any browser can handle. The
     * method is static and needs only a Context, so building the intent does not depend on this
     * activity's state.
     */
    public static Intent abreIntentFacebook(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
        }
        catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExemploPets"));
        }
    }

    /**
     * Uses the same installed-app check as abreIntentFacebook. When the app is present the link
     * takes the _u/ path form, and when it is absent the plain profile URL is used.
     */
    public static Intent abreIntentInstagram(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.instagram.android", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/exemplopets"));
        }
        catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/exemplopets"));
        }
    }

    /**
     * Uses the same package check pattern. An installed app gets its own URI scheme addressed by a
     * numeric user id, and otherwise the web profile URL is returned.
     */
    public static Intent abreIntentTwitter(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.twitter.android", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=100000000000000000"));
        }
        catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExemploPets"));
        }
    }

    /**
     * No package check happens here. The intent is bound to one package with setPackage and
     * returned as is, and the catch runs only if building the intent itself throws. Whether the
     * bound intent can be resolved is decided later, when onClick calls startActivity, and
     * onClick's catch handles any exception raised there.
     */
    public static Intent abreIntentYoutube() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.google.android.youtube");
            intent.setData(Uri.parse("https://www.youtube.com/channel/UC0000000000000000000000?view_as=subscriber"));
            return intent;
        }
        catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/UC0000000000000000000000?view_as=subscriber"));
        }
    }

    /**
     * The installed-app check runs, but both branches return the same web URL, so the resulting
     * intent is identical either way and the system chooses the handler.
     */
    public static Intent abreIntentLinkedin(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.linkedin.android", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.linkedin.com/company/exemplopets/?viewAsMember=true"));
        }
        catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.linkedin.com/company/exemplopets/?viewAsMember=true"));
        }
    }

    /**
     * Returns a plain web address with no app check. The throws clause is covered because onClick
     * calls this method inside its try.
     */
    public static Intent abreIntentSite() throws Exception {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("http://exemplopets.example"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item. Only the home id acts, by delegating to onBackPressed so
        // that both exits share the same cancel path.
        super.onOptionsItemSelected(item);
        try {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            }
        }
        catch (Exception e) {
            LogTrace.escreve(   Oblevex.localErro(getClass(),e),
                                Apoio.getPathLogsSDCard(this),
                                Apoio.getArqErr());
            DialogAlerta.show(  this,
                    Apoio.getMsgErr(getClass(),e),
                    getString(R.string.atencao),
                    getString(R.string.ok));
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        try {
            // Views are compared by reference with the fields set in iniciaControles, and a view
            // matching none of them does nothing. If no app can handle an intent, startActivity
            // throws ActivityNotFoundException. That lands in the catch below, which logs the
            // error and shows a dialog.
            if (view == lnlFacebook) {
                startActivity(abreIntentFacebook(this));
            }
            else if (view == lnlInstagram) {
                startActivity(abreIntentInstagram(this));
            }
            else if (view == lnlTwitter) {
                startActivity(abreIntentTwitter(this));
            }
            else if (view == lnlYoutube) {
                startActivity(abreIntentYoutube());
            }
            else if (view == lnlSite) {
                startActivity(abreIntentSite());
            }
            else if (view == lnlLinkedin) {
                startActivity(abreIntentLinkedin(this));
            }
        }
        catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(),e),
                    Apoio.getPathLogsSDCard(this),
                    Apoio.getArqErr());
            DialogAlerta.show(this,
                    Apoio.getMsgErr(getClass(),e),
                    getString(R.string.atencao),
                    getString(R.string.ok));
        }
    }

    @Override
    public void onReceiveData(Class clsOrigem, int origReq, boolean sucesso, Object... resultados) {
        try {
            // On success resultados[0] is the Configuracoes, and on failure it is a String
            // message, so the casts are only valid inside their own branches.
            if (clsOrigem == TaskConfiguracoes.class) {
                if (sucesso) {
                    configuracoes = (Configuracoes)resultados[0];
                    LnlTentarNovamente.escondeViewErro(lnlErroRedesSociais);
                    carregaTextoTela();
                }
                else {
                    String mensagemErro = (String)resultados[0];
                    new LnlTentarNovamente(this).mostrarViewErro(this, lnlErroRedesSociais, mensagemErro, getString(R.string.tentar_novamente), getClass());
                }
            }
            else if (clsOrigem == LnlTentarNovamente.class) {
                // A retry report names a class in resultados[0]. Only a report naming this screen
                // runs carregaDados again, which re-executes the configuration task.
                if ((Class) resultados[0] == FrmRedesSociais.class) {
                    carregaDados();
                }
            }
        }
        catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(),e),
                    Apoio.getPathLogsSDCard(this),
                    Apoio.getArqErr());
            DialogAlerta.show(	this,
                    Apoio.getMsgErr(getClass(),e),
                    getString(R.string.atencao),
                    getString(R.string.ok));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The helper finishes the screen with RESULT_CANCELED after the default back handling, so
        // a caller waiting for a result sees a cancel.
        Apoio.finalizaActivity(this, RESULT_CANCELED);
    }
}
