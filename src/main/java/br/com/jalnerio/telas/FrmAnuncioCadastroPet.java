/*
 * Android screen for the pet step of creating or editing an announcement: it collects the pet's
 * name, birth date, type, race, size, sex, four health flags, an optional urgency reason and a
 * description, and writes them into the EnvioAnuncioServidor passed in the intent before opening
 * the photo screen. Type and size lists arrive from TaskObtemTipoRacaPorte as JSON, or from an
 * offline copy in config if that task fails. In edit mode, TaskObtemAnuncioAlteracao then loads
 * the announcement and preencheCampos fills the form from it. Every combo is backed by a
 * ComboInfoImagem list whose index equals the spinner position, with a "-1" placeholder at
 * position 0. Continue runs validaCampos, then enviaDadosCadastro, then abreTelaCadastroPetFoto;
 * an OK result from the photo screen finishes this screen with OK, and back finishes it as
 * cancelled.
 */
package br.com.jalnerio.telas;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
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
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import br.com.jalnerio.R;
import br.com.jalnerio.adapters.AdapterSpinner;
import br.com.jalnerio.base.OblevexActivity;
import br.com.jalnerio.base.OblevexClick;
import br.com.jalnerio.constant.Const;
import br.com.jalnerio.model.AnuncioAlteracaoMobile;
import br.com.jalnerio.model.EnvioAnuncioServidor;
import br.com.jalnerio.model.FiltroPortePet;
import br.com.jalnerio.model.FiltroRacaPet;
import br.com.jalnerio.model.FiltroTipoPet;
import br.com.jalnerio.model.RetornoTipoRacaPorte;
import br.com.jalnerio.model.Transacoes;
import br.com.jalnerio.tasks.TaskObtemAnuncioAlteracao;
import br.com.jalnerio.tasks.TaskObtemTipoRacaPorte;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.ComboInfoImagem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

/**
 * Listens to its own option rows, spinners and urgency switch, and also receives the async task
 * results through onReceiveData.
 */
public class FrmAnuncioCadastroPet extends OblevexActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener
{
    private EditText txtNomeAnimal;
    private EditText txtDescricao;
    private EditText txtDescricaoUrgencia;

    private Spinner cboTipo;
    private Spinner cboRaca;
    private Spinner cboPorte;
    private Spinner cboSexo;
    private Spinner cboAno;
    private Spinner cboMes;
    private Spinner cboDia;

    private ImageView imgVacinado;
    private ImageView imgCastrado;
    private ImageView imgVermifugado;
    private ImageView imgChipado;

    private LinearLayout lnlVacinado;
    private LinearLayout lnlCastrado;
    private LinearLayout lnlVermifugado;
    private LinearLayout lnlChipado;
    private LinearLayout lnlUrgente;

    private Button cmdContinuar;

    private Toolbar toolbar;
    private Switch switchUrgente;

    private TextInputLayout inputDescricaoUrgencia;

    /**
     * Announcement being assembled for the server, taken from the intent; enviaDadosCadastro fills
     * its pet fields and edit mode also appends the loaded photos to it.
     */
    private EnvioAnuncioServidor anuncioServidor;
    /**
     * Announcement loaded for editing; it stays null until TaskObtemAnuncioAlteracao succeeds, and
     * abreTelaCadastroPetFoto reads it in edit mode.
     */
    private AnuncioAlteracaoMobile anuncioAlteracaoMobile;

    /**
     * When creating, decides whether the urgency row is shown; in edit mode the loaded
     * announcement's iFlUsaUrgencia decides instead.
     */
    private boolean bUrgentePermitido;
    /**
     * Health flags toggled by the option rows and sent as 1 or 0; each is kept in step with the
     * tint of its icon.
     */
    private boolean bVacinado;
    private boolean bCastrado;
    private boolean bVermifugado;
    private boolean bChipado;
    /**
     * Mirrors the urgency switch; it makes the urgency text required and sets iFlCruzVermelha.
     */
    private boolean bUrgente;

    /**
     * Edit mode flag from the intent; it picks the toolbar title, whether the announcement is
     * fetched, where the photo count and video flag come from, and the folder cleanup on back.
     */
    private boolean bEditar;

    /**
     * Id of the announcement to fetch when editing.
     */
    private long lCdAnuncio;

    private String sCdPlanoGoogle;
    /**
     * Folder name for the announcement's stored files; it comes from the intent, and in edit mode
     * carregaDados replaces it with a fresh timestamp.
     */
    private String sData;

    /**
     * Photo limit and video flag from the intent, used only when creating; editing takes both from
     * the loaded announcement.
     */
    private int iQuantidadeFoto;
    private int iFlVideoPlano;

    /**
     * Raw lists parsed from the task's JSON; arrTipoPet index i matches cboTipo position i + 1
     * because of the placeholder.
     */
    private ArrayList<FiltroTipoPet> arrTipoPet;
    private ArrayList<FiltroPortePet> arrPortePet;

    /**
     * Combo backing lists; each list index equals the spinner position, so reading
     * arrX.get(cboX.getSelectedItemPosition()) yields the selected code.
     */
    private ArrayList<ComboInfoImagem> arrPorte;
    private ArrayList<ComboInfoImagem> arrSexo;
    private ArrayList<ComboInfoImagem> arrTipo;
    private ArrayList<ComboInfoImagem> arrRacas;
    private ArrayList<ComboInfoImagem> arrAno;
    private ArrayList<ComboInfoImagem> arrMes;
    private ArrayList<ComboInfoImagem> arrDia;

