/*
 * Edits the signed-in user's basic registration data: name, CPF or CNPJ document, phones, CEP,
 * address, state and birth date. The Usuarios record arrives as the "EXTRA_USUARIO" intent extra
 * and fills the form. A complete CEP, whether typed or requested through the search area, starts
 * TaskBuscaCEP, whose result refills the address fields. The save button runs validaCampos and
 * then atualizaCadastro, which copies the form into the same Usuarios object and sends it with
 * TaskCadastrarUsuario. Both tasks report back through onReceiveData; a successful save closes the
 * screen with RESULT_OK, and going back closes it with RESULT_CANCELED.
 */
package br.com.jalnerio.telas;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.jalnerio.R;
import br.com.jalnerio.adapters.AdapterSpinner;
import br.com.jalnerio.base.OblevexActivity;
import br.com.jalnerio.base.OblevexClick;
import br.com.jalnerio.constant.Const;
import br.com.jalnerio.model.DadosCEP;
import br.com.jalnerio.model.Usuarios;
import br.com.jalnerio.model.UsuariosEquipamentos;
import br.com.jalnerio.tasks.TaskBuscaCEP;
import br.com.jalnerio.tasks.TaskCadastrarUsuario;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.ComboInfoImagem;

import com.mask.MaskedEditText;

import java.util.ArrayList;
import java.util.regex.Pattern;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

/**
 * Implements the click, spinner-selection, text-watcher and check-change listener interfaces, so
 * this one activity receives every widget event on the screen.
 */
public class FrmMinhaContaDadosBasicos extends OblevexActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, TextWatcher, CompoundButton.OnCheckedChangeListener {

    private Toolbar toolbar = null;

    private EditText
            txtNomeCompleto = null,
            txtLogradouro = null,
            txtNumero = null,
            txtComplemento = null,
            txtBairro = null,
            txtCidade = null;

    private Button
            cmdAlterar = null;

    private MaskedEditText
            txtCPF = null,
            txtCNPJ = null,
            maskedTelefone = null,
            maskedCelular = null,
            maskedCEP = null,
            maskedDataNascimento = null;

    private LinearLayout
            lnlCNPJ = null,
            lnlCPF = null,
            lnlBuscarCEP = null;

    private TextView
            lblCNPJ = null,
            lblCPF = null;

    private TextInputLayout
            inputCPF = null,
            inputCNPJ = null;

    private Spinner
            cboEstado = null;

    private CheckBox
            chkSemNumero = null;

    /**
     * Holds Const.SELECAO_CPF or Const.SELECAO_CNPJ, and only validaCampos reads it to choose
     * which document check runs. It starts as CNPJ until selecionaTipoDocumento sets it.
     */
    private int
            iTipoDocumentoSelecionado = Const.SELECAO_CNPJ;

    /**
     * Record read from the intent. selecionaTipoDocumento and atualizaCadastro write into this
     * same object, and atualizaCadastro then passes it to TaskCadastrarUsuario.
     */
    private Usuarios usuarios = null;

    /**
     * Single handler shared by the save button and the CEP search area; the two document-type
     * areas register this activity directly instead.
     */
    private OblevexClick oblevexClick = null;

    /**
     * True while carregaDados fills the form, so the loaded CEP sends no lookup; see onTextChanged.
     */
    private boolean
            bEntrada = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate, so it is already in place for any view lookups
        // the base class triggers there.
        setContentView(R.layout.frm_minha_conta_dados_basicos);

