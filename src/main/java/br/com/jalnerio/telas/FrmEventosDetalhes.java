/*
 * Shows the details of one event passed in the intent and lets the user open its address in a map
 * app. obtemParametros must run before carregaDados, because carregaDados and abreMapa read every
 * field from the Eventos object that it deserializes. A tap on the map image reaches onClick
 * through an OblevexClick listener, which builds an address string for Apoio.abreEnderecoMaps. As
 * the app bar scrolls, onOffsetChanged shows the collapsing toolbar's title only when the bar is
 * fully collapsed. Errors in the callbacks are logged through LogTrace and shown in an alert
 * dialog.
 */
package br.com.jalnerio.telas;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.jalnerio.R;
import br.com.jalnerio.base.OblevexActivity;
import br.com.jalnerio.base.OblevexClick;
import br.com.jalnerio.model.Eventos;
import br.com.jalnerio.util.Apoio;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class FrmEventosDetalhes extends OblevexActivity implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener {
    private Toolbar toolbar                             = null;
    private ImageView imgEvento                         = null;
    private ImageView imgMapa                           = null;
    private TextView lblDescricaoEvento                 = null;
    private TextView lblDataInicio                      = null;
    private TextView lblDataFim                         = null;
    private TextView lblNomeEvento                      = null;
    private TextView lblOrganizador                     = null;
    private TextView lblEndereco                        = null;
    private CollapsingToolbarLayout collapsingBarTitulo = null;
    private AppBarLayout appBarLayout                   = null;
    /**
     * Null until obtemParametros reads the EXTRA_EVENTO extra; each method that reads event data
     * uses it without a null check.
     */
    private Eventos evtEventos                          = null;
    private OblevexClick oblevexClick                       = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_eventos_detalhes);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        toolbar              = findViewById(R.id.toolbar);
        imgEvento            = findViewById(R.id.imgEvento);
        lblDescricaoEvento   = findViewById(R.id.lblDescricaoEvento);
        lblDataInicio        = findViewById(R.id.lblDataInicio);
        lblDataFim           = findViewById(R.id.lblDataFim);
        lblNomeEvento        = findViewById(R.id.lblNomeEvento);
        lblOrganizador       = findViewById(R.id.lblOrganizador);
        lblEndereco          = findViewById(R.id.lblEndereco);
        collapsingBarTitulo  = findViewById(R.id.collapsingBarTitulo);
        imgMapa              = findViewById(R.id.imgMapa);
        appBarLayout         = findViewById(R.id.appBarTitulo);

        Apoio.adicionaBotaoVoltarToolbar(this, toolbar, this, false, getString(R.string.actionbar_eventos_detalhes));

        oblevexClick = new OblevexClick(this);

        // This activity receives every offset change of the app bar, and these changes drive the
        // title in onOffsetChanged.
        appBarLayout.addOnOffsetChangedListener(this);

        // Only imgMapa gets a click listener, so onClick acts on that one view.
        imgMapa.setOnClickListener(oblevexClick);
    }

    @Override
    public void carregaDados() throws Exception {
        lblNomeEvento.setText(evtEventos.sNomeEvento);

        lblDescricaoEvento.setText(evtEventos.sDsDetEvento);

        lblDataInicio.setText("In\u00edcio - " + Apoio.formataDataHora(evtEventos.sDtEventoInicio));
        lblDataFim.setText("Fim - " + Apoio.formataDataHora(evtEventos.sDtEventoFim));

        lblOrganizador.setText(evtEventos.sDsNomeOrganizador);

        // The address is built piece by piece, and isEmpty requires number and complement to be
        // non-null. The number and the complement are added only when they are non-empty. For
        // example, street "Rua A", an empty number and complement "Casa 2" give "Endereço - Rua A
        // - Casa 2", followed by district, city, state and postcode, each joined with " - ".
        String sEndereco = "Endere\u00e7o - " + evtEventos.sDsLogradouro;
        if (!evtEventos.sDsNumLogradouro.isEmpty()) {
            sEndereco = sEndereco + ", " + evtEventos.sDsNumLogradouro;
        }

        if (!evtEventos.sDsComplemento.isEmpty()) {
            sEndereco = sEndereco + " - " + evtEventos.sDsComplemento;
        }

        sEndereco = sEndereco + " - " + evtEventos.sDsBairro;
        sEndereco = sEndereco + " - " + evtEventos.sDsCidade;
        sEndereco = sEndereco + " - " + evtEventos.sDsUf;
        sEndereco = sEndereco + " - " + evtEventos.sDsCep;

        lblEndereco.setText(sEndereco);

        // The event image is looked up by event code and loaded into imgEvento.
        Apoio.obtemImagemEvento(this, imgEvento, evtEventos.lCdEvento);
    }

    @Override
    public void obtemParametros() throws Exception {
        evtEventos = (Eventos) getIntent().getSerializableExtra("EXTRA_EVENTO");
    }

    private void abreMapa() throws Exception {
        // Builds the same address as carregaDados but without the label prefix or the complement,
        // so the map query gets only street, number, district, city, state and postcode.
        String sDsEndereco = evtEventos.sDsLogradouro;

        if (!evtEventos.sDsNumLogradouro.isEmpty()) {
            sDsEndereco = sDsEndereco + ", " + evtEventos.sDsNumLogradouro;
        }

        sDsEndereco = sDsEndereco + " - " + evtEventos.sDsBairro;
        sDsEndereco = sDsEndereco + " - " + evtEventos.sDsCidade;
        sDsEndereco = sDsEndereco + " - " + evtEventos.sDsUf;
        sDsEndereco = sDsEndereco + " - " + evtEventos.sDsCep;

        Apoio.abreEnderecoMaps(this, sDsEndereco);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base handler runs first. This override then reports every item as handled by
        // returning true.
        super.onOptionsItemSelected(item);

        try {
            int id = item.getItemId();

            // The toolbar's home button behaves like the back key.
            if (id == android.R.id.home) {
                onBackPressed();
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        try {
            if (v == imgMapa) {
                abreMapa();
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        try {
            // verticalOffset runs from 0 when the bar is expanded down to minus the total scroll
            // range when it is fully collapsed, so the difference is zero only at full collapse.
            // With a range of 300, an offset of -300 shows the title, while -120 sets a single
            // space.
            if (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0 ) {
                collapsingBarTitulo.setTitle(getString(R.string.detalhe_evento));
            } else {
                // In every other position the title is blanked, and both title appearances and the
                // bold collapsed typeface are applied again on each offset change.
                collapsingBarTitulo.setTitle(" ");

                collapsingBarTitulo.setCollapsedTitleTextAppearance(R.style.CollapsedToolbar);
                collapsingBarTitulo.setExpandedTitleTextAppearance(R.style.ExpandedToolbar);

                collapsingBarTitulo.setCollapsedTitleTypeface(Typeface.DEFAULT_BOLD);
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the activity is finished through Apoio with
        // RESULT_CANCELED, the same result the toolbar home button produces.
        super.onBackPressed();

        Apoio.finalizaActivity(this, RESULT_CANCELED);
    }
}