    /**
     * Becomes true on the first user interaction; until then, type selections made by code do not
     * rebuild the race combo.
     */
    private boolean bCliqueTela;

    /**
     * Click wrapper built on this activity and used only by the continue button.
     */
    private OblevexClick oblevexClick;

    /**
     * Sets every field to an empty default; intent values arrive in obtemParametros and the views
     * in iniciaControles.
     */
    public FrmAnuncioCadastroPet()
    {
        this.txtNomeAnimal = null;
        this.txtDescricao = null;
        this.txtDescricaoUrgencia = null;

        this.cboTipo = null;
        this.cboRaca = null;
        this.cboPorte = null;
        this.cboSexo = null;
        this.cboAno = null;
        this.cboMes = null;
        this.cboDia = null;

        this.imgVacinado = null;
        this.imgCastrado = null;
        this.imgVermifugado = null;
        this.imgChipado = null;

        this.lnlVacinado = null;
        this.lnlCastrado = null;
        this.lnlVermifugado = null;
        this.lnlChipado = null;
        this.lnlUrgente = null;

        this.cmdContinuar = null;

        this.toolbar = null;
        this.switchUrgente = null;

        this.inputDescricaoUrgencia = null;

        this.anuncioServidor = null;
        this.anuncioAlteracaoMobile = null;

        this.bUrgentePermitido = false;
        this.bVacinado = false;
        this.bCastrado = false;
        this.bVermifugado = false;
        this.bChipado = false;
        this.bUrgente = false;

        this.bEditar = false;

        this.lCdAnuncio = 0;

        this.sCdPlanoGoogle = "";
        this.sData = "";

        this.iQuantidadeFoto = 0;
        this.iFlVideoPlano = 0;

        this.arrTipoPet = null;
        this.arrPortePet = null;

        this.arrPorte = null;
        this.arrSexo = null;
        this.arrTipo = null;
        this.arrRacas = null;
        this.arrAno = null;
        this.arrMes = null;
        this.arrDia = null;

        this.bCliqueTela = false;

        this.oblevexClick = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout is set before the base onCreate runs, so the views that iniciaControles looks
        // up by id are available.
        setContentView(R.layout.frm_anuncio_cadastro_pet);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception
    {
        this.toolbar = (Toolbar)findViewById(R.id.toolbar);

        this.txtNomeAnimal = (EditText) findViewById(R.id.txtNomeAnimal);
        this.txtDescricao = (EditText) findViewById(R.id.txtDescricao);
        this.txtDescricaoUrgencia = (EditText) findViewById(R.id.txtDescricaoUrgencia);

        this.cboTipo = (Spinner) findViewById(R.id.cboTipo);
        this.cboRaca = (Spinner) findViewById(R.id.cboRaca);
        this.cboPorte = (Spinner) findViewById(R.id.cboPorte);
        this.cboSexo = (Spinner) findViewById(R.id.cboSexo);
        this.cboAno = (Spinner) findViewById(R.id.cboAno);
        this.cboMes = (Spinner) findViewById(R.id.cboMes);
        this.cboDia = (Spinner) findViewById(R.id.cboDia);

        this.cmdContinuar = (Button)findViewById(R.id.cmdContinuar);

        this.imgVacinado = (ImageView)findViewById(R.id.imgVacinado);
        this.imgCastrado = (ImageView)findViewById(R.id.imgCastrado);
        this.imgVermifugado = (ImageView)findViewById(R.id.imgVermifugado);
        this.imgChipado = (ImageView)findViewById(R.id.imgChipado);

        this.switchUrgente = (Switch)findViewById(R.id.switchUrgente);

        this.inputDescricaoUrgencia = (TextInputLayout)findViewById(R.id.inputDescricaoUrgencia);

        this.lnlVacinado = (LinearLayout)findViewById(R.id.lnlVacinado);
        this.lnlCastrado = (LinearLayout)findViewById(R.id.lnlCastrado);
        this.lnlVermifugado = (LinearLayout)findViewById(R.id.lnlVermifugado);
        this.lnlChipado = (LinearLayout)findViewById(R.id.lnlChipado);
        this.lnlUrgente = (LinearLayout)findViewById(R.id.lnlUrgente);

        // Reads bEditar, so obtemParametros must already have run for the title to match the mode.
        if (bEditar)
        {
            Apoio.adicionaBotaoVoltarToolbar(this, this.toolbar, this, false, getString(R.string.actionbar_editar_pet));
        }
        else
        {
            Apoio.adicionaBotaoVoltarToolbar(this, this.toolbar, this, false, getString(R.string.actionbar_cadastro_pet));
        }

        // The continue button is registered through OblevexClick instead of directly; onClick
        // still has a branch for cmdContinuar.
        oblevexClick = new OblevexClick(this);
        cmdContinuar.setOnClickListener(oblevexClick);

        lnlVacinado.setOnClickListener(this);
        lnlCastrado.setOnClickListener(this);
        lnlVermifugado.setOnClickListener(this);
        lnlChipado.setOnClickListener(this);

        cboTipo.setOnItemSelectedListener(this);
        cboSexo.setOnItemSelectedListener(this);
        cboPorte.setOnItemSelectedListener(this);
        cboRaca.setOnItemSelectedListener(this);
        cboDia.setOnItemSelectedListener(this);
        cboMes.setOnItemSelectedListener(this);
        cboAno.setOnItemSelectedListener(this);

        switchUrgente.setOnCheckedChangeListener(this);
    }

    @Override
    public void carregaDados() throws Exception
    {
        preencheComboAno();
        preencheComboMeses();
        preencheComboDia();

        if (bEditar)
        {
            // Gives edit mode its own folder named by a 14-digit year-to-second stamp, created now
            // and deleted by onBackPressed if the user backs out.
            sData = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());

            Apoio.criaPastaArmazenamentoAnuncios(this, Apoio.getPathArmazenamentoAnuncios(this, sData));
        }

        new TaskObtemTipoRacaPorte(this, this).execute();
    }

