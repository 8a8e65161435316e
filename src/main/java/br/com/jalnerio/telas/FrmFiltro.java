/*
 * Lets the user build a search filter for pet listings and returns it to the screen that opened
 * this one. obtemParametros reads any earlier filter from the launching intent. carregaDados fills
 * the age combos and starts TaskObtemTipoRacaPorte. onReceiveData turns that task's JSON, or a
 * cached copy, into the type, race and size lists, then preencheFiltro restores the earlier
 * choices on them. Taps flip the b* flags and icon tints, and the switch and seek bar keep
 * iValorDistancia. retornaValoresFiltro reads all of this into a new ObtemAnuncios and returns it
 * with RESULT_OK; each combo's blank first row is coded -1 and travels as "any".
 */
package br.com.jalnerio.telas;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import br.com.jalnerio.R;
import br.com.jalnerio.adapters.AdapterSpinner;
import br.com.jalnerio.base.OblevexActivity;
import br.com.jalnerio.base.OblevexClick;
import br.com.jalnerio.constant.Const;
import br.com.jalnerio.model.FiltroPortePet;
import br.com.jalnerio.model.FiltroRacaPet;
import br.com.jalnerio.model.FiltroTipoPet;
import br.com.jalnerio.model.ObtemAnuncios;
import br.com.jalnerio.model.RetornoTipoRacaPorte;
import br.com.jalnerio.tasks.TaskObtemTipoRacaPorte;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.ComboInfoImagem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

/**
 * Acts as its own listener for the sex icons, the option rows, the distance buttons, the switch,
 * the seek bar and all five combos. The two buttons get the oblevexClick object instead, and
 * onClick still has a branch for each of them.
 */
public class FrmFiltro extends OblevexActivity implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener, AdapterView.OnItemSelectedListener {

    private Toolbar toolbar = null;
    private Switch switchKmIlimitado = null;
    private TextView lblKM = null;
    private SeekBar skbKM = null;
    private Spinner cboPorte = null;
    private Spinner cboAno = null;
    private Spinner cboMes = null;
    private Spinner cboRaca = null;
    private Spinner cboTipo = null;
    private ImageView imgMacho = null;
    private ImageView imgFemea = null;
    private ImageView imgVacinado = null;
    private ImageView imgCastrado = null;
    private ImageView imgVermifugado = null;
    private ImageView imgChipado = null;
    private ImageView imgAdicionarKm = null;
    private ImageView imgRemoverKm = null;
    private LinearLayout lnlVacinado = null;
    private LinearLayout lnlCastrado = null;
    private LinearLayout lnlVermifugado = null;
    private LinearLayout lnlChipado = null;
    private LinearLayout lnlBotoesKilometragem = null;
    private EditText txtNomeAnimal = null;
    private EditText txtNomeDoador = null;
    private Button cmdFiltrar = null;
    private Button cmdLimparFiltro = null;

    /**
     * Selection state for the six tappable options: a true flag goes with a coloured tint on its
     * icon, false with white. onClick keeps male and female from both being true, but both may be
     * false.
     */
    private boolean bMacho = false;
    private boolean bFemea = false;
    private boolean bVacinado = false;
    private boolean bCastrado = false;
    private boolean bVermifugado = false;
    private boolean bChipado = false;
    /**
     * Follows the switch only after its first change event. The switch is checked in
     * iniciaControles before its listener is attached, so this stays false until the switch is
     * toggled.
     */
    private boolean bKmIlimitado = false;

    /**
     * The earlier filter from the intent, or null when there is none; retornaValoresFiltro
     * replaces it with the filter it builds.
     */
    private ObtemAnuncios obtemAnuncios = null;

    /**
     * Server lists parsed in onReceiveData and null until then. Each FiltroTipoPet holds its own
     * race list, so races are found by the type's index in this list.
     */
    private ArrayList<FiltroTipoPet> arrTipoPet = null;
    private ArrayList<FiltroPortePet> arrPortePet = null;
    /**
     * Rows behind the five combos. Each list has a blank row coded -1 at position 0, so combo
     * position p is source index p-1. arrRacas stays null until a race list is first built.
     */
    private ArrayList<ComboInfoImagem> arrPorte = null;
    private ArrayList<ComboInfoImagem> arrRacas = null;
    private ArrayList<ComboInfoImagem> arrAnos = null;
    private ArrayList<ComboInfoImagem> arrMeses = null;
    private ArrayList<ComboInfoImagem> arrTipo = null;

    private OblevexClick oblevexClick = null;

