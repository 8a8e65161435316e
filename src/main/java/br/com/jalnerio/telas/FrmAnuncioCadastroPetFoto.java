/*
 * Runs the photo and video step of creating or editing a pet ad: the user builds a list of media,
 * and the list is uploaded, the ad is saved and, for a new ad, its payment is settled. Each media
 * item is kept as an entry in arrImagens plus a file named "<index>.png" or "<index>.mp4" in the
 * ad folder given by sData. iQuantidadeFotosTiradas is the shared counter that picks the next file
 * number. Nearly all work runs as background tasks whose results come back through onReceiveData,
 * which starts the next task in the chain. Camera, gallery, crop and purchase screens report back
 * through onActivityResult.
 */
package br.com.jalnerio.telas;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.jalnerio.R;
import br.com.jalnerio.adapters.AdapterFotoCadastroPet;
import br.com.jalnerio.base.OblevexActivity;
import br.com.jalnerio.base.OblevexClick;
import br.com.jalnerio.constant.Const;
import br.com.jalnerio.model.EnvioAnuncioServidor;
import br.com.jalnerio.model.TipoImagem;
import br.com.jalnerio.tasks.TaskAlteraAnuncioPago;
import br.com.jalnerio.tasks.TaskCadastraAnuncio;
import br.com.jalnerio.tasks.TaskCadastraCacheFotos;
import br.com.jalnerio.tasks.TaskCompressVideo;
import br.com.jalnerio.tasks.TaskObtemBonificacao;
import br.com.jalnerio.tasks.TaskObtemFotoAnuncioCadastrado;
import br.com.jalnerio.tasks.TaskObtemSequenciaFotos;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.GerenciadorCompras;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

/**
 * <p>
 * Tela de cadastro de fotos e vídeo do anúncio do pet
 *
 */

public class FrmAnuncioCadastroPetFoto extends OblevexActivity implements View.OnClickListener, DialogInterface.OnClickListener {

    private Toolbar toolbar = null;
    private Button cmdCadastrarPet = null;
    private ImageView imgAdicionarFoto = null;
    private RecyclerView rcvFotosPet = null;
    private AlertDialog dlgTipoImagem = null;
    private LinearLayout lnlCamera = null;
    private LinearLayout lnlGaleria = null;
    private LinearLayout lnlVideo = null;
    private LinearLayout lnlGaleriaVideo = null;
    private LinearLayout lnlListaFotos = null;
    private LinearLayout lnlListaVazia = null;
    private AlertDialog dlgTentarNovamente = null;
    private AlertDialog dlgEnviarDepois = null;
    private AlertDialog dlgErro = null;
    private AlertDialog dlgErroConfirmarStatus = null;
    private AlertDialog dlgExcluir = null;
    private AlertDialog dlgGanhouAnuncio = null;
    /**
     * Output URI handed to the camera or video recorder. It is kept in a field because
     * onActivityResult needs it to open the crop screen after a capture, and abreTelaVideo
     * overwrites it.
     */
    private Uri uri = null;
    /**
     * One entry per media item, in file-number order. An entry holds only the video flag, because
     * the pixels live in the numbered file in the ad folder.
     */
    private ArrayList<TipoImagem> arrImagens = null;
    private EnvioAnuncioServidor anuncioServidor = null;
    private AdapterFotoCadastroPet adapterFotoCadastroPet = null;
    /**
     * True when the intent asks to edit an existing ad. It changes the toolbar title, what
     * carregaDados loads, the retry dialogs shown and what happens after the ad is saved.
     */
    private boolean bEditar = false;
    /**
     * Maximum number of photos, not videos, that the plan allows. Videos are counted separately
     * through verificaVideo.
     */
    private int iQuantidadeFoto = 0;
    /**
     * Index into anuncioServidor.arrAnunciosFoto of the next stored item to download while
     * editing.
     */
    private int iContFoto = 0;
    /**
     * Index in arrImagens of the next item to upload. It doubles as the count already sent and is
     * reset to 0 whenever a send or a purchase starts over.
     */
    private int iContFotosVideosEnviados = 0;
    /**
     * List position the adapter last reported. The delete dialog acts on it after the user
     * confirms.
     */
    private int iPosicao = 0;
    /**
     * Read from the same intent extra as iAnuncioPermiteVideo. This copy only gates verificaVideo,
     * where any value other than 1 means video is not allowed.
     */
    private int iFlVideo = 0;
    /**
     * Hides the video options in the media dialog when 0, and is written into anuncio.dat when the
     * ad is saved for later.
     */
    private int iAnuncioPermiteVideo = 0;
    /**
     * Number used in the name of the newest media file. It starts at -1 so the first file becomes
     * "0", is raised before each new file and lowered when a file is discarded.
     */
    private int iQuantidadeFotosTiradas = -1;
    /**
     * Ad id returned by TaskCadastraAnuncio. It is kept for the payment confirmation that arrives
     * later through onActivityResult.
     */
    private long lCdAnuncio = 0;
    /**
     * Bonus balance from TaskObtemBonificacao, or 0 if that task fails. It decides whether the ad
     * fee is covered without a purchase.
     */
    private float fVlBonificacao = 0;
    /**
     * Sequence code from TaskObtemSequenciaFotos. It ties every uploaded file and the final ad
     * record to one batch.
     */
    private String sCdSequenciaFoto = null;
    private String sCdPlanoGoogle = null;
    private GerenciadorCompras gerenciadorCompras = null;
    /**
     * Name of the folder for this ad's media, passed in by the caller. Every numbered file path is
     * built from it.
     */
    private String sData = "";
    private AlertDialog alertDialog = null;
    private OblevexClick oblevexClick = null;
    /**
     * Recording target created in abreTelaVideo. It is read again in onActivityResult once the
     * recorder returns.
     */
    private File fileVideoGravado = null;