    @Override
    public void obtemParametros() throws Exception
    {
        Intent itPrm = getIntent();

        anuncioServidor = (EnvioAnuncioServidor)itPrm.getSerializableExtra("EXTRA_ANUNCIO_SERVIDOR");

        bUrgentePermitido = itPrm.getBooleanExtra("EXTRA_URGENTE",false);
        iQuantidadeFoto = itPrm.getIntExtra("EXTRA_QTDE_FOTOS",0);
        lCdAnuncio = itPrm.getLongExtra("CD_ANUNCIO", 0);
        bEditar = itPrm.getBooleanExtra("EXTRA_EDITAR_ANUNCIO",false);
        iFlVideoPlano = itPrm.getIntExtra("EXTRA_PERMITE_VIDEO",0);
        sCdPlanoGoogle = itPrm.getStringExtra("EXTRA_CD_PLANO_GOOGLE");
        sData = itPrm.getStringExtra("EXTRA_NOME_PASTA");
    }

    /**
     * Stores the assembled announcement through Apoio, then opens the photo screen with only
     * counts, flags, plan code and folder name in the intent. Its result comes back in
     * onActivityResult.
     */
    private void abreTelaCadastroPetFoto() throws Exception
    {
        int iQtdeFotos;

        // Edit mode needs anuncioAlteracaoMobile to be loaded. The photo count then comes from the
        // announcement, and its id is copied in so the server data refers to the existing
        // announcement.
        if (bEditar)
        {
            iQtdeFotos = anuncioAlteracaoMobile.iNrQtdeFoto;
            this.anuncioServidor.anuncios.lCdAnuncio = anuncioAlteracaoMobile.lCdAnuncio;
        }
        else
        {
            iQtdeFotos = iQuantidadeFoto;
        }

        Apoio.armazenaDadosAnuncioServidor(this, this.anuncioServidor);

        Intent itPrm = new Intent(this, FrmAnuncioCadastroPetFoto.class);

        itPrm.putExtra("EXTRA_QTDE_FOTOS", iQtdeFotos);
        itPrm.putExtra("EXTRA_EDITAR_ANUNCIO", bEditar);
        itPrm.putExtra("EXTRA_CD_PLANO_GOOGLE", sCdPlanoGoogle);
        itPrm.putExtra("EXTRA_NOME_PASTA", sData);

        if (bEditar)
        {
            itPrm.putExtra("EXTRA_PERMITE_VIDEO", (int) anuncioAlteracaoMobile.iFlVideo);
        }
        else
        {
            itPrm.putExtra("EXTRA_PERMITE_VIDEO", iFlVideoPlano);
        }

        startActivityForResult(itPrm, Const.RETORNO_TELA_ANUNCIO_CADASTRO_PET_FOTO);
    }

    /**
     * Rebuilds the race combo for the type at arrTipoPet index iPosicao. A negative index gives an
     * empty list with no placeholder, so the race spinner is left with no items.
     */
    public void preencheComboRaca(int iPosicao) throws Exception
    {
        ArrayList<FiltroRacaPet> arrRaca;

        arrRacas = new ArrayList<>();

        // onItemSelected passes position minus 1, so the blank type at position 0 arrives here as
        // -1 and clears the races.
        if (iPosicao >= 0)
        {
            arrRaca = arrTipoPet.get(iPosicao).arrRacasPets;

            // The placeholder keeps race positions one ahead of arrRaca indexes, as in the other
            // combos.
            arrRacas.add(new ComboInfoImagem("", "-1", ""));

            for(int iIndice=0;iIndice < arrRaca.size();iIndice++)
            {
                arrRacas.add(new ComboInfoImagem(arrRaca.get(iIndice).sDsRacaPet, String.valueOf(arrRaca.get(iIndice).lCdRacaPet), ""));
            }
        }

        AdapterSpinner adapterRacas = new AdapterSpinner(this, arrRacas, false);

        adapterRacas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        cboRaca.setAdapter(adapterRacas);
    }

    /**
     * Builds the size combo from arrPortePet, so onReceiveData must parse that list first; codes
     * are the size ids as strings.
     */
    public void preencheComboPorte() throws Exception
    {
        arrPorte = new ArrayList<>();

        arrPorte.add(new ComboInfoImagem("", "-1", ""));

        for(int iIndice=0;iIndice < arrPortePet.size();iIndice++)
        {
            arrPorte.add(new ComboInfoImagem(arrPortePet.get(iIndice).sDsPortePet, String.valueOf(arrPortePet.get(iIndice).lCdPortePet), ""));
        }

        AdapterSpinner adapterPorte = new AdapterSpinner(this, arrPorte, false);

        adapterPorte.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        cboPorte.setAdapter(adapterPorte);
    }

