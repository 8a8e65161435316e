/*
 * Shows a grid of partners loaded by TaskParceiros and a contact form for a company that wants to
 * advertise. carregaDados clears the form and starts the partner fetch, and both task results
 * return through onReceiveData keyed by the task class. The send button, reached through
 * OblevexClick, runs realizaEnvioDadosAnuncioEmpresa. That method checks the fields in a fixed
 * order, stops at the first failure with focus and an alert, and otherwise sends
 * TaskEnviarAnuncioEmpresa. A successful send clears the form.
 */
package br.com.jalnerio.telas;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.jalnerio.R;
import br.com.jalnerio.adapters.AdapterParceiros;
import br.com.jalnerio.base.OblevexActivity;
import br.com.jalnerio.base.OblevexClick;
import br.com.jalnerio.model.AnuncioEmpresa;
import br.com.jalnerio.model.Parceiros;
import br.com.jalnerio.tasks.TaskEnviarAnuncioEmpresa;
import br.com.jalnerio.tasks.TaskParceiros;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.LnlTentarNovamente;

import com.mask.MaskedEditText;

import java.util.ArrayList;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

/**
 * Registered as the send button's click handler and as a text watcher on the phone field.
 */
public class FrmParcerias extends OblevexActivity implements View.OnClickListener, TextWatcher {
    private Toolbar toolbar = null;
    private Button cmdEnviar = null;
    private EditText txtNome = null;
    private EditText txtEmail = null;
    private MaskedEditText maskedTelefone = null;
    private EditText txtObservacoes = null;
    private RecyclerView rcvParceiros = null;

    private OblevexClick oblevexClick = null;

    private AdapterParceiros adapterParceiros = null;
    private ArrayList<Parceiros> arrParceiros = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place whenever the base
        // class looks up views.
        setContentView(R.layout.frm_parcerias);

