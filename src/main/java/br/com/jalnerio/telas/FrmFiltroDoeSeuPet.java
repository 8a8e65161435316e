/*
 * Lets the user build a pet search filter and return it to the screen that opened it. Year and
 * month choices are built locally, while pet types (each with its breeds) and sizes come from
 * TaskObtemTipoRacaPorte, or from a cached copy when that task fails, and reach onReceiveData. If
 * an earlier filter came in as EXTRA_ANUNCIO_FILTRADO, its values are put back into the controls
 * once those lists exist. Taps toggle tinted icons and the boolean and tri-state fields behind
 * them. Pressing filter reads everything into a new ObtemAnuncios, returns it as FILTRO_ANUNCIOS
 * with RESULT_OK and sets the PREFS_ATUALIZA_ADOCOES preference to true.
 */
package br.com.jalnerio.telas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
 * Tela responsável para o usuario filtrar os animais 
 * da tela inicial
 */
public class FrmFiltroDoeSeuPet extends OblevexActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
    
    /**
     * Instancia da Toolbar
     */
    private Toolbar toolbar = null;
    
    /**
     * Controles do tipo Spinner
     */
    private Spinner cboPorte = null, cboAno = null, cboMes = null, cboRaca = null, cboTipo = null;

    /**
     * Controles do tipo ImageView
     */
    private ImageView imgMacho = null, imgFemea = null, imgVacinado = null, imgCastrado = null, 
            imgVermifugado = null, imgChipado = null;
    
    /**
     * Controles do tipo LinearLayout
     */
    private LinearLayout lnlVacinado = null, lnlCastrado = null, lnlVermifugado = null, lnlChipado = null;
    
    /**
     * Controle do tipo EditText
     */
    private EditText txtNomeAnimal = null;

    /**
     * Instancia dos botões usados na tela
     */
    private Button cmdFiltrar = null, cmdLimparFiltro = null;
    
    /**
     * Variaveis para auxilio do estado da tela
     */
    private boolean 
            bMacho = false, 
            bFemea = false, 
            bVacinado = false,
            bCastrado = false,
            bVermifugado = false,
            bChipado = false, 
            bCliqueTela = false;
    
    /**
     * Instancia do objeto ObtemAnuncios
     */
    private ObtemAnuncios obtemAnuncios = null;
    
    /**
     * ArrayLists utilizadas na tela
     */
    private ArrayList<FiltroTipoPet> arrTipoPet = null;
    /**
     * Sizes decoded from the task's JSON; preencheComboPorte iterates it, so it must be non-null
     * before that call.
     */
    private ArrayList<FiltroPortePet> arrPortePet = null;
    /**
     * Item lists behind each spinner, in spinner order, always headed by a blank entry whose code
     * is "-1", so a spinner position indexes its list directly. arrRacas stays null until a breed
     * list is built, which retornaValoresFiltro reads as "no breed".
     */
    private ArrayList<ComboInfoImagem> arrPorte = null, arrRacas = null, arrAnos = null, arrMeses = null, arrTipo = null;
    
    /**
     * Instancia do Objeto OblevexClick
     */
    private OblevexClick oblevexClick = null;

    /**
     * Tri-state values sent back for the vaccinated, neutered, dewormed and chipped flags: -1
     * means no filter, 1 means selected and 0 means deselected after a tap.
     */
    private short iCastradoRet = -1, iVacinadoRet = -1, iVermifugadoRet = -1, iChipadoRet = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout is set before super.onCreate, so any findViewById done during the superclass
        // call already finds these controls.
        this.setContentView(R.layout.frm_filtro_doe_seu_pet);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception
    {
        toolbar = (Toolbar)findViewById(R.id.toolbar);

        imgMacho = (ImageView)findViewById(R.id.imgMacho);
        imgFemea = (ImageView)findViewById(R.id.imgFemea);
        lnlVacinado = (LinearLayout)findViewById(R.id.lnlVacinado);
        lnlCastrado = (LinearLayout)findViewById(R.id.lnlCastrado);
        lnlVermifugado = (LinearLayout)findViewById(R.id.lnlVermifugado);
        lnlChipado = (LinearLayout)findViewById(R.id.lnlChipado);
        imgVacinado = (ImageView)findViewById(R.id.imgVacinado);
        imgCastrado = (ImageView)findViewById(R.id.imgCastrado);
        imgVermifugado = (ImageView)findViewById(R.id.imgVermifugado);
        imgChipado = (ImageView)findViewById(R.id.imgChipado);

        cboRaca = (Spinner)findViewById(R.id.cboRaca);
        cboPorte = (Spinner)findViewById(R.id.cboPorte);
        cboAno = (Spinner)findViewById(R.id.cboAno);
        cboMes = (Spinner)findViewById(R.id.cboMes);
        cboTipo = (Spinner)findViewById(R.id.cboTipo);

        txtNomeAnimal = (EditText)findViewById(R.id.txtNomeAnimal);

        cmdFiltrar = (Button)findViewById(R.id.cmdFiltrar);
        cmdLimparFiltro = (Button)findViewById(R.id.cmdLimparFiltro);
        
        // Adds the back arrow and the title to the toolbar; its taps arrive in
        // onOptionsItemSelected as android.R.id.home.
        Apoio.adicionaBotaoVoltarToolbar(this, toolbar, this, false, getString(R.string.principal_filtro));

        oblevexClick = new OblevexClick(this);

        // The sex icons take taps themselves, but the four health flags take taps on their whole
        // row, with the icon inside only being tinted.
        imgMacho.setOnClickListener(this);
        imgFemea.setOnClickListener(this);
        lnlVacinado.setOnClickListener(this);
        lnlCastrado.setOnClickListener(this);
        lnlVermifugado.setOnClickListener(this);
        lnlChipado.setOnClickListener(this);

        // The two buttons go through the OblevexClick wrapper instead of this listener, yet
        // onClick still has branches for both of them.
        cmdFiltrar.setOnClickListener(oblevexClick);
        cmdLimparFiltro.setOnClickListener(oblevexClick);

        // Every spinner reports here so onItemSelected can whiten the selected text, but only
        // cboTipo changes other data.
        cboPorte.setOnItemSelectedListener(this);
        cboAno.setOnItemSelectedListener(this);
        cboMes.setOnItemSelectedListener(this);
        cboRaca.setOnItemSelectedListener(this);
        cboTipo.setOnItemSelectedListener(this);
    }

    @Override
    public void carregaDados() throws Exception
    {
        // Year and month lists need no server data, so they are filled at once; type, breed and
        // size wait for the task's answer in onReceiveData.
        preencheComboAno();
        preencheComboMeses();
        new TaskObtemTipoRacaPorte(this, this).execute();
    }

    @Override
    public void obtemParametros() throws Exception
    {
        // May be null when no earlier filter was passed; onReceiveData checks for that before
        // calling preencheFiltro.
        obtemAnuncios = (ObtemAnuncios)getIntent().getSerializableExtra("EXTRA_ANUNCIO_FILTRADO");
    }

    /**
     * Preenche os controles com as informações passadas
     * em <code>EXTRA_ANUNCIO_FILTRADO</code>
     */
    private void preencheFiltro() throws Exception
    {
        // Needs arrTipoPet already loaded, which is why it is only called from onReceiveData after
        // the type and size spinners have been built.
        txtNomeAnimal.setText(obtemAnuncios.sDsNomePet);

        // At most one sex icon is preselected; any other value leaves both flags false, which
        // retornaValoresFiltro turns back into -1.
        if(obtemAnuncios.iFlSexoPet == Const.GENERO_MASCULINO_INT)
        {
            selecionaOpcao(imgMacho, R.color.corAzul);
            bMacho = true;
        }
        else if(obtemAnuncios.iFlSexoPet == Const.GENERO_FEMININO_INT)
        {
            selecionaOpcao(imgFemea, R.color.corRosa);
            bFemea = true;
        }

        // The raw incoming value is kept even when it is not 1, so -1 (no filter) and 0 survive a
        // round trip unchanged while the icon only shows white.
        iVacinadoRet = obtemAnuncios.iFlVacinado;
        if(obtemAnuncios.iFlVacinado == 1)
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
        if(obtemAnuncios.iFlCastrado == 1)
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
        if(obtemAnuncios.iFlVermifugado == 1)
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
        if(obtemAnuncios.iFlChipado == 1)
        {
            selecionaOpcao(imgChipado, R.color.corVerde);
            bChipado = true;
        }
        else
        {
            selecionaOpcao(imgChipado, R.color.corBranco);
            bChipado = false;
        }

        // Searches arrTipoPet for the incoming type code. The matching list index goes straight to
        // preencheComboRaca, which expects a list index, while the spinner itself is set by code,
        // because its position is one higher: list index 2 is spinner position 3. With no match,
        // type and breed are left alone and arrRacas stays null.
        if(obtemAnuncios.lCdTipoPet != -1)
        {
            for(int iPosTipoAnimal = 0; iPosTipoAnimal < arrTipoPet.size(); iPosTipoAnimal++)
            {
                FiltroTipoPet tipoPet = arrTipoPet.get(iPosTipoAnimal);
                if(tipoPet.lCdTipoPet == obtemAnuncios.lCdTipoPet)
                {
                    // Rebuilds the type adapter that onReceiveData has just built, so the
                    // selection is set on a fresh adapter.
                    preencheComboTipoAnimal();
                    cboTipo.setSelection(Apoio.retornaPosicaoComboImagem(cboTipo, String.valueOf(obtemAnuncios.lCdTipoPet)));
                    // Breeds are built before the breed selection is set, because the breed code
                    // can only be found inside the new breed list.
                    preencheComboRaca(iPosTipoAnimal);
                    cboRaca.setSelection(Apoio.retornaPosicaoComboImagem(cboRaca, String.valueOf(obtemAnuncios.lCdRacaPet)));
                    break;
                }
            }
        }

        // Codes of -1 find the blank first entry, so fields absent from the earlier filter show
        // empty.
        cboPorte.setSelection(Apoio.retornaPosicaoComboImagem(cboPorte, String.valueOf(obtemAnuncios.lCdPortePet)));
        cboAno.setSelection(Apoio.retornaPosicaoComboImagem(cboAno, String.valueOf(obtemAnuncios.iNrIdadeAnos)));
        cboMes.setSelection(Apoio.retornaPosicaoComboImagem(cboMes, String.valueOf(obtemAnuncios.iNrIdadeMeses)));
    }

    /**
     * Limpa os componentes da tela para uma nova consulta
     */
    private void limpaFiltro() throws Exception
    {
        txtNomeAnimal.setText("");
        // Each "-1" code finds the blank first entry of its spinner.
        cboMes.setSelection(Apoio.retornaPosicaoComboImagem(cboMes, "-1"));
        cboAno.setSelection(Apoio.retornaPosicaoComboImagem(cboAno, "-1"));
        cboPorte.setSelection(Apoio.retornaPosicaoComboImagem(cboPorte, "-1"));
        cboRaca.setSelection(Apoio.retornaPosicaoComboImagem(cboRaca, "-1"));
        // When this changes the type, the resulting onItemSelected call, with bCliqueTela already
        // true after the button tap, rebuilds the breed list with the blank entry only.
        cboTipo.setSelection(Apoio.retornaPosicaoComboImagem(cboTipo, "-1"));
        imgMacho.setColorFilter(ContextCompat.getColor(this, R.color.corBranco), PorterDuff.Mode.SRC_IN);
        bMacho = false;
        imgFemea.setColorFilter(ContextCompat.getColor(this, R.color.corBranco), PorterDuff.Mode.SRC_IN);
        bFemea = false;
        imgVacinado.setColorFilter(ContextCompat.getColor(this, R.color.corBranco), PorterDuff.Mode.SRC_IN);
        bVacinado = false;
        imgCastrado.setColorFilter(ContextCompat.getColor(this, R.color.corBranco), PorterDuff.Mode.SRC_IN);
        bCastrado = false;
        imgVermifugado.setColorFilter(ContextCompat.getColor(this, R.color.corBranco), PorterDuff.Mode.SRC_IN);
        bVermifugado = false;
        imgChipado.setColorFilter(ContextCompat.getColor(this, R.color.corBranco), PorterDuff.Mode.SRC_IN);
        bChipado = false;

        // Back to -1 so that no health flag takes part in the next search.
        iCastradoRet = -1;
        iVacinadoRet = -1;
        iVermifugadoRet = -1;
        iChipadoRet = -1;
    }

    /**
     * Takes an index into arrTipoPet, not a spinner position; -1, which is what the blank type
     * gives, yields a list holding only the blank entry. Each call replaces arrRacas and the breed
     * adapter, so any earlier breed selection is lost.
     */
    public void preencheComboRaca(int iPosTipoAnimal) throws Exception
    {
        arrRacas = new ArrayList<>();
        arrRacas.add(new ComboInfoImagem("", "-1", ""));
        
        if(iPosTipoAnimal >= 0)
        {
            FiltroTipoPet tipoPet = arrTipoPet.get(iPosTipoAnimal);

            // Breed codes become the item codes as strings; retornaValoresFiltro parses them back
            // with Long.parseLong.
            for(FiltroRacaPet racaPet : tipoPet.arrRacasPets)
            {
                arrRacas.add(new ComboInfoImagem(racaPet.sDsRacaPet, String.valueOf(racaPet.lCdRacaPet), ""));
            }
        }

        ArrayAdapter<ComboInfoImagem> arrayAdapter = new AdapterSpinner(this, arrRacas, false);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cboRaca.setAdapter(arrayAdapter);
    }

    public void preencheComboPorte() throws Exception
    {
        // Same shape as the other lists: a blank "-1" head followed by one entry per size, with
        // the size code as item code.
        arrPorte = new ArrayList<>();
        arrPorte.add(new ComboInfoImagem("", "-1", ""));
        for(FiltroPortePet portePet : arrPortePet)
        {
            arrPorte.add(new ComboInfoImagem(portePet.sDsPortePet, String.valueOf(portePet.lCdPortePet), ""));
        }
        ArrayAdapter<ComboInfoImagem> arrayAdapter = new AdapterSpinner(this, arrPorte, false);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cboPorte.setAdapter(arrayAdapter);
    }

    public void preencheComboAno() throws Exception
    {
        arrAnos = new ArrayList<>();
        arrAnos.add(new ComboInfoImagem("", "-1", ""));
        // Ages 0 through 150, giving 152 items with the blank; position p above 0 carries the
        // value p - 1, so position 5 means 4 years.
        for(int i = 0; i < 151; i++)
        {
            arrAnos.add(new ComboInfoImagem(String.valueOf(i), String.valueOf(i), ""));
        }
        ArrayAdapter<ComboInfoImagem> arrayAdapter = new AdapterSpinner(this, arrAnos, false);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cboAno.setAdapter(arrayAdapter);
    }
    
    public void preencheComboMeses() throws Exception
    {
        arrMeses = new ArrayList<>();
        arrMeses.add(new ComboInfoImagem("", "-1", ""));
        // Months 0 through 11, giving 13 items with the blank; a pet's extra months never reach
        // 12.
        for(int i = 0; i <= 11; i++)
        {
            arrMeses.add(new ComboInfoImagem(String.valueOf(i), String.valueOf(i), ""));
        }
        ArrayAdapter<ComboInfoImagem> arrayAdapter = new AdapterSpinner(this, arrMeses, false);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cboMes.setAdapter(arrayAdapter);
    }

    public void preencheComboTipoAnimal() throws Exception
    {
        arrTipo = new ArrayList<>();
        arrTipo.add(new ComboInfoImagem("", "-1", ""));

        for(FiltroTipoPet tipoPet : arrTipoPet)
        {
            // Only the type list carries an icon name and builds its adapter with true; the other
            // spinners pass an empty icon and false.
            arrTipo.add(new ComboInfoImagem(tipoPet.sDsTipoPet, String.valueOf(tipoPet.lCdTipoPet), tipoPet.sDsIconeTipo));
        }

        ArrayAdapter<ComboInfoImagem> arrayAdapter = new AdapterSpinner(this, arrTipo, true);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cboTipo.setAdapter(arrayAdapter);
    }

    /**
     * Modifica a cor da opção que o usuário selecionou de acordo com a
     * imagem passada
     */
    private void mudaCoresOpcoesSelecionadas(View linearLayoutOpcao, ImageView imagemSelecionada) throws Exception
    {
        if(linearLayoutOpcao == imgMacho)
        {
            if(!bMacho)
            {
                imagemSelecionada.setColorFilter(ContextCompat.getColor(this, R.color.corAzul), PorterDuff.Mode.SRC_IN);
                bMacho = true;
            }
            else
            {
                imagemSelecionada.setColorFilter(ContextCompat.getColor(this, R.color.corBranco), PorterDuff.Mode.SRC_IN);
                bMacho = false;
            }
        }
        else if(linearLayoutOpcao == imgFemea)
        {
            if(!bFemea)
            {
                imagemSelecionada.setColorFilter(ContextCompat.getColor(this, R.color.corRosa), PorterDuff.Mode.SRC_IN);
                bFemea = true;
            }
            else
            {
                imagemSelecionada.setColorFilter(ContextCompat.getColor(this, R.color.corBranco), PorterDuff.Mode.SRC_IN);
                bFemea = false;
            }
        }
        else if(linearLayoutOpcao == lnlVacinado)
        {
            if(!bVacinado)
            {
                imagemSelecionada.setColorFilter(ContextCompat.getColor(this, R.color.corAzul), PorterDuff.Mode.SRC_IN);
                bVacinado = true;
                iVacinadoRet = 1;
            }
            else
            {
                imagemSelecionada.setColorFilter(ContextCompat.getColor(this, R.color.corBranco), PorterDuff.Mode.SRC_IN);
                bVacinado = false;
                iVacinadoRet = 0;
            }
        }
        else if(linearLayoutOpcao == lnlCastrado)
        {
            if(!bCastrado)
            {
                imagemSelecionada.setColorFilter(ContextCompat.getColor(this, R.color.corVermelhoClaro), PorterDuff.Mode.SRC_IN);
                bCastrado = true;
                iCastradoRet = 1;
            }
            else
            {
                imagemSelecionada.setColorFilter(ContextCompat.getColor(this, R.color.corBranco), PorterDuff.Mode.SRC_IN);
                bCastrado = false;
                iCastradoRet = 0;
            }
        }
        else if(linearLayoutOpcao == lnlVermifugado)
        {
            if(!bVermifugado)
            {
                imagemSelecionada.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryDarkPadrao), PorterDuff.Mode.SRC_IN);
                bVermifugado = true;
                iVermifugadoRet = 1;
            }
            else
            {
                imagemSelecionada.setColorFilter(ContextCompat.getColor(this, R.color.corBranco), PorterDuff.Mode.SRC_IN);
                bVermifugado = false;
                iVermifugadoRet = 0;
            }
        }
        else if(linearLayoutOpcao == lnlChipado)
        {
            if(!bChipado)
            {
                imagemSelecionada.setColorFilter(ContextCompat.getColor(this, R.color.corVerde), PorterDuff.Mode.SRC_IN);
                bChipado = true;
                iChipadoRet = 1;
            }
            else
            {
                imagemSelecionada.setColorFilter(ContextCompat.getColor(this, R.color.corBranco), PorterDuff.Mode.SRC_IN);
                bChipado = false;
                iChipadoRet = 0;
            }
        }
    }

    /**
     * Only tints the icon; callers set the matching boolean themselves.
     */
    private void selecionaOpcao(ImageView opcao, int iCorId) throws Exception
    {
        opcao.setColorFilter(ContextCompat.getColor(this, iCorId), PorterDuff.Mode.SRC_IN);
    }
    
    /**
     * Pega os valores selecionados para preencher os dados do objeto para
     * ser retornado
     */
    private void retornaValoresFiltro() throws Exception
    {
        // A fresh object replaces any filter received as a parameter, so each field below has to
        // be filled here.
        obtemAnuncios = new ObtemAnuncios();
        
        // Logged-in users send their stored CD_USUARIO; everyone else sends 0.
        if(Apoio.verificaUsuarioLogado(this))
        {
            obtemAnuncios.lCdUsuario = Apoio.retornaConfigValorLongUsuario(this, "CD_USUARIO");
        }
        else
        {
            obtemAnuncios.lCdUsuario = 0;
        }
        
        obtemAnuncios.sDsNomePet = txtNomeAnimal.getText().toString().trim();

        // A negative position means no selection at all; otherwise the position indexes arrTipo,
        // so the blank entry yields -1.
        if(cboTipo.getSelectedItemPosition() < 0)
        {
            obtemAnuncios.lCdTipoPet = -1;
        }
        else
        {
            ComboInfoImagem comboTipo = arrTipo.get(cboTipo.getSelectedItemPosition());
            obtemAnuncios.lCdTipoPet = Long.parseLong(comboTipo.sCodigo);
        }

        // arrRacas is null only until the first breed list is built; after that the breed
        // spinner's position indexes it directly.
        if(arrRacas == null)
        {
            obtemAnuncios.lCdRacaPet = -1;
        }
        else
        {
            ComboInfoImagem comboRaca = arrRacas.get(cboRaca.getSelectedItemPosition());
            obtemAnuncios.lCdRacaPet = Long.parseLong(comboRaca.sCodigo);
        }

        if(arrPorte == null)
        {
            obtemAnuncios.lCdPortePet = -1;
        }
        else
        {
            ComboInfoImagem comboPorte = arrPorte.get(cboPorte.getSelectedItemPosition());
            obtemAnuncios.lCdPortePet = Long.parseLong(comboPorte.sCodigo);
        }

        // Year and month lists are built in carregaDados before any server answer, so these are
        // always set; the blank entry parses to -1.
        ComboInfoImagem comboAno = arrAnos.get(cboAno.getSelectedItemPosition());
        obtemAnuncios.iNrIdadeAnos = Short.parseShort(comboAno.sCodigo);

        ComboInfoImagem comboMes = arrMeses.get(cboMes.getSelectedItemPosition());
        obtemAnuncios.iNrIdadeMeses = Short.parseShort(comboMes.sCodigo);

        obtemAnuncios.iFlVacinado = iVacinadoRet;
        obtemAnuncios.iFlCastrado = iCastradoRet;
        obtemAnuncios.iFlVermifugado = iVermifugadoRet;
        obtemAnuncios.iFlChipado = iChipadoRet;

        // Both sexes or neither means no sex filter (-1). Exactly one gives 0 for male and 1 for
        // female: only male chosen makes !bMacho false, giving 0.
        if((bMacho && bFemea) || (!bMacho && !bFemea))
        {
            obtemAnuncios.iFlSexoPet = -1;
        }
        else
        {
            obtemAnuncios.iFlSexoPet = (short)(!bMacho ? 1 : 0);
        }

        final Intent it = new Intent();
        it.putExtra("FILTRO_ANUNCIOS", obtemAnuncios);
        
        // Sets this preference to true before finishing, so the adoption listing can tell it has a
        // new filter to apply.
        Apoio.gravaPrefsValorBoolean(this, "PREFS_ATUALIZA_ADOCOES", true);
        
        Apoio.finalizaActivity(this, Activity.RESULT_OK, it);
    }
    
    @Override
    public void onClick(View v)
    {
        try
        {
            // Male and female act as a mutually exclusive pair: tapping one clears the other
            // first, then toggles itself, so tapping a selected icon again leaves neither chosen.
            if(v == imgMacho)
            {
                imgFemea.setColorFilter(ContextCompat.getColor(this, R.color.corBranco), PorterDuff.Mode.SRC_IN);
                bFemea = false;
                mudaCoresOpcoesSelecionadas(imgMacho, imgMacho);
            }
            else if(v == imgFemea)
            {
                imgMacho.setColorFilter(ContextCompat.getColor(this, R.color.corBranco), PorterDuff.Mode.SRC_IN);
                bMacho = false;
                mudaCoresOpcoesSelecionadas(imgFemea, imgFemea);
            }
            else if(v == lnlVacinado)
            {
                mudaCoresOpcoesSelecionadas(lnlVacinado, imgVacinado);
            }
            else if(v == lnlCastrado)
            {
                mudaCoresOpcoesSelecionadas(lnlCastrado, imgCastrado);
            }
            else if(v == lnlVermifugado)
            {
                mudaCoresOpcoesSelecionadas(lnlVermifugado, imgVermifugado);
            }
            else if(v == lnlChipado)
            {
                mudaCoresOpcoesSelecionadas(lnlChipado, imgChipado);
            }
            else if(v == cmdFiltrar)
            {
                retornaValoresFiltro();
            }
            else if(v == cmdLimparFiltro)
            {
                limpaFiltro();
            }
        }
        catch(Exception e)
        {
            // Any failure in a handler is written to the log file on the SD card and shown in a
            // dialog instead of propagating.
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onReceiveData(Class classe, int iRequisicao, boolean bOkExecucao, Object... obj)
    {
        try
        {
            if(classe == TaskObtemTipoRacaPorte.class)
            {
                if(bOkExecucao)
                {
                    // On success obj[0] holds the task result, whose two fields are JSON strings
                    // still to be decoded.
                    RetornoTipoRacaPorte retorno = (RetornoTipoRacaPorte)obj[0];

                    Gson gson = Apoio.criaGsonPadrao();

                    String sJsonFiltroPortePet = retorno.sFiltroPortePet;
                    String sJsonFiltroTipoPet = retorno.sFiltroTipoPet;

                    // If either JSON string is null, both lists become empty, so the spinners then
                    // hold only their blank entry.
                    if(sJsonFiltroPortePet != null && sJsonFiltroTipoPet != null)
                    {
                        arrPortePet = gson.fromJson(sJsonFiltroPortePet, new TypeToken<ArrayList<FiltroPortePet>>(){}.getType());
                        arrTipoPet = gson.fromJson(sJsonFiltroTipoPet, new TypeToken<ArrayList<FiltroTipoPet>>(){}.getType());
                    }
                    else
                    {
                        arrPortePet = new ArrayList<>();
                        arrTipoPet = new ArrayList<>();
                    }

                    preencheComboTipoAnimal();
                    preencheComboPorte();

                    // The earlier filter can only be applied now, because preencheFiltro searches
                    // arrTipoPet and sets positions in the spinners built just above.
                    if(obtemAnuncios != null)
                    {
                        preencheFiltro();
                    }
                }
                else
                {
                    Gson gson = Apoio.criaGsonPadrao();
                    
                    // When the task fails, a copy stored under OFFLINE_TIPO_RACA_PORTE is used; it
                    // is a whole RetornoTipoRacaPorte in JSON, whose two fields are themselves
                    // JSON and are decoded a second time.
                    String sTipoRacaPorte = Apoio.retornaConfigValorStringNormal(this, "OFFLINE_TIPO_RACA_PORTE");
                    
                    if(!sTipoRacaPorte.equals(""))
                    {
                        RetornoTipoRacaPorte retTipoRacaPorte = gson.fromJson(sTipoRacaPorte, RetornoTipoRacaPorte.class);
                        
                        arrPortePet = gson.fromJson(retTipoRacaPorte.sFiltroPortePet, new TypeToken<ArrayList<FiltroPortePet>>(){}.getType());
                        arrTipoPet = gson.fromJson(retTipoRacaPorte.sFiltroTipoPet, new TypeToken<ArrayList<FiltroTipoPet>>(){}.getType());

                        preencheComboTipoAnimal();
                        preencheComboPorte();
                    }
                    else
                    {
                        // With no stored copy, obj[0] is shown as text, so on failure it carries
                        // the message from the task.
                        DialogAlerta.show(this, obj[0].toString(), getString(R.string.atencao), getString(R.string.ok));
                    }
                }
            }
        }
        catch(Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The superclass runs first, and true is returned whatever item was tapped, so the menu
        // event never goes further.
        super.onOptionsItemSelected(item);

        try
        {
            if(item.getItemId() == android.R.id.home)
            {
                onBackPressed();
            }
        }
        catch(Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }

        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View view, int iPos, long id)
    {
        try
        {
            // The selected view is cast to TextView and turned white, so the adapters must give a
            // TextView here; a null view is skipped.
            if(view != null)
            {
                ((TextView)view).setTextColor(Color.WHITE);
            }

            if(adapter == cboTipo)
            {
                // Events fired by setting adapters and selections before the user first touches
                // the screen are ignored, so they cannot rebuild the breed list and wipe the breed
                // preselected by preencheFiltro. iPos - 1 turns the spinner position into an
                // arrTipoPet index: position 1 is index 0, and the blank at 0 becomes -1.
                if(bCliqueTela)
                {
                    preencheComboRaca(iPos - 1);
                }
            }
        }
        catch(Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
        
    }

    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();
        
        // Set on the first touch or key press and never reset, so from then on every type change,
        // including one made in code, rebuilds the breeds.
        bCliqueTela = true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        
        // Leaving with back or the toolbar arrow passes RESULT_CANCELED with no intent, unlike the
        // filter path, which sends RESULT_OK with FILTRO_ANUNCIOS.
        Apoio.finalizaActivity(this, Activity.RESULT_CANCELED);
    }
}