    /**
     * Lists years from the current year down to 1960 after the placeholder, so position p (p of 1
     * or more) holds current year minus (p - 1), and the list has current year minus 1958 entries.
     */
    public void preencheComboAno() throws Exception
    {
        int iAno;
        int iAnoAtual;

        arrAno = new ArrayList<>();

        iAnoAtual = Apoio.retornaAnoAtual();

        arrAno.add(new ComboInfoImagem("", "-1", ""));

        for(iAno=iAnoAtual;iAno >= 1960;iAno--)
        {
            arrAno.add(new ComboInfoImagem(String.valueOf(iAno), String.valueOf(iAno), ""));
        }

        AdapterSpinner adpAno = new AdapterSpinner(this, arrAno, false);

        adpAno.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        cboAno.setAdapter(adpAno);
    }

    /**
     * Month codes are two-digit strings so they compare equal to the month slice taken from
     * sDtNascPet in preencheCampos.
     */
    public void preencheComboMeses() throws Exception
    {
        arrMes = new ArrayList<>();

        arrMes.add(new ComboInfoImagem("", "-1", ""));
        arrMes.add(new ComboInfoImagem("JANEIRO", "01", ""));
        arrMes.add(new ComboInfoImagem("FEVEREIRO", "02", ""));
        arrMes.add(new ComboInfoImagem("MARÇO", "03", ""));
        arrMes.add(new ComboInfoImagem("ABRIL", "04", ""));
        arrMes.add(new ComboInfoImagem("MAIO", "05", ""));
        arrMes.add(new ComboInfoImagem("JUNHO", "06", ""));
        arrMes.add(new ComboInfoImagem("JULHO", "07", ""));
        arrMes.add(new ComboInfoImagem("AGOSTO", "08", ""));
        arrMes.add(new ComboInfoImagem("SETEMBRO", "09", ""));
        arrMes.add(new ComboInfoImagem("OUTUBRO", "10", ""));
        arrMes.add(new ComboInfoImagem("NOVEMBRO", "11", ""));
        arrMes.add(new ComboInfoImagem("DEZEMBRO", "12", ""));

        AdapterSpinner adpMes = new AdapterSpinner(this, arrMes, false);

        adpMes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        cboMes.setAdapter(adpMes);
    }

    public void preencheComboDia() throws Exception
    {
        StringBuilder sbDia;

        arrDia = new ArrayList<>();

        arrDia.add(new ComboInfoImagem("", "-1", ""));

        // Pads days under 10 with a leading zero (7 becomes "07"), matching the two-character day
        // slice in preencheCampos and the fixed width of the date built in enviaDadosCadastro.
        for(int iDia=1;iDia <= 31;iDia++)
        {
            sbDia = new StringBuilder();

            if (iDia < 10)
            {
                sbDia.append(0).append(iDia);
            }
            else
            {
                sbDia.append(iDia);
            }

            arrDia.add(new ComboInfoImagem(sbDia.toString(), sbDia.toString(), ""));
        }

        AdapterSpinner adpDia = new AdapterSpinner(this, arrDia, false);

        adpDia.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        cboDia.setAdapter(adpDia);
    }

    /**
     * Type codes are the type ids; arrTipoPet order is kept, so preencheComboRaca can index it
     * with position minus 1.
     */
    private void preencheComboTipoAnimal() throws Exception
    {
        arrTipo = new ArrayList<>();

        arrTipo.add(new ComboInfoImagem("", "-1", ""));

        for(int iIndice=0;iIndice < arrTipoPet.size(); iIndice++)
        {
            arrTipo.add(new ComboInfoImagem(arrTipoPet.get(iIndice).sDsTipoPet, String.valueOf(arrTipoPet.get(iIndice).lCdTipoPet), ""));
        }

        AdapterSpinner adapterTipo = new AdapterSpinner(this, arrTipo, false);

        adapterTipo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        cboTipo.setAdapter(adapterTipo);
    }

    /**
     * Sex codes "0" and "1" are parsed back into iFlSexoPet on send, and preencheCampos matches
     * them against String.valueOf of the stored flag.
     */
    public void preencheComboSexo() throws Exception
    {
        arrSexo = new ArrayList<>();

        arrSexo.add(new ComboInfoImagem("", "-1", ""));
        arrSexo.add(new ComboInfoImagem(getString(R.string.macho_maiusculo), "0", ""));
        arrSexo.add(new ComboInfoImagem(getString(R.string.femea_maiusculo), "1", ""));

        AdapterSpinner adapterSexo = new AdapterSpinner(this, arrSexo, false);

        adapterSexo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        cboSexo.setAdapter(adapterSexo);
    }

