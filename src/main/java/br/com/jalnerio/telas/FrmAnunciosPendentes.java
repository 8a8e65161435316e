/*
 * Lists ads saved in the local image cache that have not yet reached the server, and lets the user
 * send or delete each one. carregaDados reads every cache subfolder holding anuncio.dat, builds
 * two parallel lists (display rows and full payloads with media), binds the billing service and
 * asks for the bonus balance. Sending is a callback chain through onReceiveData: get a photo
 * sequence code, upload each media item one at a time, register the ad, then mark it paid
 * directly, from the bonus, or via an in-app purchase finished in onActivityResult. iPosicao, set
 * when a row is tapped, picks the ad every later step works on.
 */
package br.com.jalnerio.telas;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import br.com.jalnerio.R;
import br.com.jalnerio.adapters.AdapterAnunciosPendentes;
import br.com.jalnerio.base.OblevexActivity;
import br.com.jalnerio.model.AnuncioPendente;
import br.com.jalnerio.model.EnvioAnuncioPendenteServidor;
import br.com.jalnerio.model.EnvioAnuncioServidor;
import br.com.jalnerio.model.ObjetoEnvio;
import br.com.jalnerio.model.TipoImagem;
import br.com.jalnerio.tasks.TaskAlteraAnuncioPago;
import br.com.jalnerio.tasks.TaskCadastraAnuncio;
import br.com.jalnerio.tasks.TaskCadastraCacheFotos;
import br.com.jalnerio.tasks.TaskObtemBonificacao;
import br.com.jalnerio.tasks.TaskObtemSequenciaFotos;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.GerenciadorCompras;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONObject;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

/**
 * Acts as the click listener for its own retry and delete dialogs, and receives every task and
 * adapter callback in onReceiveData.
 */