    /**
     * Chosen radius in km, or -1 when no radius is set; onProgressChanged and onCheckedChanged
     * keep it.
     */
    private int iValorDistancia = -1;
    /**
     * Stays false until the user first interacts with the screen; preencheFiltro clears it again.
     */
    private boolean bCliqueTela = false;
    /**
     * Tri-state health filters sent as they are: -1 means not filtered, a tap that selects gives 1
     * and a tap that clears gives 0. Only limpaFiltro sets them back to -1, and preencheFiltro
     * copies them from the earlier filter.
     */
    private short iCastradoRet = -1;
    private short iVacinadoRet = -1;
    private short iVermifugadoRet = -1;
    private short iChipadoRet = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout is set before super.onCreate, so any view lookups made while the base class
        // creates the screen find this layout's views.
        setContentView(R.layout.frm_filtro);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception
    {
        toolbar = findViewById(R.id.toolbar);
        switchKmIlimitado = findViewById(R.id.switchKmIlimitado);
        lblKM = findViewById(R.id.lblKM);
        skbKM = findViewById(R.id.skbKM);
        imgMacho = findViewById(R.id.imgMacho);
        imgFemea = findViewById(R.id.imgFemea);
        lnlVacinado = findViewById(R.id.lnlVacinado);
        lnlCastrado = findViewById(R.id.lnlCastrado);
        lnlVermifugado = findViewById(R.id.lnlVermifugado);
        lnlChipado = findViewById(R.id.lnlChipado);
        imgVacinado = findViewById(R.id.imgVacinado);
        imgCastrado = findViewById(R.id.imgCastrado);
        imgVermifugado = findViewById(R.id.imgVermifugado);
        imgChipado = findViewById(R.id.imgChipado);
        cboRaca = findViewById(R.id.cboRaca);
        cboPorte = findViewById(R.id.cboPorte);
        cboAno = findViewById(R.id.cboAno);
        cboMes = findViewById(R.id.cboMes);
        cboTipo = findViewById(R.id.cboTipo);
        txtNomeAnimal = findViewById(R.id.txtNomeAnimal);
        txtNomeDoador = findViewById(R.id.txtNomeDoador);
        cmdFiltrar = findViewById(R.id.cmdFiltrar);
        cmdLimparFiltro = findViewById(R.id.cmdLimparFiltro);
        imgAdicionarKm = findViewById(R.id.imgAdicionarKm);
        imgRemoverKm = findViewById(R.id.imgRemoverKm);
        lnlBotoesKilometragem = findViewById(R.id.lnlBotoesKilometragem);

        Apoio.adicionaBotaoVoltarToolbar(this, toolbar, this, false, getString(R.string.principal_filtro));

        // The switch starts on (no radius) and the bar starts disabled. The change listeners are
        // attached further down, so this setup fires neither onCheckedChanged nor
        // onProgressChanged.
        skbKM.setEnabled(false);
        switchKmIlimitado.setChecked(true);

        oblevexClick = new OblevexClick(this);
        imgMacho.setOnClickListener(this);
        imgFemea.setOnClickListener(this);
        lnlVacinado.setOnClickListener(this);
        lnlCastrado.setOnClickListener(this);
        lnlVermifugado.setOnClickListener(this);
        lnlChipado.setOnClickListener(this);
        cmdFiltrar.setOnClickListener(oblevexClick);
        cmdLimparFiltro.setOnClickListener(oblevexClick);
        switchKmIlimitado.setOnCheckedChangeListener(this);
        skbKM.setOnSeekBarChangeListener(this);
        cboPorte.setOnItemSelectedListener(this);
        cboAno.setOnItemSelectedListener(this);
        cboMes.setOnItemSelectedListener(this);
        cboRaca.setOnItemSelectedListener(this);
        cboTipo.setOnItemSelectedListener(this);
        imgAdicionarKm.setOnClickListener(this);
        imgRemoverKm.setOnClickListener(this);
    }

    @Override
    public void carregaDados() throws Exception
    {
        preencheComboAno();
        preencheComboMeses();

        // A stored longitude of 0 is taken as no known location, and the switch is locked on so no
        // radius can be chosen. setChecked(true) fires nothing when the switch is already on.
        if (Apoio.retornaDadosLatLong(this, "PREFS_LONGITUDE") == 0)
        {
            switchKmIlimitado.setEnabled(false);
            switchKmIlimitado.setChecked(true);
        }
        else
        {
            switchKmIlimitado.setEnabled(true);
        }

        // The result arrives later in onReceiveData, which also restores the earlier filter,
        // because the type and size combos it selects in are empty until then.
        TaskObtemTipoRacaPorte task = new TaskObtemTipoRacaPorte(this, this);
        task.execute();
    }