    /**
     * Copies the loaded announcement into the form; it needs the type, size, sex and date combos
     * already filled, which holds because the fetch starts only after they are.
     */
    private void preencheCampos() throws Exception
    {
        String sAno;
        String sMes;
        String sDia;

        // Takes characters 0-3, 5-6 and 8-9 of the birth date, so the value must have the
        // YYYY-MM-DD layout at its start.
        sAno = anuncioAlteracaoMobile.sDtNascPet.substring(0, 4);
        sMes = anuncioAlteracaoMobile.sDtNascPet.substring(5, 7);
        sDia = anuncioAlteracaoMobile.sDtNascPet.substring(8, 10);

        txtNomeAnimal.setText(anuncioAlteracaoMobile.sDsNomePet);

        cboTipo.setSelection(Apoio.retornaPosicaoComboImagem(this.cboTipo, String.valueOf(anuncioAlteracaoMobile.lCdTipoPet)));
        cboPorte.setSelection(Apoio.retornaPosicaoComboImagem(this.cboPorte, String.valueOf(anuncioAlteracaoMobile.lCdPortePet)));
        cboSexo.setSelection(Apoio.retornaPosicaoComboImagem(this.cboSexo, String.valueOf(anuncioAlteracaoMobile.iFlSexoPet)));

        // A year missing from the combo, such as one before 1960, leaves the placeholder selected,
        // and validaCampos then asks for a year.
        for(int iIndice=0;iIndice < arrAno.size();iIndice++)
        {
            if (sAno.equals(arrAno.get(iIndice).sCodigo))
            {
                cboAno.setSelection(Apoio.retornaPosicaoComboImagem(this.cboAno, sAno));
            }
        }

        for(int iIndice=0;iIndice < arrMes.size();iIndice++)
        {
            if (sMes.equals(arrMes.get(iIndice).sCodigo))
            {
                cboMes.setSelection(Apoio.retornaPosicaoComboImagem(this.cboMes, sMes));
            }
        }

        for(int iIndice=0;iIndice < arrDia.size();iIndice++)
        {
            if (sDia.equals(arrDia.get(iIndice).sCodigo))
            {
                cboDia.setSelection(Apoio.retornaPosicaoComboImagem(this.cboDia, sDia));
            }
        }

        // Sets the icon tint and flag together, using the same colours as
        // mudaCoresOpcoesSelecionadas so a later tap toggles from the right state.
        if (anuncioAlteracaoMobile.iFlVacinado == 1)
        {
            selecionaOpcao(imgVacinado, R.color.corAzul);
            bVacinado = true;
        }
        else
        {
            selecionaOpcao(imgVacinado, R.color.corBranco);
            bVacinado = false;
        }

        if (anuncioAlteracaoMobile.iFlCastrado == 1)
        {
            selecionaOpcao(imgCastrado, R.color.corVermelhoClaro);
            bCastrado = true;
        }
        else
        {
            selecionaOpcao(imgCastrado, R.color.corBranco);
            bCastrado = false;
        }

        if (anuncioAlteracaoMobile.iFlVermifugado == 1)
        {
            selecionaOpcao(imgVermifugado, R.color.colorPrimaryDarkPadrao);
            bVermifugado = true;
        }
        else
        {
            selecionaOpcao(imgVermifugado, R.color.corBranco);
            bVermifugado = false;
        }

        if (anuncioAlteracaoMobile.iFlChipado == 1)
        {
            selecionaOpcao(imgChipado, R.color.corVerde);
            bChipado = true;
        }
        else
        {
            selecionaOpcao(imgChipado, R.color.corBranco);
            bChipado = false;
        }

        txtDescricao.setText(anuncioAlteracaoMobile.sDsPet);

        // Checking the switch fires onCheckedChanged when its state changes, which also sets
        // bUrgente.
        if (!anuncioAlteracaoMobile.sDsMotivoCruzVermelha.equals(""))
        {
            switchUrgente.setChecked(true);
            inputDescricaoUrgencia.setVisibility(View.VISIBLE);
            txtDescricaoUrgencia.setText(anuncioAlteracaoMobile.sDsMotivoCruzVermelha);
        }

        // Races are filled here by hand because bCliqueTela is still false, so onItemSelected does
        // not react to the type selection above. arrTipoPet index i is the one whose type id
        // matches.
        if (anuncioAlteracaoMobile.lCdTipoPet != -1)
        {
            for(int iIndice=0;iIndice < arrTipoPet.size(); iIndice++)
            {
                if (arrTipoPet.get(iIndice).lCdTipoPet == anuncioAlteracaoMobile.lCdTipoPet)
                {
                    preencheComboRaca(iIndice);

                    if (bEditar)
                    {
                        cboRaca.setSelection(Apoio.retornaPosicaoComboImagem(this.cboRaca, String.valueOf(anuncioAlteracaoMobile.lCdRacaPet)));
                    }

                    break;
                }
            }
        }
    }

