/*
 * Shows a pager of full-size pet images that starts at a chosen index and has a back button and
 * the pet name in the toolbar. The image ids, the start index, the name and per-item video flags
 * all come from the launching Intent in obtemParametros. The ids and the flags are handed together
 * to PagerAdapterImagensPetsGrande, which builds the pages.
 */
package br.com.jalnerio.telas;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import br.com.jalnerio.R;
import br.com.jalnerio.adapters.PagerAdapterImagensPetsGrande;
import br.com.jalnerio.base.OblevexActivity;
import br.com.jalnerio.util.Apoio;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

/*
    FrmVisualizarImagem - Tela de visualização de imagem em tamanho grande
*/
public class FrmVisualizarImagem extends OblevexActivity  {

    //VIEWS
    private Toolbar toolbar = null;
    private ViewPager viewPager = null;
    private CirclePageIndicator viewPageIndicator = null;

    //VARIÁVEIS DE CONTROLE
    private ArrayList<Long> arrImagens = null;
    /**
     * 0-based page to open first, taken from EXTRA_INDICE_FOTO, or 0 when that extra is absent.
     */
    private int iPosicaoImagem = 0;
    private String sNomePet = null;
    /**
     * Per-item flags read from EXTRA_FL_VIDEO and passed to the adapter next to arrImagens, one
     * list beside the other.
     */
    private ArrayList<Short> arrFlVideo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.frm_visualizar_imagem);

        super.onCreate(savedInstanceState);

    }

    @Override
    public void iniciaControles() throws Exception {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        viewPager = (ViewPager) findViewById(R.id.viewPagerImagens);
        viewPageIndicator = (CirclePageIndicator) findViewById(R.id.circleIndicator);

        // sNomePet is assigned only in obtemParametros, so the toolbar title is the pet name only
        // if that method has already run.
        Apoio.adicionaBotaoVoltarToolbar(this, toolbar, this, false, sNomePet);

    }

    @Override
    public void carregaDados() throws Exception {

        preencheImagens();

    }

    @Override
    public void obtemParametros() throws Exception {

        Intent chamadorTelaVisualizacao = getIntent();
        // The extras are cast unchecked from Serializable, so the caller must put ArrayList<Long>
        // and ArrayList<Short> under these keys or a ClassCastException follows on later element
        // access.
        arrImagens = (ArrayList<Long>)chamadorTelaVisualizacao.getSerializableExtra("EXTRA_IMAGENS");
        iPosicaoImagem = chamadorTelaVisualizacao.getIntExtra("EXTRA_INDICE_FOTO", 0);
        sNomePet = chamadorTelaVisualizacao.getStringExtra("EXTRA_NOME_PET");
        arrFlVideo = (ArrayList<Short>)chamadorTelaVisualizacao.getSerializableExtra("EXTRA_FL_VIDEO");

    }

    /*
        preencheImagens() - Preenche o viewPager com as imagens
    */
    private void preencheImagens() throws Exception{

        viewPager.setAdapter(new PagerAdapterImagensPetsGrande(FrmVisualizarImagem.this, arrImagens, arrFlVideo));
        viewPageIndicator.setViewPager(viewPager);
        // The start page is selected after the adapter and indicator are set, so the pager has
        // items to move to and the indicator shows the right dot.
        viewPager.setCurrentItem(iPosicaoImagem);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);

        try{

            switch (item.getItemId()){

                case android.R.id.home:
                    onBackPressed();
                    break;
            }

        }catch(Exception e){

            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(FrmVisualizarImagem.this), Apoio.getArqErr());

            DialogAlerta.show(FrmVisualizarImagem.this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));

        }

        // Returns true for every item, including ones not handled here, which ends menu handling
        // at this screen.
        return true;

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        Apoio.finalizaActivity(this, RESULT_CANCELED);

    }

}