    @Override
    public void obtemParametros() throws Exception
    {
        // Null when the screen opens without an earlier filter. The later uses check for null, and
        // preencheFiltro is called only when a filter is set.
        obtemAnuncios = (ObtemAnuncios) getIntent().getSerializableExtra("EXTRA_ANUNCIO_FILTRADO");
    }

    /**
     * Copies the earlier filter onto the widgets. It needs arrTipoPet parsed and the type and size
     * combos filled, so onReceiveData calls it only after parsing.
     */
    private void preencheFiltro() throws Exception
    {
        txtNomeAnimal.setText(obtemAnuncios.sDsNomePet);
        txtNomeDoador.setText(obtemAnuncios.sDsNomeUsuario);

        // dNrRaioDistancia is a boxed Double, unboxed for the comparison with -1. With a radius of
        // 10 the bar goes to 10, and turning off the switch (it starts on) fires onCheckedChanged,
        // which sets 10 again from this same filter and shows "10 KM".
        if (obtemAnuncios.dNrRaioDistancia != -1)
        {
            skbKM.setProgress(obtemAnuncios.dNrRaioDistancia.intValue());
            switchKmIlimitado.setChecked(false);
        }
        else
        {
            switchKmIlimitado.setChecked(true);
        }

        // At most one sex icon is lit here. A value that matches neither constant leaves both off,
        // and retornaValoresFiltro then sends -1.
        if (obtemAnuncios.iFlSexoPet == Const.GENERO_MASCULINO_INT) //Macho
        {
            selecionaOpcao(imgMacho, R.color.corAzul);
            bMacho = true;
        }
        else if (obtemAnuncios.iFlSexoPet == Const.GENERO_FEMININO_INT) //Femea
        {
            selecionaOpcao(imgFemea, R.color.corRosa);
            bFemea = true;
        }

        // The raw value is kept even when it is not 1, so a restored 0 or -1 goes back unchanged
        // unless the row is tapped. One tap on either of them gives 1.
        iVacinadoRet = obtemAnuncios.iFlVacinado;
        if (obtemAnuncios.iFlVacinado == 1) //Sim
        {
            selecionaOpcao(imgVacinado, R.color.corAzul);
            bVacinado = true;
        }
        else
        {
            selecionaOpcao(imgVacinado, R.color.corBranco);
            bVacinado = false;
        }

        iCastradoRet = obtemAnuncios.iFlCastrado;
        if (obtemAnuncios.iFlCastrado == 1) //Sim
        {
            selecionaOpcao(imgCastrado, R.color.corVermelhoClaro);
            bCastrado = true;
        }
        else
        {
            selecionaOpcao(imgCastrado, R.color.corBranco);
            bCastrado = false;
        }

        iVermifugadoRet = obtemAnuncios.iFlVermifugado;
        if (obtemAnuncios.iFlVermifugado == 1) //Sim
        {
            selecionaOpcao(imgVermifugado, R.color.colorPrimaryDarkPadrao);
            bVermifugado = true;
        }
        else
        {
            selecionaOpcao(imgVermifugado, R.color.corBranco);
            bVermifugado = false;
        }

        iChipadoRet = obtemAnuncios.iFlChipado;
        if (obtemAnuncios.iFlChipado == 1) //Sim
        {
            selecionaOpcao(imgChipado, R.color.corVerde);
            bChipado = true;
        }
        else
        {
            selecionaOpcao(imgChipado, R.color.corBranco);
            bChipado = false;
        }

        // The type's selection below is made by code: a touch made before the lists came must not
        // let its delayed event rebuild the race list restored here.
        bCliqueTela = false;
        // Only a type found in arrTipoPet is restored, and i is its index there. The race list is
        // built from index i before the race is selected, because race codes exist only in that
        // type's list.
        if (obtemAnuncios.lCdTipoPet != -1)
        {
            for (int i = 0; i < arrTipoPet.size(); i++)
            {
                if (arrTipoPet.get(i).lCdTipoPet == obtemAnuncios.lCdTipoPet)
                {
                    preencheComboTipoAnimal();
                    cboTipo.setSelection(Apoio.retornaPosicaoComboImagem(cboTipo, String.valueOf(obtemAnuncios.lCdTipoPet)));
                    preencheComboRaca(i);
                    cboRaca.setSelection(Apoio.retornaPosicaoComboImagem(cboRaca, String.valueOf(obtemAnuncios.lCdRacaPet)));
                    break;
                }
            }
        }

        // Size and both ages are selected by their code values. Their selection events rebuild
        // nothing, since onItemSelected acts only on cboTipo.
        cboPorte.setSelection(Apoio.retornaPosicaoComboImagem(cboPorte, String.valueOf(obtemAnuncios.lCdPortePet)));
        cboAno.setSelection(Apoio.retornaPosicaoComboImagem(cboAno, String.valueOf(obtemAnuncios.iNrIdadeAnos)));
        cboMes.setSelection(Apoio.retornaPosicaoComboImagem(cboMes, String.valueOf(obtemAnuncios.iNrIdadeMeses)));
    }