public class FrmAnunciosPendentes extends OblevexActivity implements DialogInterface.OnClickListener {
    private Toolbar toolbar = null;
    private RecyclerView rcvAnunciosPendentes = null;
    private AdapterAnunciosPendentes adapterAnunciosPendentes = null;
    /**
     * Parallel to arrAnunciosPendetes: the same index refers to the same ad in both lists, so they
     * are always added to and removed from together.
     */
    private ArrayList<EnvioAnuncioPendenteServidor> arrAnuncioPendenteServidor = null;
    private ArrayList<AnuncioPendente> arrAnunciosPendetes = null;
    private LinearLayout lnlSemAnuncios = null;
    /**
     * Stays -1 until a row's send or delete button is tapped; every send step and removePasta
     * index both lists with it.
     */
    private int iPosicao = -1;
    /**
     * Filled from TaskObtemSequenciaFotos and then passed to every media upload and to the ad
     * registration that follows them.
     */
    private String sCdSequenciaFoto = null;
    private EnvioAnuncioServidor envioAnuncioServidor = null;
    /**
     * Rebuilt for every folder, so each EnvioAnuncioPendenteServidor receives its own media list.
     */
    private ArrayList<TipoImagem> arrImagens = null;
    private AlertDialog dlgTentarNovamente = null;
    private AlertDialog dlgErroConfirmarStatus = null;
    private AlertDialog dlgErro = null;
    private AlertDialog dlgExcluir = null;
    /**
     * Index of the next media item to upload; reset to 0 whenever a send starts, so a retry always
     * begins from the first item.
     */
    private int iContFotosVideosEnviados = 0;
    /**
     * Progress dialog, replaced after every upload so its counter text changes.
     */
    private AlertDialog alertDialog = null;
    private GerenciadorCompras gerenciadorCompras;
    /**
     * Server code of the ad just registered, used by TaskAlteraAnuncioPago both here and after a
     * purchase in onActivityResult.
     */
    private long lCdAnuncio = 0;
    /**
     * Stays 0 until TaskObtemBonificacao answers, and is set to 0 again if it fails, so until then
     * a priced ad always falls to the purchase path.
     */
    private float fVlBonificacao = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_anuncios_pendentes);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        rcvAnunciosPendentes = (RecyclerView)findViewById(R.id.rcvAnunciosPendentes);
        lnlSemAnuncios = (LinearLayout)findViewById(R.id.lnlSemAnuncios);
        Apoio.adicionaBotaoVoltarToolbar(this, toolbar, this, false, getString(R.string.actionbar_anuncios_pendentes));
    }

    @Override
    public void carregaDados() throws Exception {
        // The list is built first; the billing bind and the bonus request run after it, and the
        // bonus value arrives later through onReceiveData.
        carregaAnuncioLista();
        constroiServicoPagamento();
        new TaskObtemBonificacao(this, this).execute();
    }

    private void preencheAnunciosPendentes() throws Exception {
        LinearLayoutManager llmVerticalLinearManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rcvAnunciosPendentes.setLayoutManager(llmVerticalLinearManager);
        // The adapter gets arrAnunciosPendetes itself; removePasta edits that list and then calls
        // notifyDataSetChanged on this adapter.
        adapterAnunciosPendentes = new AdapterAnunciosPendentes(this, this, arrAnunciosPendetes);
        rcvAnunciosPendentes.setAdapter(adapterAnunciosPendentes);
        adapterAnunciosPendentes.notifyDataSetChanged();
    }

    private void carregaAnuncioLista() throws Exception {
        File fMainFolder = new File(Apoio.getPathCacheImagens(this));
        // Each subfolder name in the image cache is one candidate pending ad.
        String sPaths[] = fMainFolder.list();
        File fArquivos;
        File fArquivoAnuncio;
        arrAnunciosPendetes = new ArrayList<>();
        arrAnuncioPendenteServidor = new ArrayList<>();
        Gson gson;
        String sNomePasta = "";
        String sPathFotoPerfil = "";
        int iTamArrayPaths;
        for (int i = 0; i < sPaths.length; i++) {
            // Only folders that contain anuncio.dat become list entries; others are skipped.
            fArquivoAnuncio = new File(Apoio.getPathCacheImagens(this) + "/" + sPaths[i]+"/anuncio.dat");
            sNomePasta = sPaths[i];
            arrImagens = new ArrayList<>();
            sPathFotoPerfil = "";
            if (fArquivoAnuncio.exists()) {
                fMainFolder = new File(Apoio.getPathCacheImagens(this) + "/" + sPaths[i]);
                String dados = "";
                String sArquivos[] = fMainFolder.list();
                // Media go up by their numbers (N.png, N.mp4), so they are taken in that order
                Arrays.sort(sArquivos, Comparator.comparingInt(String::length).thenComparing(Comparator.<String>naturalOrder()));
                iTamArrayPaths = sArquivos.length;
                for (int j = 0; j < iTamArrayPaths; j++) {
                    fArquivos = new File(Apoio.getPathCacheImagens(this) + "/" + sNomePasta + "/" + sArquivos[j]);
                    // The extension is everything from the first dot, so anuncio.dat yields .dat
                    // and matches neither media branch.
                    String sExtensaoArquivo = fArquivos.getName().substring(fArquivos.getName().indexOf("."));
                    if (sExtensaoArquivo.equals(".png")) {
                        // Photos are kept as decoded bitmaps with iFlVideo 0, while videos below
                        // keep only a file Uri with iFlVideo 1.
                        Bitmap bitmap = BitmapFactory.decodeFile(fArquivos.getPath());
                        TipoImagem tipoImagem = new TipoImagem();
                        tipoImagem.bitmapFotoVideo = bitmap;
                        tipoImagem.iFlVideo = 0;
                        tipoImagem.uriVideo = null;
                        arrImagens.add(tipoImagem);
                    } else if (sExtensaoArquivo.equals(".mp4")) {
                        Uri uriVideo = Uri.fromFile(fArquivos);
                        TipoImagem tipoImagem = new TipoImagem();
                        tipoImagem.iFlVideo = 1;
                        tipoImagem.uriVideo = uriVideo;
                        tipoImagem.bitmapFotoVideo = null;
                        arrImagens.add(tipoImagem);
                    }
                    // Because files are sorted, 1.png is seen after 0.png and wins when both
                    // exist; 0.png is used only when 1.png is absent, and with neither the path
                    // stays empty.
                    if (fArquivos.getName().equals("0.png")) {
                        sPathFotoPerfil = fArquivos.getPath();
                    } else if (fArquivos.getName().equals("1.png")) {
                        sPathFotoPerfil = fArquivos.getPath();
                    }
                }
                gson = Apoio.criaGsonPadrao();
                dados = Apoio.leArquivo(fArquivoAnuncio);
                // anuncio.dat holds an ObjetoEnvio whose sObjeto is itself JSON, so the ad payload
                // is parsed in a second step.
                ObjetoEnvio objetoEnvio = gson.fromJson(dados, ObjetoEnvio.class);
                envioAnuncioServidor = gson.fromJson(objetoEnvio.sObjeto, EnvioAnuncioServidor.class);
                // Both lists are appended in the same pass so their indices stay aligned.
                arrAnuncioPendenteServidor.add(new EnvioAnuncioPendenteServidor(envioAnuncioServidor, sNomePasta, arrImagens));
                arrAnunciosPendetes.add(new AnuncioPendente(envioAnuncioServidor.anuncios.sDsNomePet, sPathFotoPerfil));
            }
        }
        preencheAnunciosPendentes();
    }

    private void enviaParaServidor() throws Exception {
        iContFotosVideosEnviados = 0;
        // The counter shows the item about to be sent, so an ad with 3 items starts at 1/3.
        alertDialog = Apoio.criarProgressBar(this, getString(R.string.msg_aguardecadastrando_imagens)+"\n"+(iContFotosVideosEnviados + 1)+"/"+arrAnuncioPendenteServidor.get(iPosicao).arrImagens.size());
        alertDialog.show();
        new TaskObtemSequenciaFotos(this, this, false).execute();
    }

    private void constroiServicoPagamento() throws Exception {
        gerenciadorCompras = new GerenciadorCompras(this);
        // gerenciadorCompras is the connection for this bind and must be unbound through
        // anulaServicoPagamento.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, gerenciadorCompras, Context.BIND_AUTO_CREATE);
    }

    private void realizaComunicacaoEnvioFotos() throws Exception {
        // Uploads only the item at iContFotosVideosEnviados, together with its index and the ad's
        // folder path; the next call comes from the TaskCadastraCacheFotos callback.
        new TaskCadastraCacheFotos(this, this, sCdSequenciaFoto, iContFotosVideosEnviados, arrAnuncioPendenteServidor.get(iPosicao).arrImagens.get(iContFotosVideosEnviados), Apoio.getPathArmazenamentoAnuncios(this, arrAnuncioPendenteServidor.get(iPosicao).sNomePasta)).execute();
    }

    private void enviaDadosAnuncioSequenciaFoto() throws Exception {
        // The upload progress dialog is closed before the ad data is sent.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        // Sends the ad with the same sequence code used for its uploaded media.
        new TaskCadastraAnuncio(this, this, arrAnuncioPendenteServidor.get(iPosicao).anuncioPendente, sCdSequenciaFoto, false).execute();
    }

    private void verificaUsuarioGanhouAnuncio(int iQtDestaques) throws Exception {
        // Only exact counts of 11, 51 and 101 show the reward dialog (with 1, 2 and 3); any other
        // value, such as 50, gets the plain success message.
        if (iQtDestaques == 11) {
            Apoio.mostraDialogoAnuncioGanho(this, 1);
        } else if (iQtDestaques == 51) {
            Apoio.mostraDialogoAnuncioGanho(this, 2);
        } else if (iQtDestaques == 101) {
            Apoio.mostraDialogoAnuncioGanho(this, 3);
        } else {
            DialogAlerta.show(this, getString(R.string.msg_anuncio_cadastrado), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    private void removePasta(boolean bFlApagaImagensCache) throws Exception {
        // Clears the saved server ad preference and flags two other screens to reload their data.
        Apoio.removeDadosPreferencias(this, "prefs_anuncios_servidor");
        if (bFlApagaImagensCache) {
            Apoio.apagaPastaImagensCache(Apoio.getPathArmazenamentoAnuncios(this, arrAnuncioPendenteServidor.get(iPosicao).sNomePasta));
        }
        Apoio.gravaPrefsValorBoolean(this, "PREFS_ATUALIZA_DOE_SEU_PET", true);
        Apoio.gravaPrefsValorBoolean(this, "PREFS_ATUALIZA_ADOCOES", true);
        // Removes the same index from both lists to keep them aligned, then refreshes the adapter;
        // an empty list swaps in the no-ads view.
        arrAnunciosPendetes.remove(iPosicao);
        arrAnuncioPendenteServidor.remove(iPosicao);
        adapterAnunciosPendentes.notifyDataSetChanged();
        if (arrAnunciosPendetes.size() == 0) {
            rcvAnunciosPendentes.setVisibility(View.GONE);
            lnlSemAnuncios.setVisibility(View.VISIBLE);
        }
    }

    private void anulaServicoPagamento() throws Exception {
        // Setting the field to null makes a second call, such as onDestroy after onBackPressed, do
        // nothing.
        if (gerenciadorCompras != null) {
            unbindService(gerenciadorCompras);
            gerenciadorCompras.anulaServico();
            gerenciadorCompras = null;
        }
    }

    /**
     * Returns false when the ad's media break its video rule: with iFlAnuncioPermiteVideo 0 any
     * video fails, with 1 more than one video fails, and other values skip that check. It also
     * fails with no media or with a video as the only item; for example, permits 1 with photo,
     * video, video gives a count of 2 and fails.
     */
    private boolean verificaVideo() throws Exception {
        if (arrAnuncioPendenteServidor.get(iPosicao).anuncioPendente.iFlAnuncioPermiteVideo == 0) {
            for (int i = 0; i < arrAnuncioPendenteServidor.get(iPosicao).arrImagens.size(); i++) {
                if (arrAnuncioPendenteServidor.get(iPosicao).arrImagens.get(i).iFlVideo == 1) {
                    return false;
                }
            }
        } else if (arrAnuncioPendenteServidor.get(iPosicao).anuncioPendente.iFlAnuncioPermiteVideo == 1) {
            int iFlVideo = 0;
            for (int i = 0; i < arrAnuncioPendenteServidor.get(iPosicao).arrImagens.size(); i++) {
                if (arrAnuncioPendenteServidor.get(iPosicao).arrImagens.get(i).iFlVideo == 1) {
                    iFlVideo += 1;
                }
            }
            if (iFlVideo > 1) {
                return false;
            }
        }
        if (arrAnuncioPendenteServidor.get(iPosicao).arrImagens.size() < 1) {
            return false;
        } else {
            if (arrAnuncioPendenteServidor.get(iPosicao).arrImagens.size() == 1) {
                if (arrAnuncioPendenteServidor.get(iPosicao).arrImagens.get(0).iFlVideo == 1) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onReceiveData(Class classe, int iCode, boolean bFlSucesso, Object... dados) throws Exception {
        if (classe == AdapterAnunciosPendentes.class){
            // The adapter sends the tapped row position first, and it becomes the current ad for
            // the whole flow.
            iPosicao = (int)dados[0];
            if (iCode == R.id.lnlEnviarAnuncio){
                // Only photos count toward iVlQtdeFotos; videos are checked separately in
                // verificaVideo. A limit of 5 with 6 photos is rejected.
                int iQtdeFoto = 0;
                for (int i = 0; i < arrAnuncioPendenteServidor.get(iPosicao).arrImagens.size(); i++) {
                    if (arrAnuncioPendenteServidor.get(iPosicao).arrImagens.get(i).iFlVideo == 0) {
                        iQtdeFoto++;
                    }
                }
                if (iQtdeFoto > arrAnuncioPendenteServidor.get(iPosicao).anuncioPendente.iVlQtdeFotos) {
                    DialogAlerta.show(this, getString(R.string.anuncio_invalido), getString(R.string.atencao), getString(R.string.ok));
                    return;
                }
                if (!verificaVideo()) {
                    DialogAlerta.show(this, getString(R.string.anuncio_invalido), getString(R.string.atencao), getString(R.string.ok));
                    return;
                }
                enviaParaServidor();
            } else if (iCode == R.id.lnlExcluir){
                dlgExcluir = Apoio.criarAlertDialog(this, getString(R.string.sim), getString(R.string.nao), getString(R.string.atencao), getString(R.string.dialogo_excluir_anuncio_pendente), this);
                dlgExcluir.setCancelable(false);
                dlgExcluir.show();
            }
        } else if (classe == TaskObtemSequenciaFotos.class) {
            if (bFlSucesso) {
                // With the sequence code in hand, uploading starts at item 0.
                sCdSequenciaFoto = dados[0].toString();
                realizaComunicacaoEnvioFotos();
            } else {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                // Answering yes in this dialog restarts the whole send through enviaParaServidor,
                // which fetches a new sequence code.
                dlgTentarNovamente = Apoio.criarAlertDialog(this, getString(R.string.sim), getString(R.string.nao), getString(R.string.atencao), getString(R.string.tentar_novamente_foto), this);
                dlgTentarNovamente.setCancelable(false);
                dlgTentarNovamente.show();
                Apoio.trocaCoresBotoesDialog(dlgTentarNovamente, this);
            }
        } else if (classe == TaskCadastraCacheFotos.class) {
            if (bFlSucesso) {
                // Math.min caps the label so that after the last of 3 uploads it reads 3/3 rather
                // than 4/3.
                iContFotosVideosEnviados += 1;
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                alertDialog = Apoio.criarProgressBar(this, getString(R.string.msg_aguardecadastrando_imagens)+"\n"+Math.min(iContFotosVideosEnviados + 1, arrAnuncioPendenteServidor.get(iPosicao).arrImagens.size())+"/"+arrAnuncioPendenteServidor.get(iPosicao).arrImagens.size());
                alertDialog.show();
                // Keeps uploading one item per callback until all are sent, then registers the ad.
                if (iContFotosVideosEnviados < arrAnuncioPendenteServidor.get(iPosicao).arrImagens.size()) {
                    realizaComunicacaoEnvioFotos();
                } else {
                    enviaDadosAnuncioSequenciaFoto();
                }
            } else {
                // A failed upload is offered as a retry that starts again from the first item,
                // since enviaParaServidor resets the counter.
                dlgTentarNovamente = Apoio.criarAlertDialog(this, getString(R.string.sim), getString(R.string.nao), getString(R.string.atencao), getString(R.string.tentar_novamente_foto), this);
                dlgTentarNovamente.setCancelable(false);
                dlgTentarNovamente.show();
                Apoio.trocaCoresBotoesDialog(dlgTentarNovamente, this);
            }
        } else if (classe == TaskCadastraAnuncio.class) {
            if (bFlSucesso) {
                // The server returns the new ad code as the first value.
                lCdAnuncio = Long.parseLong(dados[0].toString());
                float fl = arrAnuncioPendenteServidor.get(iPosicao).anuncioPendente.transacoes.fVlTransacao;
                // Three payment cases: a price of 0 is marked paid directly, a bonus at least
                // equal to the price pays with the bonus, and otherwise a store purchase starts.
                // For a price of 9.9, a bonus of 10 takes the bonus path and a bonus of 5 takes
                // the purchase.
                if (fl == 0) {
                    new TaskAlteraAnuncioPago(this, this, lCdAnuncio, 1, "", (short) 1, 0d, (short) 0, Apoio.retornaConfigValorStringNormal(this, "PREFS_LATITUDE"), Apoio.retornaConfigValorStringNormal(this, "PREFS_LONGITUDE")).execute();
                } else if (fl != 0 && fVlBonificacao >= fl) {
                    new TaskAlteraAnuncioPago(this, this, lCdAnuncio, 1, "", (short) 0, (double) fl, (short) 0, Apoio.retornaConfigValorStringNormal(this, "PREFS_LATITUDE"), Apoio.retornaConfigValorStringNormal(this, "PREFS_LONGITUDE")).execute();
                } else if (fl != 0 && fVlBonificacao < arrAnuncioPendenteServidor.get(iPosicao).anuncioPendente.transacoes.fVlTransacao) {
                    // The purchase result arrives in onActivityResult; if the purchase could not
                    // be launched, the upload counter is reset.
                    if (!gerenciadorCompras.efetuaCompraDeItem(arrAnuncioPendenteServidor.get(iPosicao).anuncioPendente.sCdPlanoGoogle)){
                        iContFotosVideosEnviados = 0;
                    }
                }
            } else {
                // The task's own message is shown as is, and the ad stays in the list.
                DialogAlerta.show(this, dados[0].toString(), getString(R.string.atencao), getString(R.string.ok));
            }
        } else if (classe == TaskAlteraAnuncioPago.class) {
            if (bFlSucesso) {
                // The value returned for the paid ad goes to the reward check, then its cache
                // folder and row are removed.
                verificaUsuarioGanhouAnuncio((int)dados[0]);
                removePasta(true);
            } else {
                // On failure the ad is not removed, so it stays listed for another send.
                dlgErroConfirmarStatus = Apoio.criarAlertDialog(this, getString(R.string.ok), "", getString(R.string.atencao), getString(R.string.msg_erro_confirmar_status), this);
                dlgErroConfirmarStatus.setCancelable(false);
                dlgErroConfirmarStatus.show();
                Apoio.trocaCoresBotoesDialog(dlgErroConfirmarStatus, this);
            }
        } else if (classe == TaskObtemBonificacao.class){
            if (bFlSucesso){
                // The bonus is parsed with English number format and becomes 0.0 when the text
                // cannot be parsed.
                fVlBonificacao = (float) Apoio.tryParseCulturaIngles(dados[0].toString(), 0.0);
            } else {
                fVlBonificacao = 0;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 1016 are handled here; others reach just the superclass.
        if (requestCode == 1016) {
            try {
                // Purchase data is read only when the activity result is OK and the response code
                // is 0.
                if (resultCode == RESULT_OK && GerenciadorCompras.retornaCodigoResposta(data) == 0) {
                    String receipt = data.getStringExtra("INAPP_PURCHASE_DATA");
                    JSONObject objETokenGoogle = new JSONObject(receipt);
                    // The token is read from "token", falling back to "purchaseToken".
                    String sTokenGoogle = objETokenGoogle.optString("token", objETokenGoogle.optString("purchaseToken"));
                    // The item is consumed and the receipt passed to the server, which marks the
                    // ad paid and leads to removePasta through the TaskAlteraAnuncioPago callback.
                    gerenciadorCompras.consomeItem(sTokenGoogle);
                    new TaskAlteraAnuncioPago(this, this, lCdAnuncio, 1, receipt, (short) 0, 0d, (short) 0, Apoio.retornaConfigValorStringNormal(this, "PREFS_LATITUDE"), Apoio.retornaConfigValorStringNormal(this, "PREFS_LONGITUDE")).execute();
                } else {
                    // Any other outcome shows an error and leaves the ad pending.
                    dlgErro = Apoio.criarAlertDialog(this, getString(R.string.ok), "", getString(R.string.atencao), getString(R.string.msg_impossivel_concluir_compra), this);
                    dlgErro.setCancelable(false);
                    dlgErro.show();
                    Apoio.trocaCoresBotoesDialog(dlgErro, this);
                }
            } catch (Exception e) {
                LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
                DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button behaves like back; the method always returns true.
        super.onOptionsItemSelected(item);
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    break;
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Desvincula também quando a tela é destruída sem passar pelo voltar
        try {
            anulaServicoPagamento();
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // The billing service is unbound before the activity is finished, and
            // super.onBackPressed still runs even if that step throws.
            anulaServicoPagamento();
            Apoio.finalizaActivity(this, RESULT_CANCELED);
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            if (dialog == dlgTentarNovamente) {
                // Closes any progress dialog left open by the failed upload before deciding
                // whether to retry.
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    enviaParaServidor();
                }
            } else if (dialog == dlgExcluir) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Deletes the cache folder and row at the position stored when that row's
                    // delete button was tapped.
                    removePasta(true);
                }
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

}