        super.onCreate(savedInstanceState);
    }

    //Métodos privados
    private void preencheListaParceiros()throws Exception{
        // When Apoio.verificaOrientacaoTela returns true the grid has four columns; otherwise it
        // has two.
        if(Apoio.verificaOrientacaoTela(this)) {
            GridLayoutManager gln = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
            rcvParceiros.setLayoutManager(gln);
        } else {
            GridLayoutManager glm = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
            rcvParceiros.setLayoutManager(glm);
        }

        // With nested scrolling off, the grid does not pass its scrolling to a nested-scrolling
        // parent.
        rcvParceiros.setNestedScrollingEnabled(false);

        adapterParceiros = new AdapterParceiros(this, this, arrParceiros);
        rcvParceiros.setAdapter(adapterParceiros);
        adapterParceiros.notifyDataSetChanged();
    }

    /**
     * Called on every load and after a successful send.
     */
    private void limpaCampos()throws Exception{
        txtNome.setText("");
        txtEmail.setText("");
        maskedTelefone.setText("");
        txtObservacoes.setText("");
    }

    /**
     * Checks name, email, phone and notes in that order and returns at the first failure, after
     * moving focus to that field and showing its message. Text fields are trimmed and uppercased
     * before checking, so a field of only spaces counts as empty.
     */
    private void realizaEnvioDadosAnuncioEmpresa()throws Exception{
        String sNome = txtNome.getText().toString().trim().toUpperCase();
        String sEmail;
        String sTelefone;
        String sObservacoes;

        if(sNome.isEmpty()){
            Apoio.requisitarFoco(txtNome, this);
            DialogAlerta.show(this, getString(R.string.msg_anuncio_empresas_nome_em_branco), getString(R.string.atencao), getString(R.string.ok));
            return;
        }

        sEmail = txtEmail.getText().toString().trim().toUpperCase();

        if(sEmail.isEmpty()){
            Apoio.requisitarFoco(txtEmail, this);
            DialogAlerta.show(this, getString(R.string.msg_anuncio_empresas_email_em_branco), getString(R.string.atencao), getString(R.string.ok));
            return;
        }

        if(!sEmail.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")){
            Apoio.requisitarFoco(txtEmail, this);
            DialogAlerta.show(this, getString(R.string.msg_anuncio_empresas_email_invalido), getString(R.string.atencao), getString(R.string.ok));
            return;
        }

        // The phone value comes from getRawText and, unlike the other fields, is neither trimmed
        // nor uppercased.
        sTelefone = maskedTelefone.getRawText();

        if(sTelefone.isEmpty()){
            Apoio.requisitarFoco(maskedTelefone, this);
            DialogAlerta.show(this, getString(R.string.msg_anuncio_empresas_telefone_em_branco), getString(R.string.atencao), getString(R.string.ok));
            return;
        }

        sObservacoes = txtObservacoes.getText().toString().trim().toUpperCase();

        if(sObservacoes.isEmpty()){
            Apoio.requisitarFoco(txtObservacoes, this);
            DialogAlerta.show(this, getString(R.string.msg_anuncio_empresas_observacoes_em_branco), getString(R.string.atencao), getString(R.string.ok));
            return;
        }

        AnuncioEmpresa objAnuncio = new AnuncioEmpresa();
        objAnuncio.sNomeContato = sNome;
        objAnuncio.sEmailContato = sEmail;
        objAnuncio.sTelefoneContato = sTelefone;
        objAnuncio.sObservacoes = sObservacoes;

        // The send result comes back through onReceiveData as a TaskEnviarAnuncioEmpresa event.
        TaskEnviarAnuncioEmpresa taskAnuncioEmpresa = new TaskEnviarAnuncioEmpresa(this, this, objAnuncio);
        taskAnuncioEmpresa.execute();
    }

    //Métodos sobrecarregados
    @Override
    public void iniciaControles() throws Exception {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        cmdEnviar = (Button) findViewById(R.id.cmdEnviar);
        txtNome = (EditText) findViewById(R.id.txtNome);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        maskedTelefone = (MaskedEditText) findViewById(R.id.txtTelefone);
        txtObservacoes = (EditText) findViewById(R.id.txtObservacoes);
        rcvParceiros = (RecyclerView) findViewById(R.id.rcvParceiros);

        Apoio.adicionaBotaoVoltarToolbar(this, toolbar, this, false, getString(R.string.actionbar_parcerias));

        // The send button's clicks go through OblevexClick, which is built with this activity, and
        // reach onClick below.
        oblevexClick = new OblevexClick(this);
        cmdEnviar.setOnClickListener(oblevexClick);

        maskedTelefone.addTextChangedListener(this);
    }

    @Override
    public void carregaDados() throws Exception {
        // The form is cleared before the partners are fetched, so each load starts with blank
        // fields.
        limpaCampos();

        TaskParceiros taskParceiros = new TaskParceiros(this, this);
        taskParceiros.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    break;
            }
        }catch (Exception erro){
            LogTrace.escreve(Oblevex.localErro(getClass(), erro), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), erro), getString(R.string.atencao), getString(R.string.ok));
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        try {
            // Only the send button is handled; any other view is ignored.
            if(view == cmdEnviar)
                realizaEnvioDadosAnuncioEmpresa();
        }catch (Exception erro){
            LogTrace.escreve(Oblevex.localErro(getClass(), erro), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), erro), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onReceiveData(Class classe, int viewId, boolean bSucesso, Object... objObjetos) {
        try {
            if(classe == TaskEnviarAnuncioEmpresa.class){
                if(bSucesso){
                    DialogAlerta.show(this, getString(R.string.msg_anuncio_empresas_sucesso), getString(R.string.atencao), getString(R.string.ok));
                    // The form is cleared only after a successful send; on failure the typed
                    // values stay for another try.
                    limpaCampos();
                }else{
                    DialogAlerta.show(this, objObjetos[0].toString(), getString(R.string.atencao), getString(R.string.ok));
                }
            }else if(classe == TaskParceiros.class){
                if(bSucesso){
                    // The first extra is taken as the partner list and handed to a new adapter.
                    arrParceiros = (ArrayList) objObjetos[0];

                    preencheListaParceiros();
                }else{
                    DialogAlerta.show(this, objObjetos[0].toString(), getString(R.string.atencao), getString(R.string.ok));
                }
            }else if(classe == LnlTentarNovamente.class){
                Class classeErro = (Class) objObjetos[0];

                // A retry event reloads the form and partners only when it was raised for this
                // screen's class.
                if(classeErro == FrmParcerias.class){
                    carregaDados();
                }
            }
        }catch (Exception erro){
            LogTrace.escreve(Oblevex.localErro(getClass(), erro), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), erro), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after the default back handling and closes the screen with RESULT_CANCELED.
        Apoio.finalizaActivity(this, RESULT_CANCELED);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