    /**
     * Carrega o layout da tela
     *
     * @param savedInstanceState
     *          Última instância caso o application seja killed no background pelo sistema.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_anuncio_cadastro_pet_foto);
        /**
         * Super tem que ficar no final pois prepara os recursos do layout e se um
         * recurso não for inicializado ocorrera um nullpointexception.
         */
        super.onCreate(savedInstanceState);
    }

    /**
     * Inicia controles e eventos
     * <p>
     * Este método é responsável por iniciar e proceder as definições dos controles
     * da tela e vinculação a eventos de clique, caso necessário.
     *
     * @throws Exception
     */
    @Override
    public void iniciaControles() throws Exception {
        toolbar = findViewById(R.id.toolbar);
        cmdCadastrarPet = findViewById(R.id.cmdCadastrarPet);
        rcvFotosPet = findViewById(R.id.rcvFotosPet);
        lnlListaFotos = findViewById(R.id.lnlListaFotos);
        lnlListaVazia = findViewById(R.id.lnlListaVazia);
        imgAdicionarFoto = findViewById(R.id.imgAdicionarFoto);

        // bEditar holds the intent value here only if obtemParametros has already run.
        if (bEditar)
            Apoio.adicionaBotaoVoltarToolbar(this, toolbar, this, false, getString(R.string.actionbar_editar_pet));
        else
            Apoio.adicionaBotaoVoltarToolbar(this, toolbar, this, false, getString(R.string.actionbar_cadastro_pet));

        // One click wrapper is shared by the button, the add image and the dialog rows created
        // later, and every click ends in onClick(View).
        oblevexClick = new OblevexClick(this);
        cmdCadastrarPet.setOnClickListener(oblevexClick);
        imgAdicionarFoto.setOnClickListener(oblevexClick);
    }

    /**
     * Carrega e exibe dados no layout
     * <p>
     * Este método é responsável por carregar dados tanto via memória interna
     * da aplicação, quanto via servidor e exibir na tela.
     *
     * @throws Exception
     */
    @Override
    public void carregaDados() throws Exception {

        // A fresh empty list on every load. In edit mode it fills item by item as downloads
        // return.
        arrImagens = new ArrayList<>();

        // Edit mode downloads the stored media one item at a time, starting with item 0, and the
        // chain continues in onReceiveData. This assumes arrAnunciosFoto has at least one item,
        // because get(0) throws on an empty list.
        if (bEditar) {
            alertDialog = Apoio.criarProgressBar(this, getString(R.string.msg_aguarde_obtendo_imagens));
            alertDialog.show();
            new TaskObtemFotoAnuncioCadastrado(this, this, anuncioServidor.arrAnunciosFoto.get(iContFoto).lCdAnuncioFoto, anuncioServidor.arrAnunciosFoto.get(iContFoto).iFlVideo, false).execute();

        } else {
            // A new ad starts with an empty list. The billing service and the bonus balance are
            // only needed here, because only a new ad is paid for.
            preencheListaFotos();
            constroiServicoPagamento();
            new TaskObtemBonificacao(this, this).execute();
        }
    }

    /**
     * Obtém parâmetros
     * <p>
     * Este método é responsável por obter os parâmetros necessários para execução
     * desta Activity.
     *
     * @throws Exception
     */
    @Override
    public void obtemParametros() throws Exception {
        Intent intent = getIntent();
        anuncioServidor = Apoio.retornaConfigAnunciosServidor(this);
        // Both video fields come from the same extra, so they always start equal.
        iQuantidadeFoto = intent.getIntExtra("EXTRA_QTDE_FOTOS", 0);
        iFlVideo = intent.getIntExtra("EXTRA_PERMITE_VIDEO", 0);
        iAnuncioPermiteVideo = intent.getIntExtra("EXTRA_PERMITE_VIDEO", 0);
        bEditar = intent.getBooleanExtra("EXTRA_EDITAR_ANUNCIO", false);
        sCdPlanoGoogle = intent.getStringExtra("EXTRA_CD_PLANO_GOOGLE");
        sData = intent.getStringExtra("EXTRA_NOME_PASTA");
    }

    /**
     * Preenche a lista de fotos do anúncio
     *
     * @throws Exception
     */
    private void preencheListaFotos() throws Exception {

        // Shows the empty-state panel or the list. atualizaLista repeats this test each time the
        // list changes.
        if (arrImagens.size() == 0) {
            lnlListaVazia.setVisibility(View.VISIBLE);
            lnlListaFotos.setVisibility(View.GONE);
        } else {
            lnlListaVazia.setVisibility(View.GONE);
            lnlListaFotos.setVisibility(View.VISIBLE);
        }

        // Three columns when verificaOrientacaoTela returns true, otherwise a single vertical
        // column.
        if (Apoio.verificaOrientacaoTela(this)) {
            GridLayoutManager glm = new GridLayoutManager(this, 3);
            rcvFotosPet.setLayoutManager(glm);

        } else {
            LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            rcvFotosPet.setLayoutManager(llm);
        }

        // The adapter receives the ad folder path along with the list, so list entries and
        // numbered files must stay in step.
        adapterFotoCadastroPet = new AdapterFotoCadastroPet(this, this, arrImagens, Apoio.getPathArmazenamentoAnuncios(this, sData));
        rcvFotosPet.setAdapter(adapterFotoCadastroPet);
        atualizaLista();
    }

    /**
     * Constrói o serviço de pagamento
     *
     * @throws Exception
     */
    private void constroiServicoPagamento() throws Exception {
        // Binds to the store's in-app billing service. gerenciadorCompras is the connection
        // callback, and anulaServicoPagamento later unbinds it.
        gerenciadorCompras = new GerenciadorCompras(this);
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, gerenciadorCompras, BIND_AUTO_CREATE);
    }

    /**
     * Solicita sequencia para gravar fotos
     *
     * @throws Exception
     */
    private void enviaParaServidor() throws Exception {

        // At least one photo is needed: a list that holds only a video counts as empty here.
        if (arrImagens.size() > 0 && verificaFotoLista()) {
            // Upload always restarts from the first item, including after a retry.
            iContFotosVideosEnviados = 0;
            // Progress reads "1/N" before anything is sent. For example, with 4 items it shows
            // "1/4".
            alertDialog = Apoio.criarProgressBar(this, getString(R.string.msg_aguardecadastrando_imagens) + "\n" + (iContFotosVideosEnviados + 1) + "/" + arrImagens.size());
            alertDialog.show();
            // The upload itself starts only after the server returns a sequence code in
            // onReceiveData.
            new TaskObtemSequenciaFotos(this, this, bEditar).execute();
        } else
            DialogAlerta.show(this, getString(R.string.msg_necessario_foto), getString(R.string.atencao), getString(R.string.ok));
    }

    /**
     * Executa método assíncrono para enviar imagens da lista ao servidor
     *
     * @throws Exception
     */
    private void realizaComunicacaoEnvioFotos() throws Exception {
        // Sends the single item at iContFotosVideosEnviados. onReceiveData raises the index and
        // calls this again until all items are sent.
        new TaskCadastraCacheFotos(this, this, sCdSequenciaFoto, iContFotosVideosEnviados, arrImagens.get(iContFotosVideosEnviados), Apoio.getPathArmazenamentoAnuncios(this, sData)).execute();
    }

    /**
     * Envia dados do Anúncio para o servidor para ser salvo.
     *
     * @throws Exception
     */
    private void enviaDadosAnuncioSequenciaFoto() throws Exception {

        // Drops the upload progress dialog before the ad record is sent, so none stays open while
        // the ad is saved.
        if (alertDialog != null)
            alertDialog.dismiss();

        // Uses the same sequence code as the uploaded files so the ad is linked to them. The
        // result, and payment for a new ad, is handled in onReceiveData.
        new TaskCadastraAnuncio(this, this, anuncioServidor, sCdSequenciaFoto, bEditar).execute();
    }

    /*
     * Abre a tela da câmera
     *
     * @throws Exception
     */
    private void abreTelaCamera() throws Exception {

        // The capture goes to a temporary file in the images folder rather than the ad folder.
        // Only the cropped result is copied into the ad folder, and this folder is cleared after
        // cropping.
        File outputFile = new File(Apoio.getPathImagesSDCard(this), "foto.png");
        //Cria o arquivo vazio no cartão de memória
        outputFile.createNewFile();

        // Newer systems get a content URI from the FileProvider, with an authority made of the
        // package name plus a fixed suffix. Older ones get a plain file URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".br.com.jalnerio", outputFile);
        } else {
            uri = Uri.fromFile(outputFile);
        }
        // The result arrives in onActivityResult under CAMERA_CAPTURA, which then opens the crop
        // screen.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, Const.CAMERA_CAPTURA);
    }

    /*
     * Abre a tela de vídeo
     *
     * @throws Exception
     */
    private void abreTelaVideo() throws Exception {
        // The file number is reserved before recording. onActivityResult gives it back if the
        // recording is cancelled or rejected.
        iQuantidadeFotosTiradas = iQuantidadeFotosTiradas + 1;
        // Unlike photos, the video is recorded straight into its numbered file in the ad folder.
        fileVideoGravado = new File(Apoio.getPathArmazenamentoAnuncios(this, sData), iQuantidadeFotosTiradas + ".mp4");

        // Removes any file left under the same number, so the recorder writes into an empty file.
        if (fileVideoGravado.exists())
            fileVideoGravado.delete();

        //Cria o arquivo vazio no cartão de memória
        fileVideoGravado.createNewFile();

        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Asks the recorder for at most 10 seconds of video.
        takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".br.com.jalnerio", fileVideoGravado);
        } else {
            uri = Uri.fromFile(fileVideoGravado);
        }

        takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

        // The recorder is started only if some app can handle video capture.
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takeVideoIntent, Const.RETORNO_CAPTURA_VIDEO);
        }
    }

    /*
     * Abre o diálogo de tipo de imagem
     *
     * @throws Exception
     */
    private void abreDialogoTipoImagem() throws Exception {
        // The dialog's rows are stored in fields because onClick(View) matches the clicked view
        // against them.
        View viewDlg = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dlg_escolha_foto_video_galeria, null);
        lnlCamera = viewDlg.findViewById(R.id.lnlCamera);
        lnlGaleria = viewDlg.findViewById(R.id.lnlGaleria);
        lnlVideo = viewDlg.findViewById(R.id.lnlVideo);
        lnlGaleriaVideo = viewDlg.findViewById(R.id.lnlVideoGaleria);
        AlertDialog.Builder builderDlg = new AlertDialog.Builder(this);
        builderDlg.setNegativeButton(null, null);
        builderDlg.setPositiveButton(null, null);
        builderDlg.setView(viewDlg);
        dlgTipoImagem = builderDlg.create();
        dlgTipoImagem.setTitle(R.string.toolbar_escolha_imagem_tipo);
        dlgTipoImagem.setCancelable(true);
        dlgTipoImagem.show();
        Apoio.trocaCoresBotoesDialog(dlgTipoImagem, this);

        // When the plan allows no video, both video rows are hidden and only camera and gallery
        // stay visible.
        if (iAnuncioPermiteVideo == 0) {
            lnlGaleriaVideo.setVisibility(View.GONE);
            lnlVideo.setVisibility(View.GONE);
        }

        lnlCamera.setOnClickListener(oblevexClick);
        lnlGaleria.setOnClickListener(oblevexClick);
        lnlVideo.setOnClickListener(oblevexClick);
        lnlGaleriaVideo.setOnClickListener(oblevexClick);
    }

    /*
     * Remove a foto ou vídeo da lista e apaga o arquivo correspondente
     *
     * @throws Exception
     */
    private void removeFotoVideoTela(int posicao) throws Exception {
        // Removes the entry and asks Apoio to delete the file whose name is the position.
        arrImagens.remove(posicao);
        Apoio.apagaImagemEspecifica(Apoio.getPathArmazenamentoAnuncios(this, sData), String.valueOf(posicao));
        // Lowers the counter so the next new file reuses the highest number.
        iQuantidadeFotosTiradas = iQuantidadeFotosTiradas - 1;
        atualizaLista();
    }

    /*
     * Atualiza a lista tirando ou colocando imagens para edição do usuário
     *
     * @throws Exception
     */
    private void atualizaLista() throws Exception {
        adapterFotoCadastroPet.notifyDataSetChanged();
        if (arrImagens.size() == 0) {
            lnlListaVazia.setVisibility(View.VISIBLE);
            lnlListaFotos.setVisibility(View.GONE);
        } else {
            lnlListaVazia.setVisibility(View.GONE);
            lnlListaFotos.setVisibility(View.VISIBLE);
        }
    }

    /*
     * Remove dados de anúncios
     *
     * @throws Exception
     */
    private void removeConfigFinaliza(boolean bApagaArq) throws Exception {
        // Clears the stored ad settings.
        Apoio.removeDadosPreferencias(this, "prefs_anuncios_servidor");
        // When bApagaArq is false the media folder is kept, which the save-for-later path needs.
        if (bApagaArq)
            Apoio.apagaPastaImagensCache(Apoio.getPathArmazenamentoAnuncios(this, sData));
        // Unbinds billing before the screen finishes.
        anulaServicoPagamento();
        Apoio.finalizaActivity(this, Activity.RESULT_OK);
    }
    /*
     * Verifica se possui vídeo na lista de fotos
     *
     * @return 2 se o plano não permite vídeo, 1 se já possui vídeo e 0 caso contrário.
     * @throws Exception
     */
    private int verificaVideo() throws Exception {

        // The plan check comes first, so 2 wins even if the list holds a video.
        if (iFlVideo != 1) {
            return 2;
        }

        // A return value of 1 means a video is already listed, and only one video is allowed per
        // ad.
        for (int i = 0; i < arrImagens.size(); i++) {

            if (arrImagens.get(i).iFlVideo == 1) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Verifica se possui foto na lista de fotos
     *
     * @throws Exception
     */
    private boolean verificaFotoLista() throws Exception {
        // Returns true as soon as one entry is a photo. An empty list or a list of only videos
        // gives false.
        for (int i = 0; i < arrImagens.size(); i++) {

            if (arrImagens.get(i).iFlVideo == 0) {
                return true;
            }
        }
        return false;
    }

    /*
     * Verifica se o anúncio ganho é Bronze, Prata ou Ouro
     *
     * @throws Exception
     */
    private void verificaUsuarioGanhouAnuncio(int iQtDestaques) throws Exception {
        // Only the exact values 11, 51 and 101 open a dialog. Closing it calls
        // removeConfigFinaliza(true) through onClick(DialogInterface).
        if (iQtDestaques == 11) {
            dlgGanhouAnuncio = Apoio.criarAlertDialog(this, getString(R.string.ok), "", getString(R.string.atencao), getString(R.string.msg_anuncio_ganho_bronze), this);
            dlgGanhouAnuncio.setCancelable(false);
            dlgGanhouAnuncio.show();
            Apoio.trocaCoresBotoesDialog(dlgGanhouAnuncio, this);
        } else if (iQtDestaques == 51) {
            dlgGanhouAnuncio = Apoio.criarAlertDialog(this, getString(R.string.ok), "", getString(R.string.atencao), getString(R.string.msg_anuncio_ganho_prata), this);
            dlgGanhouAnuncio.setCancelable(false);
            dlgGanhouAnuncio.show();
            Apoio.trocaCoresBotoesDialog(dlgGanhouAnuncio, this);
        } else if (iQtDestaques == 101) {
            dlgGanhouAnuncio = Apoio.criarAlertDialog(this, getString(R.string.ok), "", getString(R.string.atencao), getString(R.string.msg_anuncio_ganho_ouro), this);
            dlgGanhouAnuncio.setCancelable(false);
            dlgGanhouAnuncio.show();
            Apoio.trocaCoresBotoesDialog(dlgGanhouAnuncio, this);
        } else {
            // Any other count finishes at once and deletes the local media folder.
            removeConfigFinaliza(true);
        }
    }

    /**
     * Desconecta serviço de pagamento
     *
     * @throws Exception
     */
    private void anulaServicoPagamento() throws Exception {
        // Does nothing when billing was never bound, as in edit mode, or was already released.
        if (gerenciadorCompras != null) {
            unbindService(gerenciadorCompras);
            gerenciadorCompras.anulaServico();
            // Setting the field to null makes later calls, from onDestroy after a finish or a back
            // press, do nothing.
            gerenciadorCompras = null;
        }
    }


    /*
     * Abre a tela para visualizar vídeo a ser enviado
     *
     * @param iPosicaoImagem
     *
     * @throws Exception
     */
    private void abreTelaVisualizarVideo(int iPosicaoImagem) throws Exception {
        Bundle sacola = new Bundle();

        Intent intent = new Intent(this, FrmVisualizarVideoCadastro.class);
        // Passes the list position, stored as a long, together with the folder name so the viewer
        // can find the numbered video file.
        sacola.putLong("EXTRA_IMAGENS", iPosicaoImagem);
        sacola.putString("EXTRA_NOME_PASTA", sData);
        intent.putExtras(sacola);

        startActivity(intent);
    }

    /*
     * Abre a galeria de imagens
     *
     * @throws Exception
     */
    private void abreGaleria() throws Exception {
        // Both gallery pickers share REQUEST_PICK. The result is sorted by the picked file's MIME
        // type, not by which picker opened.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.selecionar_imagem)), Const.REQUEST_PICK);

    }

    /*
     * Abre a galeria para buscar o vídeo
     *
     * @throws Exception
     */
    private void abreGaleriaVideo() throws Exception {
        // Shares REQUEST_PICK with the image picker. adicionaArquivoGaleria treats the result as a
        // video only when its MIME type maps to "mp4".
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("video/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.selecionar_video)), Const.REQUEST_PICK);
    }

    /**
     * Grava os dados do anúncio na pasta das fotos para envio posterior e finaliza
     *
     * @throws Exception
     */
    private void gravaDadosPastaFotosFinaliza() throws Exception {
        // Collects what a later send needs: the ad, its transactions, the store plan code, the
        // photo limit and the video flag.
        HashMap<String, Object> hashMapEnvio = new HashMap<>();
        hashMapEnvio.put("ANUNCIO", anuncioServidor.anuncios);
        hashMapEnvio.put("TRANSACOES", anuncioServidor.transacoes);
        hashMapEnvio.put("CD_PLANO_GOOGLE", sCdPlanoGoogle);
        hashMapEnvio.put("VL_QTDE_FOTOS", iQuantidadeFoto);
        hashMapEnvio.put("FL_ANUNCIO_PERMITE_VIDEO", iAnuncioPermiteVideo);

        byte[] bArrayEnviar = Apoio.montaObjetoEnvioJSON(hashMapEnvio).getBytes();
        // The JSON is written as "anuncio.dat" in the same folder as the numbered media files, so
        // everything for the ad stays together.
        File fileEnvioAnuncio = new File(Apoio.getPathArmazenamentoAnuncios(this, sData), "anuncio.dat");
        Apoio.gravaArquivo(bArrayEnviar, fileEnvioAnuncio);
        // Passes false so the media files stay on disk alongside anuncio.dat.
        removeConfigFinaliza(false);
    }

    /**
     * Método chamado quando criado o menu de opções (3 pontinhos). Aqui definidos
     * a iteração do usuário com toolbar.
     *
     * @param menu
     * @return true caso o menu foi definido com sucesso ou false caso contrário
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Inflation errors are logged and shown, but the method still returns true.
            getMenuInflater().inflate(R.menu.mnu_anuncio_cadastro_pet_foto, menu);
            return true;

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
        // Returns true on both paths, so the menu is always shown.
        return true;
    }

    /**
     * Retorna item selecionando na toolbar.
     *
     * @param item
     * @return true caso o evento disparado atender aos requisitos do programador ou
     * false caso contrário
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item. mnuFoto opens the same media dialog as tapping
        // imgAdicionarFoto.
        super.onOptionsItemSelected(item);
        try {
            switch (item.getItemId()) {
                case R.id.mnuFoto:
                    /*Chama alerta de câmera*/
                    abreDialogoTipoImagem();
                    break;
                case android.R.id.home:
                    /*Chama onBackPress*/
                    onBackPressed();
                    break;
            }

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
        return true;
    }

    /**
     * Detecta e processa evento de clique em um item
     * <p>
     * Este método é responsável por processar eventos de clique em um dos
     * objetos passíveis de clique (views) contidos em tela (layout). É importante
     * mencionar que este evento é disparado para o objeto do qual é recebido
     * (view).
     *
     * @param view com evento clicável
     */
    @Override
    public void onClick(View view) {
        try {
            // Only photos count against iQuantidadeFoto. For example, with a limit of 3, two
            // photos plus one video give 2, so the camera stays available.
            ArrayList<TipoImagem> arrFotos = new ArrayList<>();

            for (int i = 0; i < arrImagens.size(); i++) {
                if (arrImagens.get(i).iFlVideo == 0) {
                    arrFotos.add(arrImagens.get(i));
                }
            }

            if (view == cmdCadastrarPet) {
                enviaParaServidor();

            } else if (view == lnlCamera) {
                if (dlgTipoImagem != null)
                    dlgTipoImagem.dismiss();

                // The limit is checked before the camera opens. adicionaArquivoGaleria checks it
                // again for gallery images.
                if (arrFotos.size() < iQuantidadeFoto) {
                    abreTelaCamera();

                } else {
                    DialogAlerta.show(this, getString(R.string.plano_qtde_maxima), getString(R.string.atencao), getString(R.string.ok));
                }

            } else if (view == lnlGaleria) {
                if (dlgTipoImagem != null)
                    dlgTipoImagem.dismiss();

                // The gallery also opens when photos are full but a video can still be added. The
                // image limit is applied again once a file is picked.
                if (arrFotos.size() < iQuantidadeFoto || verificaVideo() == 0) {
                    rcvFotosPet.setVisibility(View.VISIBLE);
                    abreGaleria();
                } else {
                    DialogAlerta.show(this, getString(R.string.plano_qtde_maxima), getString(R.string.atencao), getString(R.string.ok));
                }

            } else if (view == lnlVideo) {
                if (dlgTipoImagem != null)
                    dlgTipoImagem.dismiss();
                rcvFotosPet.setVisibility(View.VISIBLE);

                // Result 0 records a video, 1 reports that one already exists, and 2 reports that
                // the plan has no video.
                if (verificaVideo() == 0)
                    abreTelaVideo();
                else if (verificaVideo() == 1)
                    DialogAlerta.show(this, getString(R.string.cadastro_pet_foto_video), getString(R.string.atencao), getString(R.string.ok));
                else
                    DialogAlerta.show(this, getString(R.string.cadastro_pet_foto_plano), getString(R.string.atencao), getString(R.string.ok));

            } else if (view == lnlGaleriaVideo) {
                // Same three outcomes as the record option, but the media dialog is closed only
                // after the checks.
                if (verificaVideo() == 0)
                    abreGaleriaVideo();
                else if (verificaVideo() == 1)
                    DialogAlerta.show(this, getString(R.string.cadastro_pet_foto_video), getString(R.string.atencao), getString(R.string.ok));
                else
                    DialogAlerta.show(this, getString(R.string.cadastro_pet_foto_plano), getString(R.string.atencao), getString(R.string.ok));

                if (dlgTipoImagem != null)
                    dlgTipoImagem.dismiss();

            } else if (view == imgAdicionarFoto) {
                abreDialogoTipoImagem();

            }

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    /**
     * Recebe dados
     * <p>
     * Este método é responsável por receber dados em tempo de execução a partir
     * de atores (atividades, adapters, broadcasts, services, etc.) para a presente
     * activity.
     *
     * @param sender
     * @param idReceiver
     * @param success
     * @param params
     */
    @Override
    public void onReceiveData(Class sender, int idReceiver, boolean success, Object... params) {

        try {
            // Adapter events carry the list position in params[0] and end here through the return,
            // so they never reach the task branches.
            if (sender == AdapterFotoCadastroPet.class) {
                iPosicao = (Integer) params[0];

                // Delete asks for confirmation first, and the removal happens in
                // onClick(DialogInterface) with iPosicao. Tapping an item opens the viewer only
                // for videos, and a tap on a photo does nothing.
                if (idReceiver == R.id.lnlExcluir) {
                    dlgExcluir = Apoio.criarAlertDialog(this, getString(R.string.sim), getString(R.string.nao), getString(R.string.atencao), getString(R.string.deseja_excluir), this);
                    dlgExcluir.setCancelable(false);
                    dlgExcluir.show();
                    Apoio.trocaCoresBotoesDialog(dlgExcluir, this);
                } else if (idReceiver == R.id.lnlItem && arrImagens.get(iPosicao).iFlVideo == 1)
                    abreTelaVisualizarVideo(iPosicao);
                return;
            }

            // Ad saved. Editing ends here, while a new ad goes on to payment, chosen from its fee
            // and the bonus balance.
            if (sender == TaskCadastraAnuncio.class) {
                if (success) {
                    // Flags the listing for refresh, then finishes and deletes the local media
                    // folder, because an edit is never paid for.
                    if (bEditar) {
                        Apoio.gravaPrefsValorBoolean(this, "PREFS_ATUALIZA_DOE_SEU_PET", true);
                        removeConfigFinaliza(true);
                        return;

                    } else {
                        // params[0] holds the new ad id, which is kept for the payment
                        // confirmation sent later.
                        lCdAnuncio = Long.parseLong(params[0].toString());
                        float fVlTransacao = anuncioServidor.transacoes.fVlTransacao;

                        // A free plan is confirmed at once with no amount.
                        if (fVlTransacao == 0.00) {
                            new TaskAlteraAnuncioPago(this, this, lCdAnuncio, 1, "", (short) 1, 0.0,
                                    (short) 0, Apoio.retornaConfigValorStringNormal(this, "PREFS_LATITUDE"),
                                    Apoio.retornaConfigValorStringNormal(this, "PREFS_LONGITUDE")).execute();

                        } else if (fVlTransacao != 0.00 && fVlBonificacao >= fVlTransacao) {
                            // The bonus covers the fee, for example a 10.0 fee against a 12.0
                            // bonus, so the ad is confirmed with the fee amount and no purchase.
                            new TaskAlteraAnuncioPago(this, this, lCdAnuncio, 1, "", (short) 0, (double) fVlTransacao,
                                    (short) 0, Apoio.retornaConfigValorStringNormal(this, "PREFS_LATITUDE"),
                                    Apoio.retornaConfigValorStringNormal(this, "PREFS_LONGITUDE")).execute();

                        } else if (fVlTransacao != 0.00 && fVlBonificacao < anuncioServidor.transacoes.fVlTransacao) {

                            // Otherwise a store purchase starts, with a 10.0 fee against a 5.0
                            // bonus for example. Its result arrives in onActivityResult. If the
                            // purchase cannot start, the upload index is reset.
                            if (!gerenciadorCompras.efetuaCompraDeItem(sCdPlanoGoogle)) {
                                iContFotosVideosEnviados = 0;
                            }
                        }
                    }

                } else
                    DialogAlerta.show(this, params[0].toString(), getString(R.string.atencao), getString(R.string.ok));

            } else if (sender == TaskObtemFotoAnuncioCadastrado.class) {
                // params[0] is the item's content as a base64 string.
                if (success) {
                    String sFoto = (String) params[0];
                    TipoImagem tipoImagem = new TipoImagem();
                    tipoImagem.iFlVideo = anuncioServidor.arrAnunciosFoto.get(iContFoto).iFlVideo;
                    arrImagens.add(tipoImagem);
                    // The counter is raised before the file name is built, so iContFoto - 1 gives
                    // the index of the entry just added. Files are therefore named 0, 1, 2 in list
                    // order.
                    iContFoto = iContFoto + 1;

                    if (tipoImagem.iFlVideo == 1) {
                        byte[] arrByteArray = Apoio.converteBase64ByteArray(sFoto);
                        // The stored video flag decides between ".mp4" and ".png". The bytes are
                        // decoded and written unchanged either way.
                        File filePastaCache = new File(Apoio.getPathArmazenamentoAnuncios(this, sData), iContFoto - 1 + ".mp4");
                        Apoio.gravaArquivo(arrByteArray, filePastaCache);
                    } else {
                        byte[] arrByteArray = Apoio.converteBase64ByteArray(sFoto);
                        File filePastaCache = new File(Apoio.getPathArmazenamentoAnuncios(this, sData), iContFoto - 1 + ".png");
                        Apoio.gravaArquivo(arrByteArray, filePastaCache);
                    }

                    // Requests the next stored item only after this one is written, so downloads
                    // run strictly one after another.
                    if (iContFoto < anuncioServidor.arrAnunciosFoto.size()) {
                        new TaskObtemFotoAnuncioCadastrado(this, this, anuncioServidor.arrAnunciosFoto.get(iContFoto).lCdAnuncioFoto, anuncioServidor.arrAnunciosFoto.get(iContFoto).iFlVideo, false).execute();
                    } else {
                        // Continues numbering after the downloaded files. For example, 3
                        // downloaded items set the counter to 2, so the next new file is "3".
                        if (bEditar)
                            iQuantidadeFotosTiradas = arrImagens.size() - 1;
                        preencheListaFotos();
                        if (alertDialog != null)
                            alertDialog.dismiss();
                    }
                } else {
                    if (alertDialog != null)
                        alertDialog.dismiss();
                    DialogAlerta.show(this, params[0].toString(), getString(R.string.atencao), getString(R.string.ok));

                }
            } else if (sender == TaskObtemSequenciaFotos.class) {
                if (success) {
                    // With the batch code known, the first item, at index 0, is sent.
                    sCdSequenciaFoto = params[0].toString();
                    realizaComunicacaoEnvioFotos();

                } else {
                    if (alertDialog != null)
                        alertDialog.dismiss();

                    // A new ad may be kept on the device and sent later, while an edit can only be
                    // retried.
                    if (!bEditar) {
                        dlgEnviarDepois = Apoio.criarAlertDialog(this, getString(R.string.enviar_depois), getString(R.string.cancelar), getString(R.string.atencao), params[0].toString() + getString(R.string.msg_gravar_enviar_depois), this);
                        dlgEnviarDepois.setCancelable(false);
                        dlgEnviarDepois.show();
                        Apoio.trocaCoresBotoesDialog(dlgEnviarDepois, this);
                    } else {
                        dlgTentarNovamente = Apoio.criarAlertDialog(this, getString(R.string.sim), getString(R.string.nao), getString(R.string.atencao), getString(R.string.tentar_novamente_foto), this);
                        dlgTentarNovamente.setCancelable(false);
                        dlgTentarNovamente.show();
                        Apoio.trocaCoresBotoesDialog(dlgTentarNovamente, this);
                    }
                }

            } else if (sender == TaskCadastraCacheFotos.class) {
                if (success) {
                    // One more item confirmed. The index now points at the next item to send.
                    iContFotosVideosEnviados = iContFotosVideosEnviados + 1;

                    if (alertDialog != null)
                        alertDialog.dismiss();
                    // The progress dialog is rebuilt to show the next item number, capped at the
                    // total. With 4 items, the fourth success gives min(5, 4), so the dialog shows
                    // "4/4".
                    alertDialog = Apoio.criarProgressBar(this, getString(R.string.msg_aguardecadastrando_imagens) + "\n" + Math.min(iContFotosVideosEnviados + 1, arrImagens.size()) + "/" + arrImagens.size());
                    alertDialog.show();

                    // Once every item is sent, the ad record goes out with the same sequence code.
                    if (iContFotosVideosEnviados < arrImagens.size())
                        realizaComunicacaoEnvioFotos();
                    else {
                        enviaDadosAnuncioSequenciaFoto();
                    }

                } else {
                    dlgTentarNovamente = Apoio.criarAlertDialog(this, getString(R.string.sim), getString(R.string.nao), getString(R.string.atencao), getString(R.string.tentar_novamente_foto), this);
                    dlgTentarNovamente.setCancelable(false);
                    dlgTentarNovamente.show();
                    Apoio.trocaCoresBotoesDialog(dlgTentarNovamente, this);
                }

            } else if (sender == TaskAlteraAnuncioPago.class) {
                if (success) {
                    // params[0] is the integer passed to verificaUsuarioGanhouAnuncio, which
                    // either shows a dialog or finishes.
                    verificaUsuarioGanhouAnuncio((Integer) params[0]);
                } else {
                    // Pressing OK on this dialog still finishes the screen and deletes the local
                    // folder.
                    dlgErroConfirmarStatus = Apoio.criarAlertDialog(this, getString(R.string.ok), "", getString(R.string.atencao), getString(R.string.msg_erro_confirmar_status), this);
                    dlgErroConfirmarStatus.setCancelable(false);
                    dlgErroConfirmarStatus.show();
                    Apoio.trocaCoresBotoesDialog(dlgErroConfirmarStatus, this);
                }

            } else if (sender == TaskObtemBonificacao.class) {
                if (success) {
                    // The bonus is parsed with the English number format and falls back to 0.0, so
                    // a failed or unreadable result counts as no bonus.
                    fVlBonificacao = (float) Apoio.tryParseCulturaIngles(params[0].toString(), 0.0);
                } else {
                    fVlBonificacao = 0;
                }

            } else if (sender == TaskCompressVideo.class) {
                if (success) {
                    // params[0] is the file that was compressed and params[1] the path of the
                    // compressed copy.
                    String sDiretorioVideo = (String) params[1];
                    File fileAntigo = (File) params[0];
                    File fileNovo = new File(sDiretorioVideo);
                    fileAntigo.delete();

                    // The compressed copy replaces the original under the same reserved number.
                    // Both temporary files are then deleted.
                    File fileAdicionarArquivo = new File(Apoio.getPathArmazenamentoAnuncios(this, sData), iQuantidadeFotosTiradas + ".mp4");
                    Apoio.copyFile(fileNovo.getPath(), fileAdicionarArquivo.getPath());
                    fileNovo.delete();

                    // Aceita apenas vídeos com menos de 5 MB após a compressão
                    if ((fileAdicionarArquivo.length() / 1048576) < 5) {
                        // Integer division by 1048576 gives whole MiB. For example, 5,242,879
                        // bytes gives 4 and is kept, while 5,242,880 bytes gives 5 and is
                        // rejected.
                        TipoImagem tipoImagem = new TipoImagem();
                        tipoImagem.uriVideo = null;
                        tipoImagem.iFlVideo = 1;
                        arrImagens.add(tipoImagem);
                        atualizaLista();

                        if (dlgTipoImagem != null)
                            dlgTipoImagem.dismiss();
                        rcvFotosPet.smoothScrollToPosition(arrImagens.size());

                    } else {
                        // O vídeo recusado sai da pasta e o número volta, para que os arquivos sigam as posições da lista
                        fileAdicionarArquivo.delete();
                        iQuantidadeFotosTiradas = iQuantidadeFotosTiradas - 1;
                        DialogAlerta.show(this, getString(R.string.erro_adicionar_video_pesado), getString(R.string.atencao), getString(R.string.ok));
                    }
                } else {
                    ((File) params[0]).delete();
                    // A failed compression also deletes the source file and releases the reserved
                    // number.
                    iQuantidadeFotosTiradas = iQuantidadeFotosTiradas - 1;
                    DialogAlerta.show(this, getString(R.string.erro_enviar_video_converter), getString(R.string.atencao), getString(R.string.ok));
                }
            }

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    /*
     * Adiciona à lista o arquivo escolhido na galeria
     *
     * @param data
     *
     * @throws Exception
     */
    private void adicionaArquivoGaleria(Intent data) throws Exception {
        // The picked file's MIME type is turned into an extension, and that extension alone
        // decides whether it is a video or a photo.
        ContentResolver cR = getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        // If the resolver reports no type, type is null and the next line throws. The exception
        // reaches the catch in onActivityResult, which logs and shows it.
        String type = mime.getExtensionFromMimeType(cR.getType(data.getData()));

        // "mp4" is the only video type accepted from the gallery.
        if (type.equalsIgnoreCase("mp4")) {
            // Only an existing video is refused here. Whether the plan allows video was already
            // checked before the picker opened.
            if (verificaVideo() == 1) {
                DialogAlerta.show(this, getString(R.string.cadastro_pet_foto_video), getString(R.string.atencao), getString(R.string.ok));
            } else {
                // Reads the clip's duration from its metadata. The retriever is released even if
                // reading or parsing fails.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                long timeInmillisec;
                try {
                    retriever.setDataSource(this, data.getData());
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    timeInmillisec = Long.parseLong(time);
                } finally {
                    retriever.release();
                }

                // Gallery clips may last up to 11000 ms. Longer ones are refused before any file
                // is written.
                if (timeInmillisec <= 11000) {
                    // The number is reserved before writing. The compression result in
                    // onReceiveData gives it back if the video is rejected.
                    iQuantidadeFotosTiradas = iQuantidadeFotosTiradas + 1;
                    File fileAdicionarArquivo = new File(Apoio.getPathArmazenamentoAnuncios(this, sData), iQuantidadeFotosTiradas + ".mp4");
                    File fileDir = new File(Apoio.getPathArmazenamentoAnuncios(this, sData));

                    if (fileAdicionarArquivo.exists())
                        fileAdicionarArquivo.delete();

                    //Cria o arquivo vazio no cartão de memória
                    fileAdicionarArquivo.createNewFile();
                    // The clip is read as base64 and decoded back into bytes before being written
                    // into the numbered file.
                    String sCaminhoVideoBase64 = Apoio.converteVideoBase64(this, data.getData());
                    byte[] arrByteArray = Apoio.converteBase64ByteArray(sCaminhoVideoBase64);
                    Apoio.gravaArquivo(arrByteArray, fileAdicionarArquivo);
                    // The list entry is added only when compression succeeds and the result is
                    // under the size limit, in onReceiveData.
                    new TaskCompressVideo(this, this, fileAdicionarArquivo, fileDir).execute();

                } else {
                    DialogAlerta.show(this, getString(R.string.erro_video_longo), getString(R.string.atencao), getString(R.string.ok));
                }
            }
        } else if (type.equals("jpg") || type.equals("jpeg") || type.equals("png")) {
            // Counts only photos, as onClick does, so a listed video does not use up the photo
            // limit.
            ArrayList<TipoImagem> tipoImagemAuxiliar = new ArrayList<>();

            for (int i = 0; i < arrImagens.size(); i++) {
                if (arrImagens.get(i).iFlVideo == 0) {
                    tipoImagemAuxiliar.add(arrImagens.get(i));
                }
            }

            // Photos go through the crop screen first. They are added to the list only when UCrop
            // returns.
            if (tipoImagemAuxiliar.size() < iQuantidadeFoto) {
                Apoio.abreTelaRecortaImagemCadastroPet(this, data.getData(), "foto", Apoio.getPathImagesSDCard(this));
            } else {
                DialogAlerta.show(this, getString(R.string.plano_qtde_maxima), getString(R.string.atencao), getString(R.string.ok));
            }
        } else {
            // Any extension other than mp4, jpg, jpeg or png is refused.
            DialogAlerta.show(this, getString(R.string.erro_arquivo_invalido), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    /**
     * Resultado de atividades iniciadas via startActivityForResult.
     * <p>
     * Este método é responsável por receber dados de atividades chamadas
     * via startActivityForResult().
     *
     * @param requestCode - Identificador de request
     * @param resultCode  - Resultado da activity chamada
     * @param data        - Dados vindos da activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are told apart by request code. Cancelled or failed results are ignored or undo
        // the file number they reserved.
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // A cancelled pick returns before data is read.
            if (requestCode == Const.REQUEST_PICK) {
                if (resultCode != RESULT_OK)
                    return;
                adicionaArquivoGaleria(data);

            } else if (requestCode == UCrop.REQUEST_CROP) {
                // A crop result adds a photo. It comes from either the camera or the gallery,
                // because both go through the crop screen.
                if (resultCode == RESULT_OK) {
                    // Unlike video, a photo takes its number only after the crop succeeds, so
                    // nothing has to be released on cancel.
                    iQuantidadeFotosTiradas = iQuantidadeFotosTiradas + 1;
                    final Uri resultUri = UCrop.getOutput(data);
                    Bitmap bmGaleria = BitmapFactory.decodeFile(resultUri.getPath());
                    File fileAdicionarArquivo = new File(Apoio.getPathArmazenamentoAnuncios(this, sData), iQuantidadeFotosTiradas + ".png");

                    if (fileAdicionarArquivo.exists())
                        fileAdicionarArquivo.delete();

                    //Cria o arquivo vazio no cartão de memória
                    fileAdicionarArquivo.createNewFile();
                    // The cropped bitmap is encoded to base64 and decoded back into bytes before
                    // being written into the numbered file.
                    String sImagemBase64 = Apoio.converteParaBase64(bmGaleria);
                    byte[] arrByteArray = Apoio.converteBase64ByteArray(sImagemBase64);
                    Apoio.gravaArquivo(arrByteArray, fileAdicionarArquivo);

                    // The entry holds only the video flag. The adapter uses the numbered file for
                    // the image.
                    TipoImagem tipoImagem = new TipoImagem();
                    tipoImagem.bitmapFotoVideo = null;
                    tipoImagem.iFlVideo = 0;
                    arrImagens.add(tipoImagem);

                    // The entry is added even if the adapter is missing, and in that case only an
                    // error is shown.
                    if (adapterFotoCadastroPet != null) {
                        atualizaLista();

                        if (dlgTipoImagem != null)
                            dlgTipoImagem.dismiss();
                        rcvFotosPet.smoothScrollToPosition(arrImagens.size());
                    } else {
                        DialogAlerta.show(this, getString(R.string.erro_exception_sem_conexao), getString(R.string.atencao), getString(R.string.ok));
                    }

                    // Clears the temporary images folder, which holds the camera's "foto.png" and
                    // any crop output.
                    Apoio.apagaArquivosPasta(Apoio.getPathImagesSDCard(this));
                }

            } else if (requestCode == Const.CAMERA_CAPTURA) {
                if (resultCode == RESULT_OK) {
                    // Uses the URI saved by abreTelaCamera to crop the capture before it is added.
                    Apoio.abreTelaRecortaImagemCadastroPet(this, uri, "fotoCrop", Apoio.getPathImagesSDCard(this));
                }

            } else if (requestCode == Const.RETORNO_CAPTURA_VIDEO) {
                if (resultCode == RESULT_OK) {
                    // The recording is already in its numbered file, so it goes straight to
                    // compression.
                    File fileDir = new File(Apoio.getPathArmazenamentoAnuncios(this, sData));
                    Uri uri = Uri.fromFile(fileVideoGravado);
                    String sVideoEmBase64 = Apoio.converteVideoBase64(this, uri);
                    byte[] arrByteArray = Apoio.converteBase64ByteArray(sVideoEmBase64);
                    // The video is read as base64 and written back as bytes over the same file
                    // before compression.
                    Apoio.gravaArquivo(arrByteArray, fileVideoGravado);
                    new TaskCompressVideo(this, this, fileVideoGravado, fileDir).execute();
                    rcvFotosPet.smoothScrollToPosition(arrImagens.size());
                } else {
                    // On cancel the empty reserved file is deleted and its number released, so the
                    // next file reuses it.
                    fileVideoGravado.delete();
                    iQuantidadeFotosTiradas = iQuantidadeFotosTiradas - 1;
                }

            } else if (requestCode == 1016) {

                // The result for this request code is read as a purchase response. It is processed
                // only when both the activity result and the response code report success.
                if (resultCode == RESULT_OK && GerenciadorCompras.retornaCodigoResposta(data) == 0) {
                    final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    JSONObject jo = new JSONObject(purchaseData);
                    // Uses "token" if present and otherwise "purchaseToken", so either JSON field
                    // works.
                    String sTokenCompra = jo.optString("token", jo.optString("purchaseToken"));
                    gerenciadorCompras.consomeItem(sTokenCompra);
                    // The item is consumed before the server is told. The purchase JSON is sent as
                    // proof, and the ad id comes from the earlier save.
                    new TaskAlteraAnuncioPago(this, this, lCdAnuncio, 1, purchaseData, (short) 0, 0.0, (short) 0,
                            Apoio.retornaConfigValorStringNormal(this, "PREFS_LATITUDE"),
                            Apoio.retornaConfigValorStringNormal(this, "PREFS_LONGITUDE")).execute();

                } else {
                    // A failed or cancelled purchase only shows this message. Pressing OK resets
                    // the upload index without leaving the screen.
                    dlgErro = Apoio.criarAlertDialog(this, getString(R.string.ok), "", getString(R.string.atencao), getString(R.string.msg_impossivel_concluir_compra), this);
                    dlgErro.setCancelable(false);
                    dlgErro.show();
                    Apoio.trocaCoresBotoesDialog(dlgErro, this);
                }
            }

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    /**
     * Click em positivo ou negativo
     *
     * Chamado quando clicado no positivo ou negativo da dialog
     * @param dialog
     * @param which - Id do botão
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // Dialogs are matched by reference to the stored fields. A dialog not matched here has
            // no action.
            if (dialog == dlgTentarNovamente) {
                if (alertDialog != null)
                    alertDialog.dismiss();

                // Retry restarts the whole send, from a new sequence request back at item 0.
                if (which == DialogInterface.BUTTON_POSITIVE)
                    enviaParaServidor();

            } else if (dialog == dlgExcluir) {
                if (which == DialogInterface.BUTTON_POSITIVE)
                    removeFotoVideoTela(iPosicao);

            } else if (dialog == dlgErro) {
                // Any button resets the upload index, so the next send starts from the first item.
                iContFotosVideosEnviados = 0;

            } else if (dialog == dlgErroConfirmarStatus) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    removeConfigFinaliza(true);
                }
            } else if (dialog == dlgGanhouAnuncio) {
                // Any button ends the flow and deletes the local media folder once the award
                // message is read.
                removeConfigFinaliza(true);

            } else if (dialog == dlgEnviarDepois) {
                if (alertDialog != null)
                    alertDialog.dismiss();

                // Saving for later writes anuncio.dat and finishes without deleting the media.
                // Cancel only closes the dialogs and stays on the screen.
                if (which == DialogInterface.BUTTON_POSITIVE)
                    gravaDadosPastaFotosFinaliza();
            }

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    /**
     * Desconecta o serviço de pagamento quando a tela é destruída sem passar pelo voltar
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Releases billing if neither the back button nor a finish already did. A second call
            // does nothing because the field is cleared.
            anulaServicoPagamento();

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
        }
    }

    /**
     * Evento do botão voltar
     * <p>
     * Este método é responsável por retornar para a activity anterior ao ser
     * pressionado o botão de back no dispositivo móvel e proceder a lógica necessária.
     */
    @Override
    public void onBackPressed() {
        // The default back handling runs first. Billing is then released and the screen finishes
        // with RESULT_CANCELED, leaving the media files on disk.
        super.onBackPressed();
        try {
            anulaServicoPagamento();
            Apoio.finalizaActivity(this, Activity.RESULT_CANCELED);

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(this), Apoio.getArqErr());
            DialogAlerta.show(this, Apoio.getMsgErr(getClass(), e), getString(R.string.atencao), getString(R.string.ok));
        }
    }
}