        super.onCreate(savedInstanceState);

    }

    @Override
    public void iniciaControles() throws Exception {

        toolbar = findViewById(R.id.toolbar);

        txtNomeCompleto = findViewById(R.id.txtNomeCompleto);
        txtCPF = findViewById(R.id.txtCPF);
        txtCNPJ = findViewById(R.id.txtCNPJ);
        maskedTelefone = findViewById(R.id.txtTelefone);
        maskedCelular = findViewById(R.id.txtCelular);
        maskedCEP = findViewById(R.id.txtCEP);

        txtLogradouro = findViewById(R.id.txtLogradouro);
        txtNumero = findViewById(R.id.txtNumero);
        txtComplemento = findViewById(R.id.txtComplemento);
        txtBairro = findViewById(R.id.txtBairro);
        txtCidade = findViewById(R.id.txtCidade);

        maskedDataNascimento = findViewById(R.id.txtDataNascimento);

        cboEstado = findViewById(R.id.cboEstado);

        cmdAlterar = findViewById(R.id.cmdAlterar);

        lnlCNPJ = findViewById(R.id.lnlCNPJ);
        lnlCPF = findViewById(R.id.lnlCPF);
        lnlBuscarCEP = findViewById(R.id.lnlBuscarCEP);

        lblCNPJ = findViewById(R.id.lblCNPJ);
        lblCPF = findViewById(R.id.lblCPF);

        inputCPF = findViewById(R.id.inputCPF);
        inputCNPJ = findViewById(R.id.inputCNPJ);

        chkSemNumero = findViewById(R.id.chkSemNumero);

        // Adds the toolbar back arrow and title; pressing it reaches onOptionsItemSelected with
        // android.R.id.home.
        Apoio.adicionaBotaoVoltarToolbar(this, toolbar, this, false, getString(R.string.actionbar_dados_basicos));

        oblevexClick = new OblevexClick(this);

        cmdAlterar.setOnClickListener(oblevexClick);
        lnlCNPJ.setOnClickListener(this);
        lnlCPF.setOnClickListener(this);
        lnlBuscarCEP.setOnClickListener(oblevexClick);

        cboEstado.setOnItemSelectedListener(this);

        // Only the CEP field gets this watcher, but onTextChanged still checks that a change
        // belongs to maskedCEP before acting.
        maskedCEP.addTextChangedListener(this);

        // onCheckedChanged enables or clears txtNumero according to the "no number" box.
        chkSemNumero.setOnCheckedChangeListener(this);

    }

    @Override
    public void carregaDados() throws Exception {

        // The state combo must be filled first, because preencheDadosUsuario selects the saved UF
        // by looking up its position in the adapter.
        preencheComboEstado();

        preencheDadosUsuario();

        // From here on, every complete CEP that reaches onTextChanged starts a server lookup.
        bEntrada = false;

    }

    @Override
    public void obtemParametros() throws Exception {

        // The result is null when the extra is absent. preencheDadosUsuario then leaves the form
        // empty, but selecionaTipoDocumento writes into this object and needs it set.
        usuarios = (Usuarios) getIntent().getSerializableExtra("EXTRA_USUARIO");

    }

    private void preencheDadosUsuario() throws Exception {

        // With no record, every field keeps its layout default and the document type stays at its
        // CNPJ default.
        if (usuarios != null) {

            txtNomeCompleto.setText(usuarios.sDsNome);

            // Any document type other than TIPO_DOC_CPF is shown as CNPJ. The hidden field is
            // emptied, so only the visible one holds a number.
            if (usuarios.iFlTipoDoc == Const.TIPO_DOC_CPF) {

                selecionaTipoDocumento(Const.SELECAO_CPF);

                txtCPF.setText(usuarios.sDsCpfCnpj);
                txtCNPJ.setText("");

            } else {

                selecionaTipoDocumento(Const.SELECAO_CNPJ);

                txtCNPJ.setText(usuarios.sDsCpfCnpj);
                txtCPF.setText("");

            }

            maskedTelefone.setText(usuarios.sDsTelefone);
            maskedCelular.setText(usuarios.sDsCelular);
            // If the listener is already attached and this CEP is complete, onTextChanged fires
            // here while bEntrada is still true, so no lookup is sent.
            maskedCEP.setText(usuarios.sDsCep);

            txtLogradouro.setText(usuarios.sDsLogradouro);
            txtNumero.setText(usuarios.sDsNumLogradouro);
            txtComplemento.setText(usuarios.sDsComplemento);
            txtBairro.setText(usuarios.sDsBairro);
            txtCidade.setText(usuarios.sDsCidade);

            cboEstado.setSelection(Apoio.retornaPosicaoComboImagem(cboEstado, usuarios.sDsUf));

            // Zero leaves the box unchecked and any other value checks it. If the listener is
            // attached, checking it also clears the number set just above.
            if (usuarios.iFlNumeroSN == 0) {
                chkSemNumero.setChecked(false);
            } else {
                chkSemNumero.setChecked(true);
            }

            // A date that formats as 01/01/0001 means no birth date was stored; atualizaCadastro
            // sends year 0001 when the field is empty.
            String sData = Apoio.formataAnoNascimento(usuarios.sDtNascimento);

            if (!sData.equals("01/01/0001")) {
                // Only the digits go into the masked field; for example, 25/12/1990 becomes
                // 25121990.
                sData = sData.replace("/", "");
                maskedDataNascimento.setText(sData);
            } else {
                maskedDataNascimento.setText("");
            }

        }

    }

    /**
     * Builds the UF list and binds it to cboEstado through AdapterSpinner, with the standard
     * dropdown item layout.
     */
    public void preencheComboEstado() throws Exception {

        ArrayList<ComboInfoImagem> arrayList = new ArrayList<>();

        // The blank first entry is position 0, meaning no state chosen; the 27 entries after it
        // carry two-letter codes such as SP, which atualizaCadastro stores as sCodigo.
        arrayList.add(new ComboInfoImagem("", "", ""));
        arrayList.add(new ComboInfoImagem("ACRE", "AC", ""));
        arrayList.add(new ComboInfoImagem("ALAGOAS", "AL", ""));
        arrayList.add(new ComboInfoImagem("AMAPÁ", "AP", ""));
        arrayList.add(new ComboInfoImagem("AMAZONAS", "AM", ""));
        arrayList.add(new ComboInfoImagem("BAHIA", "BA", ""));
        arrayList.add(new ComboInfoImagem("CEARÁ", "CE", ""));
        arrayList.add(new ComboInfoImagem("DISTRITO FEDERAL", "DF", ""));
        arrayList.add(new ComboInfoImagem("ESPÍRITO SANTO", "ES", ""));
        arrayList.add(new ComboInfoImagem("GOIÁS", "GO", ""));
        arrayList.add(new ComboInfoImagem("MARANHÃO", "MA", ""));
        arrayList.add(new ComboInfoImagem("MATO GROSSO", "MT", ""));
        arrayList.add(new ComboInfoImagem("MATO GROSSO DO SUL", "MS", ""));
        arrayList.add(new ComboInfoImagem("MINAS GERAIS", "MG", ""));
        arrayList.add(new ComboInfoImagem("PARÁ", "PA", ""));
        arrayList.add(new ComboInfoImagem("PARAÍBA", "PB", ""));
        arrayList.add(new ComboInfoImagem("PARANÁ", "PR", ""));
        arrayList.add(new ComboInfoImagem("PERNAMBUCO", "PE", ""));
        arrayList.add(new ComboInfoImagem("PIAUÍ", "PI", ""));
        arrayList.add(new ComboInfoImagem("RIO DE JANEIRO", "RJ", ""));
        arrayList.add(new ComboInfoImagem("RIO GRANDE DO NORTE", "RN", ""));
        arrayList.add(new ComboInfoImagem("RIO GRANDE DO SUL", "RS", ""));
        arrayList.add(new ComboInfoImagem("RONDÔNIA", "RO", ""));
        arrayList.add(new ComboInfoImagem("RORAIMA", "RR", ""));
        arrayList.add(new ComboInfoImagem("SANTA CATARINA", "SC", ""));
        arrayList.add(new ComboInfoImagem("SÃO PAULO", "SP", ""));
        arrayList.add(new ComboInfoImagem("SERGIPE", "SE", ""));
        arrayList.add(new ComboInfoImagem("TOCANTINS", "TO", ""));

        AdapterSpinner adapterSpinner = new AdapterSpinner(this, arrayList, false);
        adapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cboEstado.setAdapter(adapterSpinner);

    }

    /**
     * Records the chosen document type in two places. The field is read by validaCampos, and
     * usuarios.iFlTipoDoc decides which input atualizaCadastro reads. The method also restyles the
     * two selector areas and shows only the matching input layout.
     */
    private void selecionaTipoDocumento(int iFlTipoDoc) throws Exception {

        iTipoDocumentoSelecionado = iFlTipoDoc;

        // Any value other than SELECAO_CPF is handled as CNPJ.
        if (iFlTipoDoc == Const.SELECAO_CPF) {

            lnlCNPJ.setBackgroundResource(R.drawable.linear_layout_borda_branco);
            lblCNPJ.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            lnlCPF.setBackgroundResource(R.drawable.linear_layout_borda_vermelho);
            lblCPF.setTextColor(ContextCompat.getColor(this, R.color.corBranco));

            // The screen uses SELECAO_* constants while the model uses TIPO_DOC_*; this line and
            // its twin in the else branch translate between them.
            usuarios.iFlTipoDoc = Const.TIPO_DOC_CPF;

            inputCNPJ.setVisibility(View.GONE);
            inputCPF.setVisibility(View.VISIBLE);

        } else {

            lnlCNPJ.setBackgroundResource(R.drawable.linear_layout_borda_vermelho_borda_direita);
            lblCNPJ.setTextColor(ContextCompat.getColor(this, R.color.corBranco));
            lnlCPF.setBackgroundResource(R.drawable.linear_layout_borda_branco_borda_esquerda);
            lblCPF.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

            usuarios.iFlTipoDoc = Const.TIPO_DOC_CNPJ;

            inputCNPJ.setVisibility(View.VISIBLE);
            inputCPF.setVisibility(View.GONE);

        }

    }

    /**
     * Checks fields in a fixed order and stops at the first failure. On failure it focuses that
     * field, shows an alert and returns false; it returns true only when every check passes. The
     * complement field is never checked.
     */
    private boolean validaCampos() throws Exception {

        String
                sNomeCompleto,
                sEndereco,
                sNumero,
                sBairro,
                sCidade,
                sEstado,
                sDataNascimento;

        sNomeCompleto = txtNomeCompleto.getText().toString().trim();
        // Masks are stripped by hand before validation; for example, 123.456.789-09 becomes
        // 12345678909, and a CNPJ also loses its slash.
        String sCPF = txtCPF.getText().toString().trim().replace(".", "").replace("-", "");
        String sCNPJ = txtCNPJ.getText().toString().trim().replace(".", "").replace("/", "").replace("-", "");
        String sTelefone = maskedTelefone.getRawText().trim();
        String sCelular = maskedCelular.getRawText().trim();
        String sCEP = maskedCEP.getRawText().trim();
        sEndereco = txtLogradouro.getText().toString().trim();
        sNumero = txtNumero.getText().toString().trim();
        sBairro = txtBairro.getText().toString().trim();
        sCidade = txtCidade.getText().toString().trim();
        // The empty-state check below relies on the toString text of the selected ComboInfoImagem.
        sEstado = cboEstado.getSelectedItem().toString();

        sDataNascimento = maskedDataNascimento.getRawText();

        if (sNomeCompleto.length() == 0) {
            Apoio.requisitarFoco(txtNomeCompleto, this);
            DialogAlerta.show(this, getString(R.string.cadastro_msg_nome_branco), getString(R.string.atencao), getString(R.string.ok));
            return false;
        }

        // Accepts only ASCII letters, the accented letters listed and spaces. "João da Silva"
        // passes, while "Ana-Maria", "D'Ávila" or any name with digits is rejected.
        Pattern pattern = Pattern.compile("^[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyzçÇÃÁÂãáâàÉéíÍÓóêÊôÔÕõúÚù ]+$");

        if (!pattern.matcher(sNomeCompleto).matches()) { // se a string nao atender ao padrao estipulado
            Apoio.requisitarFoco(txtNomeCompleto, this);
            DialogAlerta.show(this, getString(R.string.campo_nome_valido), getString(R.string.atencao), getString(R.string.ok));
            return false;
        }

        // Only the document of the selected type is validated; a value left in the hidden field is
        // never checked.
        if (iTipoDocumentoSelecionado == Const.SELECAO_CPF) {

            if (sCPF.length() == 0) {
                Apoio.requisitarFoco(txtCPF, this);
                DialogAlerta.show(this, getString(R.string.cadastro_msg_cpf_branco), getString(R.string.atencao), getString(R.string.ok));
                return false;
            }

            if (!Apoio.verificaCPFValido(sCPF)) {
                Apoio.requisitarFoco(txtCPF, this);
                DialogAlerta.show(this, getString(R.string.cadastro_cpf_invalido), getString(R.string.atencao), getString(R.string.ok));
                return false;
            }

        } else if (iTipoDocumentoSelecionado == Const.SELECAO_CNPJ) {

            if (sCNPJ.length() == 0) {
                Apoio.requisitarFoco(txtCNPJ, this);
                DialogAlerta.show(this, getString(R.string.cadastro_msg_cnpj_branco), getString(R.string.atencao), getString(R.string.ok));
                return false;
            }

            if (!Apoio.verificaCNPJValido(sCNPJ)) {
                Apoio.requisitarFoco(txtCNPJ, this);
                DialogAlerta.show(this, getString(R.string.cadastro_cnpj_invalido), getString(R.string.atencao), getString(R.string.ok));
                return false;
            }

        }

        // The birth date is optional. When present, parseData receives the masked text with
        // separators and comparaDatas receives the raw digits.
        if (!sDataNascimento.equals("")) {

            if (!Apoio.parseData(maskedDataNascimento.getText().toString().trim())) {
                Apoio.requisitarFoco(maskedDataNascimento, this);
                DialogAlerta.show(this, getString(R.string.cadastro_msg_data_invalida), getString(R.string.atencao), getString(R.string.ok));
                return false;
            }

            if (!Apoio.comparaDatas(sDataNascimento)) {
                Apoio.requisitarFoco(maskedDataNascimento, this);
                DialogAlerta.show(this, getString(R.string.cadastro_msg_data_invalido), getString(R.string.atencao), getString(R.string.ok));
                return false;
            }

        }

        // The phone is optional, but a value with fewer than 10 raw digits is rejected.
        if (!sTelefone.equals("")) {

            if (sTelefone.length() < 10) {
                Apoio.requisitarFoco(maskedTelefone, this);
                DialogAlerta.show(this, getString(R.string.cadastro_msg_telefone_invalido), getString(R.string.atencao), getString(R.string.ok));
                return false;
            }

        }

        // The mobile number is required and needs at least 11 raw digits.
        if (sCelular.length() == 0) {
            Apoio.requisitarFoco(maskedCelular, this);
            DialogAlerta.show(this, getString(R.string.cadastro_msg_celular_branco), getString(R.string.atencao), getString(R.string.ok));
            return false;
        }

        if (sCelular.length() < 11) {
            Apoio.requisitarFoco(maskedCelular, this);
            DialogAlerta.show(this, getString(R.string.cadastro_msg_celular_invalido), getString(R.string.atencao), getString(R.string.ok));
            return false;
        }

        // The CEP is required, and fewer than 8 raw digits is rejected.
        if (sCEP.length() == 0) {
            Apoio.requisitarFoco(maskedCEP, this);
            DialogAlerta.show(this, getString(R.string.cadastro_msg_cep_branco), getString(R.string.atencao), getString(R.string.ok));
            return false;
        }

        if (sCEP.length() < 8) {
            Apoio.requisitarFoco(maskedCEP, this);
            DialogAlerta.show(this, getString(R.string.cadastro_msg_cep_invalido), getString(R.string.atencao), getString(R.string.ok));
            return false;
        }

        if (sEndereco.length() == 0) {
            Apoio.requisitarFoco(txtLogradouro, this);
            DialogAlerta.show(this, getString(R.string.cadastro_msg_endereco_branco), getString(R.string.atencao), getString(R.string.ok));
            return false;
        }

        // The number may be empty only when the "no number" box is checked; onCheckedChanged has
        // already cleared it in that case.
        if (!chkSemNumero.isChecked() && sNumero.length() == 0) {
            Apoio.requisitarFoco(txtNumero, this);
            DialogAlerta.show(this, getString(R.string.cadastro_msg_numero_branco), getString(R.string.atencao), getString(R.string.ok));
            return false;
        }

        if (sBairro.length() == 0) {
            Apoio.requisitarFoco(txtBairro, this);
            DialogAlerta.show(this, getString(R.string.cadastro_msg_bairro_branco), getString(R.string.atencao), getString(R.string.ok));
            return false;
        }

        if (sCidade.length() == 0) {
            Apoio.requisitarFoco(txtCidade, this);
            DialogAlerta.show(this, getString(R.string.cadastro_msg_cidade_branco), getString(R.string.atencao), getString(R.string.ok));
            return false;
        }

        if (sEstado.length() == 0) {
            Apoio.requisitarFoco(cboEstado, this);
            DialogAlerta.show(this, getString(R.string.cadastro_msg_selecionar_um_estado), getString(R.string.atencao), getString(R.string.ok));
            return false;
        }

        return true;

    }

    /**
     * Copies the validated form into usuarios and starts TaskCadastrarUsuario along with the
     * device data from Apoio.obtemAparelhoUsuario. It must run after validaCampos, because it
     * reads the selected state item and the date without checking them.
     */
    private void atualizaCadastro() throws Exception {

        // This follows usuarios.iFlTipoDoc, which selecionaTipoDocumento keeps equal to the
        // on-screen choice.
        if (usuarios.iFlTipoDoc == Const.TIPO_DOC_CPF) {
            usuarios.sDsCpfCnpj = txtCPF.getRawText().trim();
        } else {
            usuarios.sDsCpfCnpj = txtCNPJ.getRawText().trim();
        }

        usuarios.sDsNome = txtNomeCompleto.getText().toString().trim();
        // The phone numbers are stored with their mask characters from getText, while the document
        // and CEP are stored as raw text.
        usuarios.sDsTelefone = maskedTelefone.getText().toString().trim();
        usuarios.sDsCelular = maskedCelular.getText().toString().trim();
        usuarios.sDsCep = maskedCEP.getRawText().trim();

        usuarios.sDsLogradouro = txtLogradouro.getText().toString().trim();
        usuarios.sDsNumLogradouro = txtNumero.getText().toString().trim();
        usuarios.sDsBairro = txtBairro.getText().toString().trim();
        usuarios.sDsCidade = txtCidade.getText().toString().trim();

        ComboInfoImagem comboInfoImagem = (ComboInfoImagem) cboEstado.getSelectedItem();

        usuarios.sDsUf = comboInfoImagem.sCodigo;
        usuarios.sDsComplemento = txtComplemento.getText().toString().trim();
        // The photo field is always sent empty from this screen.
        usuarios.sDsFotoUsuario = "";

        // Stores 1 when the "no number" box is checked and 0 otherwise, the same encoding
        // preencheDadosUsuario reads back.
        usuarios.iFlNumeroSN = (short) (chkSemNumero.isChecked() ? 1 : 0);

        // An empty date is sent as "0001-01-01 00:00:00", the value that preencheDadosUsuario
        // later shows as an empty field.
        if (!maskedDataNascimento.getRawText().trim().equals("")) {
            usuarios.sDtNascimento = Apoio.formataDataHoraEnviar(maskedDataNascimento.getRawText().trim());
        } else {
            usuarios.sDtNascimento = "0001-01-01 00:00:00";
        }

        UsuariosEquipamentos usuariosEquipamentos = Apoio.obtemAparelhoUsuario(this);

        // The outcome arrives in onReceiveData under TaskCadastrarUsuario.class.
        new TaskCadastrarUsuario(this, this, usuarios, usuariosEquipamentos).execute();

    }

    private void obtemDadosCEPServidor() throws Exception {

        String sCepConvertido = maskedCEP.getRawText().trim();

        // Anything other than exactly 8 raw digits returns silently, so tapping search with a
        // partial CEP does nothing.
        if (sCepConvertido.length() != 8) {
            return;
        }

        new TaskBuscaCEP(this, this, sCepConvertido).execute();

    }

    /**
     * Fills the street, district, city and state from a lookup result, leaving the number and
     * complement as they are.
     */
    private void atualizaDadosEnderecoTela(DadosCEP dadosCEP) throws Exception {

        String local = "";

        // The street name is cut before the first hyphen, or failing that before the first
        // parenthesis. "Rua das Flores - até 500" becomes "Rua das Flores" and "Avenida Brasil
        // (Centro)" becomes "Avenida Brasil". When both occur, the hyphen wins.
        if (dadosCEP.sEndereco.contains("-")) {

            local = dadosCEP.sEndereco.substring(0, dadosCEP.sEndereco.indexOf("-")).trim();

        } else if (dadosCEP.sEndereco.contains("(")) {

            local = dadosCEP.sEndereco.substring(0, dadosCEP.sEndereco.indexOf("(")).trim();

        } else {
            local = dadosCEP.sEndereco;
        }

        txtLogradouro.setText(local);

        txtBairro.setText(dadosCEP.sBairro);

        txtCidade.setText(dadosCEP.sCidade);
        // The UF is uppercased before the lookup, so "sp" still selects the SP entry.
        cboEstado.setSelection(Apoio.retornaPosicaoComboImagem(cboEstado, dadosCEP.sUf.toUpperCase()));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // super is called first; the method then returns true whatever the item, so every menu
        // event counts as handled.
        super.onOptionsItemSelected(item);

        try {

            // The toolbar home arrow behaves exactly like the back button.
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            }

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }

        return true;

    }

    /**
     * Dispatches by view identity against the stored fields. The save button reaches
     * atualizaCadastro only after validaCampos passes. Any exception is written to the log file
     * and shown in an alert.
     */
    @Override
    public void onClick(View v) {

        try {

            if (v == cmdAlterar) {
                if (validaCampos()) {
                    atualizaCadastro();
                }
            } else if (v == lnlCNPJ) {
                selecionaTipoDocumento(Const.SELECAO_CNPJ);
            } else if (v == lnlCPF) {
                selecionaTipoDocumento(Const.SELECAO_CPF);
            } else if (v == lnlBuscarCEP) {
                obtemDadosCEPServidor();
            }

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }

    }

    /**
     * Receives the results of both tasks. A successful save finishes the activity with RESULT_OK.
     * A failed save shows objects[0] as the message. A successful CEP lookup passes the DadosCEP
     * in objects[0] to atualizaDadosEnderecoTela.
     */
    @Override
    public void onReceiveData(Class taskClass, int iRequestId, boolean bSucess, Object... objects) {

        try {

            if (taskClass == TaskCadastrarUsuario.class) {
                if (bSucess) {

                    Apoio.finalizaActivity(this, Activity.RESULT_OK);

                } else {

                    DialogAlerta.show(this, objects[0].toString(), getString(R.string.atencao), getString(R.string.ok));

                }
            } else if (taskClass == TaskBuscaCEP.class) {
                // A failed CEP lookup leaves the address fields unchanged and shows nothing.
                if (bSucess) {
                    DadosCEP dadosCEP = (DadosCEP) objects[0];
                    atualizaDadosEnderecoTela(dadosCEP);
                }
            }

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        try {

            // Child 0 is the view showing the current selection; it is recolored white on every
            // selection.
            TextView textView = (TextView) parent.getChildAt(0);
            textView.setTextColor(Color.WHITE);

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //Chamado antes do texto ter sido inserido.
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //Chamado enquanto o texto esta sendo substituido.
        //Busca o endereco quando o CEP estiver completo, exceto no preenchimento inicial.

        try {

            // Compares the hash codes of the CEP field's current text and the changed text, to act
            // only when the change belongs to that field.
            if (maskedCEP.getText().hashCode() == s.hashCode()) {
                // Nine characters is a complete CEP with its mask, such as 12345-678; the raw 8
                // digits are what obtemDadosCEPServidor then requires.
                if (s.length() == 9) {

                    // The complete CEP set by preencheDadosUsuario queries nothing; every complete
                    // CEP the user types, the first one included, queries the server.
                    if (!bEntrada) {
                        obtemDadosCEPServidor();
                    }

                    // After the first complete CEP, the flag is cleared even before carregaDados
                    // clears it.
                    bEntrada = false;

                }
            }

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
        //Chamado apos o texto ter sido alterado.
    }

    /**
     * super runs first, then Apoio.finalizaActivity reports RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();

        Apoio.finalizaActivity(this, Activity.RESULT_CANCELED);

    }

    /**
     * Checking the box disables the number field and empties it, so validaCampos skips the number
     * and atualizaCadastro saves it empty; unchecking re-enables the field without restoring the
     * old number.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (buttonView == chkSemNumero) {
            if (!isChecked) {
                txtNumero.setEnabled(true);
            } else {
                txtNumero.setEnabled(false);
                txtNumero.setText("");
            }
        }

    }

}