    /**
     * SRC_IN paints the colour over the icon's own shape, so white reads as unselected and each
     * option's colour as selected.
     */
    private void selecionaOpcao(ImageView imgOpcao, int iCorOpcao) throws Exception
    {
        imgOpcao.setColorFilter(ContextCompat.getColor(this, iCorOpcao), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, showing one dialog and
     * returning false. Only the name, urgency and description failures move focus to their field.
     */
    private boolean validaCampos() throws Exception
    {
        boolean bRetorno = true;
        ComboInfoImagem itemInfoImagem;

        String sNomePet = txtNomeAnimal.getText().toString().trim();
        String sDescricao = txtDescricao.getText().toString().trim();
        String sDescricaoUrgencia = txtDescricaoUrgencia.getText().toString().trim();

        // Builds two forms of the date from the codes, for example day 07, month 03 and year Y
        // giving "07/03/Y" and "0703Y"; placeholders produce "-1" pieces, but the year, month and
        // day checks come before either form is parsed.
        StringBuilder sbDataComp = new StringBuilder();
        StringBuilder sbData = new StringBuilder();

        itemInfoImagem = arrDia.get(cboDia.getSelectedItemPosition());

        sbData.append(itemInfoImagem.sCodigo);
        sbDataComp.append(itemInfoImagem.sCodigo);

        sbData.append("/");

        itemInfoImagem = arrMes.get(cboMes.getSelectedItemPosition());

        sbData.append(itemInfoImagem.sCodigo);
        sbDataComp.append(itemInfoImagem.sCodigo);

        sbData.append("/");

        itemInfoImagem = arrAno.get(cboAno.getSelectedItemPosition());

        sbData.append(itemInfoImagem.sCodigo);
        sbDataComp.append(itemInfoImagem.sCodigo);

        // The name is trimmed first, so a name of only spaces counts as blank.
        if (sNomePet.length() == 0)
        {
            bRetorno = false;

            Apoio.requisitarFoco(this.txtNomeAnimal, this);

            DialogAlerta.show(this, getString(R.string.cadastro_msg_nome_pet_branco), getString(R.string.atencao), getString(R.string.ok));
        }
        else if (arrAno.get(cboAno.getSelectedItemPosition()).sCodigo.equals("-1"))
        {
            bRetorno = false;
            DialogAlerta.show(this, getString(R.string.selecionar_ano), getString(R.string.atencao), getString(R.string.ok));
        }
        else if (arrMes.get(cboMes.getSelectedItemPosition()).sCodigo.equals("-1"))
        {
            bRetorno = false;
            DialogAlerta.show(this, getString(R.string.selecionar_mes), getString(R.string.atencao), getString(R.string.ok));
        }
        else if (arrDia.get(cboDia.getSelectedItemPosition()).sCodigo.equals("-1"))
        {
            bRetorno = false;
            DialogAlerta.show(this, getString(R.string.selecionar_dia), getString(R.string.atencao), getString(R.string.ok));
        }
        else if (!Apoio.parseData(sbData.toString().trim()))
        {
            bRetorno = false;
            DialogAlerta.show(this, getString(R.string.cadastro_msg_data_invalido), getString(R.string.atencao), getString(R.string.ok));
        }
        else if (!Apoio.comparaDatas(sbDataComp.toString().trim()))
        {
            bRetorno = false;
            DialogAlerta.show(this, getString(R.string.cadastro_msg_data_invalido), getString(R.string.atencao), getString(R.string.ok));
        }
        else if (arrTipo.get(cboTipo.getSelectedItemPosition()).sCodigo.equals("-1"))
        {
            bRetorno = false;
            DialogAlerta.show(this, getString(R.string.selecionar_tipo), getString(R.string.atencao), getString(R.string.ok));
        }
        else if (arrRacas.get(cboRaca.getSelectedItemPosition()).sCodigo.equals("-1"))
        {
            bRetorno = false;
            DialogAlerta.show(this, getString(R.string.selecionar_raca), getString(R.string.atencao), getString(R.string.ok));
        }
        else if (arrPorte.get(cboPorte.getSelectedItemPosition()).sCodigo.equals("-1"))
        {
            bRetorno = false;
            DialogAlerta.show(this, getString(R.string.selecionar_porte), getString(R.string.atencao), getString(R.string.ok));
        }
        else if (arrSexo.get(cboSexo.getSelectedItemPosition()).sCodigo.equals("-1"))
        {
            bRetorno = false;
            DialogAlerta.show(this, getString(R.string.selecionar_genero_pet), getString(R.string.atencao), getString(R.string.ok));
        }
        else if (bUrgente && (sDescricaoUrgencia.length() == 0))
        {
            bRetorno = false;

            Apoio.requisitarFoco(this.txtDescricaoUrgencia, this);

            DialogAlerta.show(this, getString(R.string.cadastro_msg_urgencia_branco), getString(R.string.atencao), getString(R.string.ok));
        }
        else if (sDescricao.length() == 0)
        {
            bRetorno = false;

            Apoio.requisitarFoco(this.txtDescricao, this);

            DialogAlerta.show(this, getString(R.string.cadastro_msg_descricao_branco), getString(R.string.atencao), getString(R.string.ok));
        }

        return(bRetorno);
    }

    /**
     * Toggles the flag for whichever row v is and tints img to match. A view that is none of the
     * four rows changes nothing.
     */
    private void mudaCoresOpcoesSelecionadas(View v, ImageView img) throws Exception
    {
        if (v == lnlVacinado)
        {
            if (!bVacinado)
            {
                img.setColorFilter(ContextCompat.getColor(this, R.color.corAzul), PorterDuff.Mode.SRC_IN);
                bVacinado = true;
            }
            else
            {
                img.setColorFilter(ContextCompat.getColor(this, R.color.corBranco), PorterDuff.Mode.SRC_IN);
                bVacinado = false;
            }
        }
        else if (v == lnlCastrado)
        {
            if (!bCastrado)
            {
                img.setColorFilter(ContextCompat.getColor(this, R.color.corVermelhoClaro), PorterDuff.Mode.SRC_IN);
                bCastrado = true;
            }
            else
            {
                img.setColorFilter(ContextCompat.getColor(this, R.color.corBranco), PorterDuff.Mode.SRC_IN);
                bCastrado = false;
            }
        }
        else if (v == lnlVermifugado)
        {
            if (!bVermifugado)
            {
                img.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryDarkPadrao), PorterDuff.Mode.SRC_IN);
                bVermifugado = true;
            }
            else
            {
                img.setColorFilter(ContextCompat.getColor(this, R.color.corBranco), PorterDuff.Mode.SRC_IN);
                bVermifugado = false;
            }
        }
        else if (v == lnlChipado)
        {
            if (!bChipado)
            {
                img.setColorFilter(ContextCompat.getColor(this, R.color.corVerde), PorterDuff.Mode.SRC_IN);
                bChipado = true;
            }
            else
            {
                img.setColorFilter(ContextCompat.getColor(this, R.color.corBranco), PorterDuff.Mode.SRC_IN);
                bChipado = false;
            }
        }
    }

