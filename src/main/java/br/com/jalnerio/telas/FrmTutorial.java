/*
 * Shows a five-page introduction in a ViewPager with a circle indicator and two text buttons, one
 * to skip and one to advance or finish. The screen keeps a 1-based page counter that both the
 * advance button and page swipes update. The advance button's label becomes the finish text on the
 * last page. Skipping, or pressing the button on the last page, stores a boolean preference
 * marking the introduction as seen and closes the screen through onBackPressed.
 */
package br.com.jalnerio.telas;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import br.com.jalnerio.R;
import br.com.jalnerio.adapters.AdapterTutorial;
import br.com.jalnerio.base.OblevexActivity;
import br.com.jalnerio.model.Tutorial;
import br.com.jalnerio.util.Apoio;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

/*
    FrmTutorial - Tela de apresentação do App
*/
public class FrmTutorial extends OblevexActivity implements
    View.OnClickListener,
    ViewPager.OnPageChangeListener {

    //VIEWS
    private ViewPager viewPager = null;
    private CirclePageIndicator viewPageIndicator = null;
    private TextView lblPular = null, lblAvancar = null;

    //VARIÁVEIS DE CONTROLE
    private ArrayList<Tutorial> arrTutorial = null;
    /**
     * 1-based number of the page on screen, starting at 1 for the first page, so it equals
     * arrTutorial.size() only on the last page.
     */
    private int iValorPagerAtual = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate, so the view tree already exists when the base
        // class's creation code runs.
        setContentView(R.layout.frm_tutorial);

        super.onCreate(savedInstanceState);

    }

    @Override
    public void iniciaControles() throws Exception {

        viewPager = (ViewPager) findViewById(R.id.viewPagerTutorial);
        viewPageIndicator = (CirclePageIndicator) findViewById(R.id.circleIndicator);
        lblPular = (TextView) findViewById(R.id.lblPularTutorial);
        lblAvancar = (TextView) findViewById(R.id.lblFinalizar);

        lblPular.setOnClickListener(this);
        lblAvancar.setOnClickListener(this);
        // Registers this class as the page listener so onPageSelected keeps iValorPagerAtual in
        // step when the user swipes instead of tapping advance.
        viewPager.addOnPageChangeListener(this);

    }

    @Override
    public void carregaDados() throws Exception {

        preencheTutorial();

    }

    /*
        preencheTutorial() - Preenche o ArrayList do adapter da viewpager
    */
    private void preencheTutorial(){

        // The list order is the page order, and its size is the limit that onClick and
        // onPageSelected compare the counter against, so adding or removing a page moves the point
        // where the finish label appears.
        arrTutorial = new ArrayList<>();
        arrTutorial.add(new Tutorial(getString(R.string.tutorial1), R.drawable.new_tutorial_1, R.drawable.ic_floating));
        arrTutorial.add(new Tutorial(getString(R.string.tutorial2), R.drawable.new_tutorial_2, R.mipmap.ic_search_pet));
        arrTutorial.add(new Tutorial(getString(R.string.tutorial3), R.drawable.tutorial_3, R.mipmap.baseline_chat_bubble_outline_white_48));
        arrTutorial.add(new Tutorial(getString(R.string.tutorial4), R.drawable.tutorial_4, R.drawable.logo_meaudote));
        arrTutorial.add(new Tutorial(getString(R.string.tutorial_mensagem_5), R.drawable.tutorial_5, R.drawable.logo_meaudote));
        viewPager.setAdapter(new AdapterTutorial(FrmTutorial.this, arrTutorial));
        // The indicator is bound after the adapter is set, so it takes its dot count from the
        // populated pager.
        viewPageIndicator.setViewPager(viewPager);

    }

    @Override
    public void onClick(View v) {

        try {

            // Skip marks the introduction as seen at once, whatever page is showing.
            if(v == lblPular) {

                salvaPreferenciasTutorial();
                onBackPressed();

            }else if(v == lblAvancar) {

                // For example, on page 4 of 5 the counter goes to 5, the pager moves to index 4
                // and the label switches to finish. The next tap fails 5 < 5 and takes the else
                // branch, which saves and closes.
                if(iValorPagerAtual < arrTutorial.size()){

                    iValorPagerAtual++;
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);

                    if (iValorPagerAtual == arrTutorial.size())
                        lblAvancar.setText(R.string.finalizar);
                    else
                        lblAvancar.setText(R.string.avancar);

                }else{

                    salvaPreferenciasTutorial();
                    onBackPressed();

                }
            }

        }catch(Exception e){

            // Any exception, such as one from writing the preference, is logged to the app's log
            // file and shown in an alert instead of crashing the click.
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(FrmTutorial.this), Apoio.getArqErr());

            DialogAlerta.show(FrmTutorial.this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));

        }

    }

    /*
        salvaPreferenciasTutorial - grava no device a visualização do tutorial
    */
    private void salvaPreferenciasTutorial() throws Exception{

        // Writes true under this key, which other screens can read to decide whether to show the
        // introduction again.
        Apoio.gravaPrefsValorBoolean(FrmTutorial.this, "PREFS_TUTORIAL_VISTO", true);

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // Both skip and finish leave through here, so the caller always receives RESULT_CANCELED
        // from this screen.
        Apoio.finalizaActivity(this, RESULT_CANCELED);

    }

    /*
        onPageScrolled - Monitor para scroller de página
    */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    /*
        onPageSelected - Monitor para pagina selecionada
    */
    @Override
    public void onPageSelected(int position) {

        // Converts the pager's 0-based index to the counter's 1-based form, for example index 4
        // becomes page 5, the last one.
        int paginaAtual = (position + 1);

        try {

            iValorPagerAtual = paginaAtual;

            if(iValorPagerAtual == arrTutorial.size())
                lblAvancar.setText(R.string.finalizar);
            else
                lblAvancar.setText(R.string.avancar);

        }catch(Exception e){

            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(FrmTutorial.this), Apoio.getArqErr());

            DialogAlerta.show(FrmTutorial.this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

}
