/*
 * First step of creating an ad: loads the available plans, preselects the first one and lets the
 * user switch. The chosen plan is copied into an EnvioAnuncioServidor draft, which is handed to
 * FrmAnuncioCadastroPet together with the plan's photo, video and urgency limits. carregaDados
 * builds a fresh draft, a timestamped storage folder and a plan request. Every plan response, from
 * the server or the OFFLINE_PLANOS cache, then starts a new Google Play services location client
 * whose updates are stored locally and sent to the server. A RESULT_OK from the pet form finishes
 * this screen with RESULT_OK, and back deletes the folder and finishes with RESULT_CANCELED.
 */
package br.com.jalnerio.telas;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import br.com.jalnerio.R;
import br.com.jalnerio.adapters.AdapterPlanos;
import br.com.jalnerio.base.OblevexActivity;
import br.com.jalnerio.base.OblevexClick;
import br.com.jalnerio.constant.Const;
import br.com.jalnerio.model.Anuncios;
import br.com.jalnerio.model.EnvioAnuncioServidor;
import br.com.jalnerio.model.Planos;
import br.com.jalnerio.model.Transacoes;
import br.com.jalnerio.tasks.TaskAtualizaCoordenadaUsuario;
import br.com.jalnerio.tasks.TaskObtemPlanos;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.LnlTentarNovamente;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class FrmAnuncioPlanos extends OblevexActivity implements View.OnClickListener,
                                                                GoogleApiClient.ConnectionCallbacks,
                                                                GoogleApiClient.OnConnectionFailedListener,
                                                                LocationListener{


    //####################################################################################################################################
    //PROPRIEDADES
    //
    private Toolbar toolbar = null;
    private Button cmdSelecionaPlano = null;
    private RecyclerView rcvSelecionarPlano = null;
    private LinearLayout lnlErroAnuncioPlanos = null;
    private LinearLayout lnlListaVazia = null;

    private ArrayList<Planos> arrPlanos = null;
    private AdapterPlanos adapterPlanos = null;
    /**
     * Draft sent to the pet form; carregaDados replaces it and selecionaItem fills it.
     */
    private EnvioAnuncioServidor anuncioServidor = null;
    /**
     * These four are copied from the selected plan in selecionaItem and passed as extras: urgency,
     * photo limit, video flag as an int, and the Google plan code.
     */
    private boolean bUrgente = false;
    private int iQuantidadeFotos = 0;
    private int iFlVideo = 0;
    private String sCdPlano = "";
    private OblevexClick oblevexClick = null;
    /**
     * Timestamp that names the storage folder. It stays empty until the first carregaDados, and
     * the cleanup there checks for that.
     */
    private String sData = "";

    /**
     * Location client and request. carregaEndereco replaces them on each plan response, and
     * paraAtualizacoesLocalizacao tears them down.
     */
    private GoogleApiClient googleApiClient = null;
    private LocationRequest locationRequest = null;
    //
    //FIM PROPRIEDES
    //####################################################################################################################################

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the views already exist when the base
		// class's creation runs.
		setContentView(R.layout.frm_anuncio_planos);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void iniciaControles() throws Exception {
        cmdSelecionaPlano = (Button) findViewById(R.id.cmdSelecionaPlano);
        rcvSelecionarPlano = (RecyclerView) findViewById(R.id.rcvSelecionarPlano);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        lnlErroAnuncioPlanos = (LinearLayout) findViewById(R.id.lnlPrincipal);
        lnlListaVazia = (LinearLayout) findViewById(R.id.lnlListaVazia);

        // Adds the back arrow and the plans title to the toolbar; a tap on its home item is
        // handled in onOptionsItemSelected.
        Apoio.adicionaBotaoVoltarToolbar(this, toolbar, this, false, getString(R.string.actionbar_planos));

        oblevexClick = new OblevexClick(this);

        //listeners
        cmdSelecionaPlano.setOnClickListener(oblevexClick);
	}

	@Override
	public void carregaDados() throws Exception {
        // A new draft on each call drops any plan chosen before a retry.
        anuncioServidor = new EnvioAnuncioServidor();
        anuncioServidor.anuncios = new Anuncios();
        anuncioServidor.transacoes = new Transacoes();
        anuncioServidor.arrAnunciosFoto = new ArrayList<>();

        // The 14-digit timestamp names this ad's storage folder. It goes to the pet form as
        // EXTRA_NOME_PASTA and the folder is deleted on back. Each call produces a new name, so a
        // retry first deletes the folder of the call before it.
        if (!sData.equals(""))
            Apoio.apagaPastaImagensCache(Apoio.getPathArmazenamentoAnuncios(FrmAnuncioPlanos.this, sData));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        sData = sdf.format(new Date());
        String sPath = Apoio.getPathArmazenamentoAnuncios(FrmAnuncioPlanos.this, sData);
        Apoio.criaPastaArmazenamentoAnuncios(FrmAnuncioPlanos.this, sPath);

        // The plans arrive in onReceiveData under TaskObtemPlanos.
        new TaskObtemPlanos(FrmAnuncioPlanos.this, FrmAnuncioPlanos.this).execute();
	}

    //PREENCHE LISTA DE PLANOS
    private void preencheListaPlanos() throws Exception
    {
        // Builds a new vertical adapter over arrPlanos; its item taps come back to onReceiveData
        // under AdapterPlanos.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(FrmAnuncioPlanos.this, LinearLayoutManager.VERTICAL, false);
        rcvSelecionarPlano.setLayoutManager(linearLayoutManager);
        adapterPlanos = new AdapterPlanos(FrmAnuncioPlanos.this, this, arrPlanos);
        rcvSelecionarPlano.setAdapter(adapterPlanos);
        adapterPlanos.notifyDataSetChanged();
    }

    //SELECIONA PLANO
    private void selecionaItem(int iPosicao) throws Exception
    {
        // Marks the plan at iPosicao as open (bAberto) and every other plan as closed, then copies
        // that plan into the draft and the extra fields. For example, with three plans and
        // iPosicao 2, plans 0 and 1 end false and plan 2 ends true. A position outside the list
        // closes every plan and leaves the draft as it was.
        Planos planos;

        for (int i = 0; i < arrPlanos.size(); i++) {
            planos = arrPlanos.get(i);

            if (i == iPosicao)
            {
                planos.bAberto = true;
                anuncioServidor.anuncios.lCdPlano = planos.lCdPlano;
                // The user code is read from the stored CD_USUARIO config for both the ad and the
                // transaction. The transaction value is the plan's Android price.
                anuncioServidor.anuncios.lCdUsuario = Apoio.retornaConfigValorLongUsuario(this, "CD_USUARIO");
                anuncioServidor.anuncios.iFlCruzVermelha = planos.iFlUsaUrgencia;
                anuncioServidor.transacoes.lCdPlano = planos.lCdPlano;
                anuncioServidor.transacoes.fVlTransacao = planos.fVlPlanoAndroid;
                anuncioServidor.transacoes.lCdUsuario = Apoio.retornaConfigValorLongUsuario(this, "CD_USUARIO");
                sCdPlano = planos.sCdPlanoGoogle;
                anuncioServidor.transacoes.sDtAprovacaoGateway = "0001-01-01 00:00:00";
                anuncioServidor.transacoes.sDtTransacao = "0001-01-01 00:00:00";

                iQuantidadeFotos = planos.iNrQtdeFoto;
                iFlVideo = planos.iFlVideo;

                // Any nonzero iFlUsaUrgencia counts as urgent; the raw value also goes to
                // iFlCruzVermelha above.
                if(planos.iFlUsaUrgencia == 0)
                {
                    bUrgente = false;
                }
                else
                {
                    bUrgente = true;
                }
            }
            else
            {
                planos.bAberto = false;
            }

            arrPlanos.set(i, planos);
        }

        // One refresh after the loop redraws the open state of every item.
        adapterPlanos.notifyDataSetChanged();
    }

    private void carregaEndereco() throws Exception
    {
        // A retry's plan response replaces the client of the response before it.
        paraAtualizacoesLocalizacao();
        // Builds the location client and a high-accuracy request, then connects. onConnected
        // starts the updates once the connection is up.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10000)         // 10 seconds, in milliseconds
                .setFastestInterval(1000)  // 1 second, in milliseconds
                .setSmallestDisplacement(100); //100 metros

        googleApiClient.connect();
    }

    //PARA AS ATUALIZACOES DE LOCALIZACAO E DESCONECTA O CLIENTE
    private void paraAtualizacoesLocalizacao() throws Exception
    {
        // Does nothing when no client has been built yet. A client that is not connected is still
        // disconnected.
        if (googleApiClient != null)
        {
            // removeLocationUpdates needs a connected client.
            if (googleApiClient.isConnected())
            {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, FrmAnuncioPlanos.this);
            }
            googleApiClient.disconnect();
        }
    }

	//ABRE TELA FORMULARIO ANUNCIO
	private void abreTelaCadastroPet() throws Exception
	{
		// Hands the draft and the selected plan's limits to the pet form, and sData names the
		// folder created in carregaDados. The result comes back to onActivityResult under
		// RETORNO_TELA_ANUNCIO_CADASTRO_PET.
		Intent iMinhaIntent = new Intent(FrmAnuncioPlanos.this, FrmAnuncioCadastroPet.class);
		iMinhaIntent.putExtra("EXTRA_ANUNCIO_SERVIDOR", anuncioServidor);
        iMinhaIntent.putExtra("EXTRA_URGENTE", bUrgente);
        iMinhaIntent.putExtra("EXTRA_QTDE_FOTOS", iQuantidadeFotos);
        iMinhaIntent.putExtra("EXTRA_PERMITE_VIDEO", iFlVideo);
        iMinhaIntent.putExtra("EXTRA_CD_PLANO_GOOGLE", sCdPlano);
        iMinhaIntent.putExtra("EXTRA_NOME_PASTA", sData);
		startActivityForResult(iMinhaIntent, Const.RETORNO_TELA_ANUNCIO_CADASTRO_PET);
	}


    //REDEFINICAO METODOS
    //

    //CLIQUES TOOLBAR
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar arrow runs the same onBackPressed cleanup as the system back key. Returning
        // true reports every item as handled.
        super.onOptionsItemSelected(item);

        try
        {
            switch (item.getItemId())
            {
                case android.R.id.home:
                     onBackPressed();
                    break;
            }
        }
        catch (Exception ex)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogsSDCard(FrmAnuncioPlanos.this), Apoio.getArqErr());
            DialogAlerta.show(FrmAnuncioPlanos.this, Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao), getString(R.string.ok));
        }

        return true;
    }

    //#############
    //LISTENERS
    //

    @Override
    public void onClick(View v)
    {
        // Only the select-plan button is handled; it opens the pet form with whatever plan
        // selecionaItem copied last.
        try
        {
            //seleciona plano
            if (v == cmdSelecionaPlano)
            {
                abreTelaCadastroPet();
            }
        }
        catch (Exception ex)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogsSDCard(FrmAnuncioPlanos.this), Apoio.getArqErr());
            DialogAlerta.show(FrmAnuncioPlanos.this, Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    //RETORNO
    @Override
    public void onReceiveData(Class cNomeClasse, int iIdParametro, boolean bSucesso, Object... parametroRetorno)
    {
        String sErro;
        Gson gson;

        try
        {
            //adapter planos
            if(cNomeClasse == AdapterPlanos.class)
            {
                // Position from the adapter tap. Negative positions and taps outside lnlItem are
                // ignored.
                int iPosicao = (int) parametroRetorno[0];

                if(iPosicao >= 0)
                {
                    //item
                    if (iIdParametro == R.id.lnlItem)
                    {
                        selecionaItem(iPosicao);
                    }
                }
            }
            //planos
            else if(cNomeClasse == TaskObtemPlanos.class)
            {
                //campos
                String sRetornoPlanos;

                if(bSucesso == true)
                {
                    // On success parametroRetorno[0] is the plan list. When there are any plans,
                    // the first one is selected right away, so the draft already holds a plan
                    // before any tap.
                    arrPlanos = (ArrayList<Planos>) parametroRetorno[0];

                    LnlTentarNovamente.escondeViewErro(lnlErroAnuncioPlanos);

                    if(arrPlanos.size() == 0)
                    {
                        lnlListaVazia.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        lnlListaVazia.setVisibility(View.GONE);
                        preencheListaPlanos();
                        selecionaItem(0);
                    }
                }
                else
                {
                    //tenta os planos gravados offline
                    gson = Apoio.criaGsonPadrao();
                    // On failure the plans cached as JSON under OFFLINE_PLANOS are used instead,
                    // and Gson needs the TypeToken to rebuild the generic ArrayList<Planos>. An
                    // empty cached string counts as no cache.
                    sRetornoPlanos = Apoio.retornaConfigValorStringNormal(this, "OFFLINE_PLANOS");
                    if(sRetornoPlanos.equals("") == false)
                    {
                        arrPlanos = gson.fromJson(sRetornoPlanos, new TypeToken<ArrayList<Planos>>(){}.getType());
                        if(arrPlanos.size() == 0)
                        {
                            lnlListaVazia.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            lnlListaVazia.setVisibility(View.GONE);
                            preencheListaPlanos();
                            selecionaItem(0);
                        }
                    }
                    else
                    {
                        // With no cache, parametroRetorno[0] is the error message. The retry view
                        // is tagged with this class so that its tap returns here.
                        sErro = (String) parametroRetorno[0];
                        LnlTentarNovamente lnlTentarNovamente = new LnlTentarNovamente(this);
                        lnlTentarNovamente.mostrarViewErro(this, lnlErroAnuncioPlanos, sErro, getString(R.string.tentar_novamente), getClass());
                    }
                }

                // Location updates start after every plan response, whether it succeeded or
                // failed, on a new client.
                carregaEndereco();
            }
            //erro lnl tentar novamente
            else if (cNomeClasse == LnlTentarNovamente.class)
            {
                // A retry from this screen's error view runs carregaDados again, giving a new
                // draft, a new folder with the previous one deleted, and a new plan request.
                if((Class) parametroRetorno[0] == FrmAnuncioPlanos.class)
                {
                    carregaDados();
                }
            }
        }
        catch (Exception ex)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogsSDCard(FrmAnuncioPlanos.this), Apoio.getArqErr());
            DialogAlerta.show(FrmAnuncioPlanos.this, Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pet form closes this screen, with RESULT_OK; any other result leaves
        // it open so a plan can be picked again.
        if (requestCode == Const.RETORNO_TELA_ANUNCIO_CADASTRO_PET && resultCode == Activity.RESULT_OK)
        {
            try
            {
                Apoio.finalizaActivity(FrmAnuncioPlanos.this, Activity.RESULT_OK);
            }
            catch (Exception ex)
            {
                LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogsSDCard(FrmAnuncioPlanos.this), Apoio.getArqErr());
                DialogAlerta.show(FrmAnuncioPlanos.this, Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao), getString(R.string.ok));
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        try
        {
            // Deletes the folder named by sData after super.onBackPressed has run, then finishes
            // the screen with RESULT_CANCELED.
            Apoio.apagaPastaImagensCache(Apoio.getPathArmazenamentoAnuncios(FrmAnuncioPlanos.this, sData));

            Apoio.finalizaActivity(FrmAnuncioPlanos.this, Activity.RESULT_CANCELED);
        }
        catch (Exception ex)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogsSDCard(FrmAnuncioPlanos.this), Apoio.getArqErr());
            DialogAlerta.show(FrmAnuncioPlanos.this, Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    // The updates go on while the pet form and the photos cover this screen, and end when it is
    // destroyed, after back or a successful result.
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        try
        {
            paraAtualizacoesLocalizacao();
        }
        catch (Exception ex)
        {
            // Errors while stopping the updates are only logged here, with no dialog.
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogsSDCard(FrmAnuncioPlanos.this), Apoio.getArqErr());
        }
    }

    //SOLICITA ATUALIZACOES DE LOCALIZACAO
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // Runs when the client connects, and also from onRequestPermissionsResult with a null
        // bundle once permission is granted.
        try
        {
            // Permission is requested only when neither coarse nor fine location is granted. No
            // updates are started on that path; onRequestPermissionsResult starts them once granted.
            if (ActivityCompat.checkSelfPermission(FrmAnuncioPlanos.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                // Solicita permissão
                ActivityCompat.requestPermissions(FrmAnuncioPlanos.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            }
            else
            {
                //se ligado
                if(Apoio.gpsLigado(FrmAnuncioPlanos.this) == true)
                {
                    //verifica se google client esta conectado
                    if (googleApiClient.isConnected()) {
                        // isConnected is checked again because this path can also be reached from
                        // onRequestPermissionsResult.
                        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, FrmAnuncioPlanos.this);
                    }
                }
                else
                {
                    // With GPS off the client is disconnected, and no updates run until the next
                    // plan response builds a new client.
                    googleApiClient.disconnect();
                }
            }
        }
        catch (Exception ex)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogsSDCard(FrmAnuncioPlanos.this), Apoio.getArqErr());
            DialogAlerta.show(FrmAnuncioPlanos.this, Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 0 is the one asked in onConnected; with either permission granted the
        // updates start as they would have there.
        if (requestCode == 0 && (ActivityCompat.checkSelfPermission(FrmAnuncioPlanos.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED))
        {
            // The grant is read from the current permission state, not from grantResults.
            onConnected(null);
        }
    }

    @Override
    public void onLocationChanged(Location location)
    {
        //campos
        double dLatitudeAtual, dLongitudeAtual;

        try
        {
            // Each update is stored locally through Apoio.armazenaDadosLatLong and sent to the
            // server by TaskAtualizaCoordenadaUsuario, one task per update.
            dLatitudeAtual = location.getLatitude();
            dLongitudeAtual = location.getLongitude();

            // String.valueOf on a double always uses a dot, so -23.55 becomes "-23.55" whatever
            // the device locale.
            Apoio.armazenaDadosLatLong(this, String.valueOf(dLatitudeAtual), String.valueOf(dLongitudeAtual));

            new TaskAtualizaCoordenadaUsuario(this, this, String.valueOf(dLatitudeAtual), String.valueOf(dLongitudeAtual)).execute();
        }
        catch (Exception ex)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogsSDCard(FrmAnuncioPlanos.this), Apoio.getArqErr());
            DialogAlerta.show(FrmAnuncioPlanos.this, Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    /**
     * A failed connection is not handled, so no updates run until a later plan response builds a
     * new client.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }
    //
    //FIM LISTENERS


}