    /**
     * Resets the widgets and state fields to "any": empty texts, blank combos, white icons, false
     * flags, and -1 for the distance and the health filters.
     */
    private void limpaFiltro() throws Exception
    {
        txtNomeAnimal.setText("");
        txtNomeDoador.setText("");
        iValorDistancia = -1;
        // The SeekBar clamps -1 to 0. If that changes the bar, onProgressChanged sets
        // iValorDistancia back to 0. If the switch was off, turning it on next restores -1 through
        // onCheckedChanged.
        skbKM.setProgress(-1);
        switchKmIlimitado.setChecked(true);
        cboMes.setSelection(Apoio.retornaPosicaoComboImagem(cboMes, "-1"));
        cboAno.setSelection(Apoio.retornaPosicaoComboImagem(cboAno, "-1"));
        cboPorte.setSelection(Apoio.retornaPosicaoComboImagem(cboPorte, "-1"));
        cboRaca.setSelection(Apoio.retornaPosicaoComboImagem(cboRaca, "-1"));
        // The user's tap on the clear button has set bCliqueTela, so if the type changes here, its
        // selection event makes onItemSelected rebuild cboRaca with only its blank row.
        cboTipo.setSelection(Apoio.retornaPosicaoComboImagem(cboTipo, "-1"));
        
        imgMacho.setColorFilter(ContextCompat.getColor(this, R.color.corBranco), PorterDuff.Mode.SRC_IN); //Cor Branco
        bMacho = false;
        imgFemea.setColorFilter(ContextCompat.getColor(this, R.color.corBranco), PorterDuff.Mode.SRC_IN); //Cor Branco
        bFemea = false;
        imgVacinado.setColorFilter(ContextCompat.getColor(this, R.color.corBranco), PorterDuff.Mode.SRC_IN); //Cor Branco
        bVacinado = false;
        imgCastrado.setColorFilter(ContextCompat.getColor(this, R.color.corBranco), PorterDuff.Mode.SRC_IN); //Cor Branco
        bCastrado = false;
        imgVermifugado.setColorFilter(ContextCompat.getColor(this, R.color.corBranco), PorterDuff.Mode.SRC_IN); //Cor Branco
        bVermifugado = false;
        imgChipado.setColorFilter(ContextCompat.getColor(this, R.color.corBranco), PorterDuff.Mode.SRC_IN); //Cor Branco
        bChipado = false;

        iCastradoRet = -1;
        iVacinadoRet = -1;
        iVermifugadoRet = -1;
        iChipadoRet = -1;
    }

    /**
     * Builds the race combo for arrTipoPet index i, which is the type combo position minus one.
     * Any i below zero, such as -1 from the blank type, leaves only the blank race, so no race can
     * be picked without a type.
     */
    public void preencheComboRaca(int i) throws Exception
    {
        arrRacas = new ArrayList<>();
        arrRacas.add(new ComboInfoImagem("", "-1", ""));
        if (i >= 0)
        {
            for (FiltroRacaPet raca : arrTipoPet.get(i).arrRacasPets)
            {
                ComboInfoImagem comboInfoImagem = new ComboInfoImagem(raca.sDsRacaPet, String.valueOf(raca.lCdRacaPet), "");
                arrRacas.add(comboInfoImagem);
            }
        }

        AdapterSpinner arrayAdapter = new AdapterSpinner(this, arrRacas, false);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cboRaca.setAdapter(arrayAdapter);
    }

    public void preencheComboPorte() throws Exception
    {
        arrPorte = new ArrayList<>();
        // Position p in the size combo is arrPortePet index p-1, and the blank row sends -1.
        arrPorte.add(new ComboInfoImagem("", "-1", ""));
        for (FiltroPortePet porte : arrPortePet)
        {
            ComboInfoImagem comboInfoImagem = new ComboInfoImagem(porte.sDsPortePet, String.valueOf(porte.lCdPortePet), "");
            arrPorte.add(comboInfoImagem);
        }

        AdapterSpinner arrayAdapter = new AdapterSpinner(this, arrPorte, false);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cboPorte.setAdapter(arrayAdapter);
    }