    /**
     * Exits early on invalid input, so none of the announcement's fields are touched unless every
     * check passes.
     */
    private void enviaDadosCadastro() throws Exception
    {
        /*VALIDAÇÃO ANTES DE ENVIAR OS DADOS*/
        if (!validaCampos())
        {
            return;
        }

        String sNomeAnimal = this.txtNomeAnimal.getText().toString().trim();
        String sDescricao = this.txtDescricao.getText().toString().trim();
        String sDescricaoUrgencia = this.txtDescricaoUrgencia.getText().toString().trim();
        String sAno;
        String sMes;
        String sDia;

        sAno = arrAno.get(cboAno.getSelectedItemPosition()).sCodigo;
        sMes = arrMes.get(cboMes.getSelectedItemPosition()).sCodigo;
        sDia = arrDia.get(cboDia.getSelectedItemPosition()).sCodigo;

        this.anuncioServidor.anuncios.sDsNomePet = sNomeAnimal;
        // Passes the date as day, month and year joined with no separators, each from the
        // zero-padded codes.
        this.anuncioServidor.anuncios.sDtNascPet = Apoio.formataDataHoraEnviar(sDia + sMes + sAno);
        this.anuncioServidor.anuncios.sDsPet = sDescricao;
        this.anuncioServidor.anuncios.sDsMotivoCruzVermelha = sDescricaoUrgencia;

        ComboInfoImagem itemCombo;

        itemCombo = arrTipo.get(cboTipo.getSelectedItemPosition());

        // Parsing cannot meet a placeholder here because validaCampos has already rejected every
        // "-1" code.
        this.anuncioServidor.anuncios.lCdTipoPet = Long.parseLong(itemCombo.sCodigo);

        itemCombo = arrRacas.get(cboRaca.getSelectedItemPosition());

        this.anuncioServidor.anuncios.lCdRacaPet = Long.parseLong(itemCombo.sCodigo);

        itemCombo = arrPorte.get(cboPorte.getSelectedItemPosition());

        this.anuncioServidor.anuncios.lCdPortePet = Long.parseLong(itemCombo.sCodigo);

        itemCombo = arrSexo.get(cboSexo.getSelectedItemPosition());

        this.anuncioServidor.anuncios.iFlSexoPet = (short) Integer.parseInt(itemCombo.sCodigo);



        this.anuncioServidor.anuncios.iFlVacinado = (short) (bVacinado ? 1 : 0);
        this.anuncioServidor.anuncios.iFlCastrado = (short) (bCastrado ? 1 : 0);
        this.anuncioServidor.anuncios.iFlVermifugado = (short) (bVermifugado ? 1 : 0);
        this.anuncioServidor.anuncios.iFlChipado = (short) (bChipado ? 1 : 0);

        this.anuncioServidor.anuncios.iFlCruzVermelha = (short)(bUrgente ? 1 : 0);

        // In edit mode the transaction is replaced by a new one with both dates set to a fixed
        // value before moving on.
        if (bEditar)
        {
            this.anuncioServidor.transacoes = new  Transacoes();
            this.anuncioServidor.transacoes.sDtAprovacaoGateway = "0001-01-01 00:00:00";
            this.anuncioServidor.transacoes.sDtTransacao = "0001-01-01 00:00:00";
        }

        abreTelaCadastroPetFoto();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);

        try
        {
            int iIdMenuSelecionado = item.getItemId();

            if (iIdMenuSelecionado == android.R.id.home)
            {
                onBackPressed();
            }
        }
        catch(Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());