    public void preencheComboAno() throws Exception
    {
        arrAnos = new ArrayList<>();
        arrAnos.add(new ComboInfoImagem("", "-1", ""));
        // Blank plus ages 0 to 150, each coded the same as its label, gives 152 rows: position 1
        // means 0 years and position 151 means 150.
        for (int i = 0; i < 151; i++)
        {
            ComboInfoImagem comboInfoImagem = new ComboInfoImagem(String.valueOf(i), String.valueOf(i), "");
            arrAnos.add(comboInfoImagem);
        }

        AdapterSpinner arrayAdapter = new AdapterSpinner(this, arrAnos, false);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cboAno.setAdapter(arrayAdapter);
    }

    public void preencheComboMeses() throws Exception
    {
        arrMeses = new ArrayList<>();
        arrMeses.add(new ComboInfoImagem("", "-1", ""));
        // Blank plus months 0 to 11 gives 13 rows, so position 12 means 11 months.
        for (int i = 0; i <= 11; i++)
        {
            ComboInfoImagem comboInfoImagem = new ComboInfoImagem(String.valueOf(i), String.valueOf(i), "");
            arrMeses.add(comboInfoImagem);
        }

        AdapterSpinner arrayAdapter = new AdapterSpinner(this, arrMeses, false);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cboMes.setAdapter(arrayAdapter);
    }

    public void preencheComboTipoAnimal() throws Exception
    {
        arrTipo = new ArrayList<>();
        arrTipo.add(new ComboInfoImagem("", "-1", ""));
        for (FiltroTipoPet filtroTipo : arrTipoPet)
        {
            // The type rows are the only rows given an icon name, and this adapter is the only one
            // built with true as its third argument.
            ComboInfoImagem comboInfoImagem = new ComboInfoImagem(filtroTipo.sDsTipoPet, String.valueOf(filtroTipo.lCdTipoPet), filtroTipo.sDsIconeTipo);
            arrTipo.add(comboInfoImagem);
        }

        AdapterSpinner arrayAdapter = new AdapterSpinner(this, arrTipo, true);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cboTipo.setAdapter(arrayAdapter);
    }

    /**
     * view picks which flag to toggle, and imgOpcao is the icon to tint. For the four rows, that
     * icon is the image inside the tapped layout. Each tap flips the flag and switches the tint
     * between its colour and white.
     */
    private void mudaCoresOpcoesSelecionadas(View view, ImageView imgOpcao) throws Exception
    {
        // The sex branches only tint the icon and flip the flag. retornaValoresFiltro later works
        // out the filter value from bMacho and bFemea.
        if (view == imgMacho)
        {
            if (!bMacho)
            {
                imgOpcao.setColorFilter(ContextCompat.getColor(this, R.color.corAzul), PorterDuff.Mode.SRC_IN); //Cor Azul
                bMacho = true;
            }
            else
            {
                imgOpcao.setColorFilter(ContextCompat.getColor(this, R.color.corBranco), PorterDuff.Mode.SRC_IN); //Cor Branco
                bMacho = false;
            }
        }
        else if (view == imgFemea)
        {
            if (!bFemea)
            {
                imgOpcao.setColorFilter(ContextCompat.getColor(this, R.color.corRosa), PorterDuff.Mode.SRC_IN); //Cor Rosa
                bFemea = true;
            }
            else
            {
                imgOpcao.setColorFilter(ContextCompat.getColor(this, R.color.corBranco), PorterDuff.Mode.SRC_IN); //Cor Branco
                bFemea = false;
            }
        }
        else if (view == lnlVacinado)
        {
            // The four health rows also set their tri-state value. A tap that clears gives 0, not
            // -1, so a row tapped twice filters for "not" until limpaFiltro runs.
            if (!bVacinado)
            {
                imgOpcao.setColorFilter(ContextCompat.getColor(this, R.color.corAzul), PorterDuff.Mode.SRC_IN); //Cor Azul
                bVacinado = true;
                iVacinadoRet = 1;
            }
            else
            {
                imgOpcao.setColorFilter(ContextCompat.getColor(this, R.color.corBranco), PorterDuff.Mode.SRC_IN); //Cor Branco
                bVacinado = false;
                iVacinadoRet = 0;
            }
        }
        else if (view == lnlCastrado)
        {
            if (!bCastrado)
            {
                imgOpcao.setColorFilter(ContextCompat.getColor(this, R.color.corVermelhoClaro), PorterDuff.Mode.SRC_IN); //Cor Vermelho
                bCastrado = true;
                iCastradoRet = 1;
            }
            else
            {
                imgOpcao.setColorFilter(ContextCompat.getColor(this, R.color.corBranco), PorterDuff.Mode.SRC_IN); //Cor Branco
                bCastrado = false;
                iCastradoRet = 0;
            }
        }
        else if (view == lnlVermifugado)
        {
            if (!bVermifugado)
            {
                imgOpcao.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryDarkPadrao), PorterDuff.Mode.SRC_IN);
                bVermifugado = true;
                iVermifugadoRet = 1;
            }
            else
            {
                imgOpcao.setColorFilter(ContextCompat.getColor(this, R.color.corBranco), PorterDuff.Mode.SRC_IN); //Cor Branco
                bVermifugado = false;
                iVermifugadoRet = 0;
            }
        }
        else if (view == lnlChipado)
        {
            if (!bChipado)
            {
                imgOpcao.setColorFilter(ContextCompat.getColor(this, R.color.corVerde), PorterDuff.Mode.SRC_IN); //Cor Verdinho
                bChipado = true;
                iChipadoRet = 1;
            }
            else
            {
                imgOpcao.setColorFilter(ContextCompat.getColor(this, R.color.corBranco), PorterDuff.Mode.SRC_IN); //Cor Branco
                bChipado = false;
                iChipadoRet = 0;
            }
        }
    }

    /**
     * Tints one icon with a colour resource. preencheFiltro uses it and sets the matching flags
     * itself.
     */
    private void selecionaOpcao(ImageView imgOpcao, int corSelecionada) throws Exception
    {
        imgOpcao.setColorFilter(ContextCompat.getColor(this, corSelecionada), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Builds a new ObtemAnuncios from the current widgets and state, then closes the screen with
     * it as the result. Combo positions are read back through the arrays that built the adapters,
     * and each blank row parses to -1.
     */
    private void retornaValoresFiltro() throws Exception
    {
        obtemAnuncios = new ObtemAnuncios();

        // The user code comes from stored config when a user is logged in, and is 0 otherwise.
        if (Apoio.verificaUsuarioLogado(this))
        {
            obtemAnuncios.lCdUsuario = Apoio.retornaConfigValorLongUsuario(this, "CD_USUARIO");
        }
        else
        {
            obtemAnuncios.lCdUsuario = 0L;
        }
        obtemAnuncios.sDsNomePet = txtNomeAnimal.getText().toString().trim();
        obtemAnuncios.sDsNomeUsuario = txtNomeDoador.getText().toString().trim();
    	// A negative position means nothing is selected, as before the type list arrives; the type
    	// code then stays -1.
    	if (cboTipo.getSelectedItemPosition() < 0)
        {
            obtemAnuncios.lCdTipoPet = -1;
        }
        else
        {
            ComboInfoImagem comboInfoImagem = arrTipo.get(cboTipo.getSelectedItemPosition());
            obtemAnuncios.lCdTipoPet = Long.parseLong(comboInfoImagem.sCodigo);
        }

        // arrRacas is null until a race list is first built, by a type selection or by a restore.
        // Otherwise the row at the combo position is parsed: the blank row gives -1 and a race row
        // gives its code.
        if (arrRacas == null)
        {
            obtemAnuncios.lCdRacaPet = -1;
        }
        else
        {
            ComboInfoImagem comboInfoImagem = arrRacas.get(cboRaca.getSelectedItemPosition());
            obtemAnuncios.lCdRacaPet = Long.parseLong(comboInfoImagem.sCodigo);
        }

        if (arrPorte == null)
        {
            obtemAnuncios.lCdPortePet = -1;
        }
        else
        {
            ComboInfoImagem comboInfoImagem = arrPorte.get(cboPorte.getSelectedItemPosition());
            obtemAnuncios.lCdPortePet = Long.parseLong(comboInfoImagem.sCodigo);
        }

        // The age combos are filled in carregaDados, so their arrays are read without a null
        // check; the blank row parses to -1.
        ComboInfoImagem comboInfoImagem = arrAnos.get(cboAno.getSelectedItemPosition());
        obtemAnuncios.iNrIdadeAnos = Short.parseShort(comboInfoImagem.sCodigo);

        ComboInfoImagem comboInfoImagemMes = arrMeses.get(cboMes.getSelectedItemPosition());
        obtemAnuncios.iNrIdadeMeses = Short.parseShort(comboInfoImagemMes.sCodigo);

        // The radius is -1.0 when unlimited is on, and also when the switch was never toggled and
        // iValorDistancia is still -1. Otherwise it is the bar value: 25 gives 25.0.
        if (bKmIlimitado)
        {
            obtemAnuncios.dNrRaioDistancia = -1.0;
        }
        else
        {
            obtemAnuncios.dNrRaioDistancia = (double) iValorDistancia;
        }

        obtemAnuncios.iFlVacinado = iVacinadoRet;
        obtemAnuncios.iFlCastrado = iCastradoRet;
        obtemAnuncios.iFlVermifugado = iVermifugadoRet;
        obtemAnuncios.iFlChipado = iChipadoRet;

        // Neither or both selected means no sex filter (-1), and exactly one gives its constant.
        // onClick never leaves both on, so -1 here means neither was chosen.
        if ((bMacho && bFemea) || (!bMacho && !bFemea))
        {
            obtemAnuncios.iFlSexoPet = -1;
        }
        else
        {
            if (bMacho)
            {
                obtemAnuncios.iFlSexoPet = Const.GENERO_MASCULINO_INT;
            }
            else
            {
                obtemAnuncios.iFlSexoPet = Const.GENERO_FEMININO_INT;
            }
        }

        Intent intent = new Intent();
        intent.putExtra("FILTRO_ANUNCIOS", obtemAnuncios);

        // Stores a flag as true before leaving; this screen never reads it back.
        Apoio.gravaPrefsValorBoolean(this, "PREFS_ATUALIZA_ADOCOES", true);

        // The new filter goes under the key FILTRO_ANUNCIOS, while the earlier filter came in as
        // EXTRA_ANUNCIO_FILTRADO.
        Apoio.finalizaActivity(this, RESULT_OK, intent);
    }
    
    @Override
    public void onClick(View v)
    {
        try
        {
            // A tap on one sex icon first whitens and clears the other, then toggles the tapped
            // one, so a second tap on the same icon leaves both off.
            if (v == imgMacho)
            {
                imgFemea.setColorFilter(ContextCompat.getColor(this, R.color.corBranco), PorterDuff.Mode.SRC_IN); //Cor Branco
                bFemea = false;
                mudaCoresOpcoesSelecionadas(imgMacho, imgMacho);
            }
            else if (v == imgFemea)
            {
                imgMacho.setColorFilter(ContextCompat.getColor(this, R.color.corBranco), PorterDuff.Mode.SRC_IN); //Cor Branco
                bMacho = false;
                mudaCoresOpcoesSelecionadas(imgFemea, imgFemea);
            }
            else if (v == lnlVacinado)
            {
                mudaCoresOpcoesSelecionadas(lnlVacinado, imgVacinado);
            }
            else if (v == lnlCastrado)
            {
                mudaCoresOpcoesSelecionadas(lnlCastrado, imgCastrado);
            }
            else if (v == lnlVermifugado)
            {
                mudaCoresOpcoesSelecionadas(lnlVermifugado, imgVermifugado);
            }
            else if (v == lnlChipado)
            {
                mudaCoresOpcoesSelecionadas(lnlChipado, imgChipado);
            }
            else if (v == cmdFiltrar)
            {
                retornaValoresFiltro();
            }
            else if (v == cmdLimparFiltro)
            {
                limpaFiltro();
            }
            else if (v == imgAdicionarKm)
            {
                // Steps the bar by 1 km. The SeekBar clamps to 0..max, so a step past either end
                // changes nothing. An actual change reaches onProgressChanged, which updates the
                // label and iValorDistancia.
                int iPosicao = skbKM.getProgress();
                iPosicao += 1;

                skbKM.setProgress(iPosicao);
            }
            else if (v == imgRemoverKm)
            {
                int iPosicao = skbKM.getProgress();
                iPosicao -= 1;

                skbKM.setProgress(iPosicao);
            }
        }
        catch (Exception e)
        {
            // Any failure is written by LogTrace and shown in an alert, and the screen stays open;
            // the other handlers catch errors the same way.
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onReceiveData(Class clsOrigem, int iLocalOrigem, boolean bSucesso, Object... arrObjetos)
    {
        try
        {
            // Only TaskObtemTipoRacaPorte results are handled; other origins are ignored.
            if (clsOrigem == TaskObtemTipoRacaPorte.class)
            {
                if (bSucesso)
                {
                    RetornoTipoRacaPorte retorno = (RetornoTipoRacaPorte) arrObjetos[0];
                    Gson gson = Apoio.criaGsonPadrao();

                    String sArrPortePet = retorno.sFiltroPortePet;
                    String sArrTipoPet = retorno.sFiltroTipoPet;

                    // The payload holds the two lists as JSON strings. If either one is null, both
                    // lists become empty, each combo keeps only its blank row and no type can be
                    // restored.
                    if (sArrPortePet == null || sArrTipoPet == null)
                    {
                        arrPortePet = new ArrayList<>();
                        arrTipoPet = new ArrayList<>();
                    }
                    else
                    {
                        arrPortePet = gson.fromJson(sArrPortePet, new TypeToken<ArrayList<FiltroPortePet>>(){}.getType());
                        arrTipoPet = gson.fromJson(sArrTipoPet, new TypeToken<ArrayList<FiltroTipoPet>>(){}.getType());
                    }

                    preencheComboTipoAnimal();
                    preencheComboPorte();

                    // The restore has to run here, after the combos are rebuilt, because
                    // preencheFiltro selects rows by the codes in them.
                    if (obtemAnuncios != null)
                    {
                        preencheFiltro();
                    }
                }
                else
                {
                    Gson gson = Apoio.criaGsonPadrao();
                    // On failure the last cached response is used when there is one, and the
                    // previous filter is restored on it. Without it, the first payload object is
                    // shown as the error text.
                    String sOfflineGet = Apoio.retornaConfigValorStringNormal(this, "OFFLINE_TIPO_RACA_PORTE");

                    if (!sOfflineGet.equals(""))
                    {
                        RetornoTipoRacaPorte retorno = gson.fromJson(sOfflineGet, RetornoTipoRacaPorte.class);
                        arrPortePet = gson.fromJson(retorno.sFiltroPortePet, new TypeToken<ArrayList<FiltroPortePet>>(){}.getType());
                        arrTipoPet = gson.fromJson(retorno.sFiltroTipoPet, new TypeToken<ArrayList<FiltroTipoPet>>(){}.getType());

                        preencheComboTipoAnimal();
                        preencheComboPorte();

                        if (obtemAnuncios != null)
                        {
                            preencheFiltro();
                        }
                    }
                    else
                    {
                        // With no cache, the text of arrObjetos[0] is shown and the combos stay
                        // empty. The filter can then only be sent without a type, race or size.
                        DialogAlerta.show(this, arrObjetos[0].toString(), getString(R.string.atencao), getString(R.string.ok));
                    }
                }
            }
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);

        try
        {
            switch (item.getItemId())
            {
                case android.R.id.home:
                    // The toolbar's home button goes through onBackPressed, so it also returns
                    // RESULT_CANCELED.
                    onBackPressed();
                    break;
            }
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
        // Always reports the item as handled, whatever its id.
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Returns a cancelled result, so going back hands the caller no new filter.
        Apoio.finalizaActivity(this, RESULT_CANCELED);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
    {
        try
        {
            // The selected item of each spinner is drawn in white. The item view can be null, so
            // it is checked first.
            if (view != null)
            {
                ((TextView)view).setTextColor(Color.WHITE);
            }

            // Only type changes that follow user interaction rebuild the race list. Position i is
            // type index i-1: position 3 gives arrTipoPet[2], and position 0 gives -1, which
            // leaves only the blank race.
            if (adapterView == cboTipo && bCliqueTela)
            {
                preencheComboRaca(i-1);
            }
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();
        // Set on each touch or key press; only preencheFiltro clears it. onItemSelected uses it to
        // tell user selections apart from ones made by code.
        bCliqueTela = true;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked)
    {
        try
        {
            // retornaValoresFiltro reads this to choose between -1.0 and the bar value.
            bKmIlimitado = bChecked;

            if (bChecked)
            {
                skbKM.setEnabled(false);
                lnlBotoesKilometragem.setVisibility(View.GONE);
                // The SeekBar clamps -1 to 0. If that changes the bar, onProgressChanged writes 0
                // and "0 KM", and the next two lines overwrite both, so their order matters.
                skbKM.setProgress(-1);
                iValorDistancia = -1;
                lblKM.setText("");
            }
            else
            {
                skbKM.setEnabled(true);
                lnlBotoesKilometragem.setVisibility(View.VISIBLE);
                // Turning the switch off brings back the earlier radius when there is one, and
                // starts at 0 km otherwise. obtemAnuncios is still the intent's filter here, so
                // the earlier radius comes back each time the switch goes off.
                if (obtemAnuncios != null)
                {
                    if (obtemAnuncios.dNrRaioDistancia >= 0)
                    {
                        iValorDistancia = obtemAnuncios.dNrRaioDistancia.intValue();
                        skbKM.setProgress(iValorDistancia);
                        lblKM.setText(obtemAnuncios.dNrRaioDistancia.intValue() + " KM");
                    }
                    else
                    {
                        // setProgress(0) fires no change event when the bar is already at 0, so
                        // the value and label are also set by hand.
                        skbKM.setProgress(0);
                        iValorDistancia = 0;
                        lblKM.setText("0 KM");
                    }
                }
                else
                {
                    skbKM.setProgress(0);
                    iValorDistancia = 0;
                    lblKM.setText("0 KM");
                }
            }
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b)
    {
        try
        {
            // Runs for drags, for the +/- buttons and for changes made by code alike, since the
            // fromUser flag is ignored; every bar value becomes the radius.
            lblKM.setText(i + " KM");
            iValorDistancia = i;
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