            DialogAlerta.show(this, Apoio.getMsgErr(this.getClass(),e), getString(R.string.atencao), getString(R.string.ok));
        }

        return true;
    }

    @Override
    public void onClick(View view)
    {
        try
        {
            if (view == cmdContinuar)
            {
                enviaDadosCadastro();
            }
            else if (view == lnlVacinado)
            {
                mudaCoresOpcoesSelecionadas(lnlVacinado, imgVacinado);
            }
            else if (view == lnlCastrado)
            {
                mudaCoresOpcoesSelecionadas(lnlCastrado, imgCastrado);
            }
            else if (view == lnlVermifugado)
            {
                mudaCoresOpcoesSelecionadas(lnlVermifugado, imgVermifugado);
            }
            else if (view == lnlChipado)
            {
                mudaCoresOpcoesSelecionadas(lnlChipado, imgChipado);
            }
        }
        catch(Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());

            DialogAlerta.show(this, Apoio.getMsgErr(this.getClass(),e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if ((requestCode == Const.RETORNO_TELA_ANUNCIO_CADASTRO_PET_FOTO) && (resultCode == RESULT_OK))
        {
            try
            {
                Apoio.finalizaActivity(this, RESULT_OK);
            }
            catch(Exception e)
            {
                LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());

                DialogAlerta.show(this, Apoio.getMsgErr(this.getClass(),e), getString(R.string.atencao), getString(R.string.ok));
            }
        }
    }

    @Override
    public void onReceiveData(Class taskClass, int identificadorLocal, boolean bSucesso, Object... retorno)
    {
        try
        {
            if(taskClass == TaskObtemTipoRacaPorte.class)
            {
                if(bSucesso)
                {
                    RetornoTipoRacaPorte retornoTipoRacaPorte = (RetornoTipoRacaPorte)retorno[0];

                    Gson gsonObj = Apoio.criaGsonPadrao();

                    // Both lists arrive as JSON strings inside the result and are parsed with the
                    // app's standard Gson setup.
                    arrPortePet = gsonObj.fromJson(retornoTipoRacaPorte.sFiltroPortePet, new TypeToken<ArrayList<FiltroPortePet>>(){}.getType());
                    arrTipoPet = gsonObj.fromJson(retornoTipoRacaPorte.sFiltroTipoPet, new TypeToken<ArrayList<FiltroTipoPet>>(){}.getType());

                    preencheComboTipoAnimal();
                    preencheComboPorte();
                    preencheComboSexo();

                    /*SE FOR EDITAR O ANÚNCIO, BUSCA OS DADOS DO ANÚNCIO SENÃO, APENAS SETA O CONTROLE PARA EXIBIÇÃO DA ÁREA PARA ALERTAR
                    * QUE O ANÚNCIO É URGENTE*/
                    if (bEditar)
                    {
                        new TaskObtemAnuncioAlteracao(this, this, lCdAnuncio).execute();
                    }
                    else
                    {
                        if (bUrgentePermitido)
                        {
                            lnlUrgente.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            lnlUrgente.setVisibility(View.GONE);
                        }
                    }
                }
                else
                {
                    Gson gsonObj = Apoio.criaGsonPadrao();

                    // If the request fails, the lists come from a copy kept in config under
                    // OFFLINE_TIPO_RACA_PORTE. As on the success path, editing then loads the
                    // announcement.
                    String sRetornoOffline = Apoio.retornaConfigValorStringNormal(this, "OFFLINE_TIPO_RACA_PORTE");

                    if (!sRetornoOffline.equals(""))
                    {
                        RetornoTipoRacaPorte retornoTipoRacaPorte = gsonObj.fromJson(sRetornoOffline, RetornoTipoRacaPorte.class);

                        arrPortePet = gsonObj.fromJson(retornoTipoRacaPorte.sFiltroPortePet, new TypeToken<ArrayList<FiltroPortePet>>(){}.getType());
                        arrTipoPet = gsonObj.fromJson(retornoTipoRacaPorte.sFiltroTipoPet, new TypeToken<ArrayList<FiltroTipoPet>>(){}.getType());

                        preencheComboTipoAnimal();
                        preencheComboPorte();
                        preencheComboSexo();

                        if (bEditar)
                        {
                            new TaskObtemAnuncioAlteracao(this, this, lCdAnuncio).execute();
                        }

                        // Unlike the online path, this sets the urgency row even in edit mode; the
                        // announcement handler then sets it again from iFlUsaUrgencia once the
                        // fetch succeeds.
                        if (bUrgentePermitido)
                        {
                            lnlUrgente.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            lnlUrgente.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        // With no offline copy the combos stay unfilled and the task's message is
                        // shown.
                        DialogAlerta.show(this, retorno[0].toString(), getString(R.string.atencao), getString(R.string.ok));
                    }
                }
            }
            else if(taskClass == TaskObtemAnuncioAlteracao.class)
            {
                if(bSucesso)
                {
                    anuncioAlteracaoMobile = (AnuncioAlteracaoMobile)retorno[0];

                    /*ADICIONA AS FOTOS DO PET AO ANÚNCIO QUE ESTÁ SENDO MONTADO PARA ENVIO AO SERVIDOR*/
                    anuncioServidor.arrAnunciosFoto.addAll(anuncioAlteracaoMobile.arrFotosPet);

                    // In edit mode, whether urgency may be used comes from the loaded
                    // announcement, not from the EXTRA_URGENTE extra.
                    if (anuncioAlteracaoMobile.iFlUsaUrgencia == 1)
                    {
                        lnlUrgente.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        lnlUrgente.setVisibility(View.GONE);
                    }

                    preencheCampos();
                }
                else
                {
                    DialogAlerta.show(this, retorno[0].toString(), getString(R.string.atencao), getString(R.string.ok));
                }
            }
        }
        catch(Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());

            DialogAlerta.show(this, Apoio.getMsgErr(this.getClass(),e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int iPosicao, long l)
    {
        try
        {
            // The view can be null, so the cast is guarded; it assumes the adapter's selected view
            // is a TextView.
            if (view != null)
            {
                ((TextView) view).setTextColor(Color.WHITE);
            }

            if (adapterView == cboTipo)
            {
                // Spinners also report selections made by code; without this guard those calls
                // would replace the race adapter and lose the race selected in preencheCampos.
                if(bCliqueTela)
                {
                    // Type position p maps to arrTipoPet index p - 1; position 3 uses index 2 and
                    // the blank position 0 gives -1.
                    preencheComboRaca(iPosicao - 1);
                }
            }
        }
        catch(Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());

            DialogAlerta.show(this, Apoio.getMsgErr(this.getClass(),e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onUserInteraction()
    {
        // Any touch or key press sets the flag, and nothing clears it afterwards.
        super.onUserInteraction();
        bCliqueTela = true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean bMarcado)
    {
        try
        {
            if (bMarcado)
            {
                inputDescricaoUrgencia.setVisibility(View.VISIBLE);
            }
            else
            {
                inputDescricaoUrgencia.setVisibility(View.GONE);
                txtDescricaoUrgencia.setText("");
            }

            bUrgente = bMarcado;
        }
        catch(Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());

            DialogAlerta.show(this, Apoio.getMsgErr(this.getClass(),e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onBackPressed()
    {
        // In edit mode it deletes the folder that carregaDados created, then finishes with
        // RESULT_CANCELED so the calling screen sees a cancel.
        super.onBackPressed();

        try
        {
            if (bEditar)
            {
                Apoio.apagaPastaImagensCache(Apoio.getPathArmazenamentoAnuncios(this, sData));
            }

            Apoio.finalizaActivity(this, RESULT_CANCELED);
        }
        catch(Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());

            DialogAlerta.show(this, Apoio.getMsgErr(this.getClass(),e), getString(R.string.atencao), getString(R.string.ok));
        }
    }
}
