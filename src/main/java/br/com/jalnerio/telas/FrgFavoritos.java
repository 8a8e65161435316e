/*
 * Shows the logged-in user's favorite ads in a pull-to-refresh list and lets the user open an ad's
 * details or remove it from favorites. Every reload goes through recarregaLista, which shows
 * either the login notice or the main panel. A logged-in reload fetches from the server only while
 * the shared preference PREFS_ATUALIZA_FAVORITOS is true. Task results and adapter clicks all come
 * back through onReceiveData, which branches on the class that sent them. A successful fetch
 * clears that flag, while pull-to-refresh and a successful removal set it again before reloading.
 */
package br.com.jalnerio.telas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import br.com.jalnerio.R;
import br.com.jalnerio.adapters.AdapterFavoritos;
import br.com.jalnerio.base.OblevexClick;
import br.com.jalnerio.base.OblevexFragment;
import br.com.jalnerio.constant.Const;
import br.com.jalnerio.model.ObtemAnunciosRetorno;
import br.com.jalnerio.model.ObtemFavoritosRetorno;
import br.com.jalnerio.tasks.TaskCadastraFavorito;
import br.com.jalnerio.tasks.TaskFavoritos;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.LnlTentarNovamente;

import java.util.ArrayList;
import java.util.Locale;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class FrgFavoritos extends OblevexFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {


    //####################################################################################################################################
    //PROPRIEDADES
    //

    private RecyclerView rcvFavoritos = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * Bound to the lnlPrincipal view: it holds the list while the user is logged in and also hosts
     * the retry view when a fetch fails.
     */
    private LinearLayout lnlErroFavorito = null;
    private LinearLayout lnlAvisoLogar = null;
    private LinearLayout lnlAvisoListaVazia = null;
    private Button cmdFazerLogin = null;
    private OblevexClick oblevexClick = null;

    /**
     * Last list returned by TaskFavoritos; positions from adapter clicks index into it, so it has
     * to match the list the adapter was built on.
     */
    private ArrayList<ObtemFavoritosRetorno> arrFavoritos = null;
    private AdapterFavoritos adapterFavoritos = null;
    /**
     * Request object for the most recent removal, rebuilt on every tap of the favorite icon.
     */
    private ObtemAnunciosRetorno obtemAnunciosRetornoFavoritos = null;
    //
    //FIM PROPRIEDADES
    //####################################################################################################################################

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = null;
        try
        {
            layout = inflater.inflate(R.layout.frg_favoritos, container, false);
            iniciaFluxoDados(layout);

        }
        catch (Exception ex)
        {
            // Any exception while inflating or loading is logged to the SD card error file and
            // shown in a dialog. The method then returns the layout if inflation got that far, or
            // null.
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogsSDCard(getActivity()), Apoio.getArqErr());
            DialogAlerta.show(getActivity(), Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao), getString(R.string.ok));
        }

        return layout;
    }

    @Override
    public void iniciaControles(View layout) throws Exception {
        rcvFavoritos = (RecyclerView) layout.findViewById(R.id.rcvFavoritos);
        swipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipeRefresh);
        lnlErroFavorito = (LinearLayout) layout.findViewById(R.id.lnlPrincipal);
        lnlAvisoLogar = (LinearLayout) layout.findViewById(R.id.lnlAvisoLogar);
        lnlAvisoListaVazia = (LinearLayout) layout.findViewById(R.id.lnlAvisoListaVazia);
        cmdFazerLogin = (Button) layout.findViewById(R.id.cmdFazerLogin);

        // Clicks go through OblevexClick, which is built on this fragment, and end up in onClick.
        oblevexClick = new OblevexClick(this);

        // Pull-to-refresh calls onRefresh on this fragment.
        swipeRefreshLayout.setOnRefreshListener(this);
        cmdFazerLogin.setOnClickListener(oblevexClick);
    }

    @Override
    public void carregaDados(View layout) throws Exception {
        // Relies on the views found in iniciaControles, so it has to run after them.
        recarregaLista();
    }

    /**
     * Starts TaskFavoritos for the stored CD_USUARIO only when PREFS_ATUALIZA_FAVORITOS is true,
     * and its result comes back in onReceiveData. With the flag false nothing is fetched, the list
     * keeps its current contents and only the refresh spinner is stopped.
     */
    private void recebeFavoritos() throws Exception
    {
        Boolean bAtualiza;

        bAtualiza = Apoio.retornaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_FAVORITOS");

        if(bAtualiza == true)
        {
            long lCdUsuario = Apoio.retornaConfigValorLongUsuario(getActivity(), "CD_USUARIO");
            new TaskFavoritos(getActivity(), this, lCdUsuario).execute();
        }
        else
        {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Single entry point for every reload: first load, refresh, retry, removal and return from
     * other screens. When logged out, the login notice replaces both the main panel and the
     * empty-list notice and nothing is fetched. When logged in, the main panel is shown and
     * recebeFavoritos decides whether to fetch.
     */
    public void recarregaLista() throws Exception
    {
        boolean bLogado;

        //campos
        bLogado = Apoio.verificaUsuarioLogado(getActivity());

        if(bLogado == true)
        {
            lnlAvisoLogar.setVisibility(View.GONE);
            lnlErroFavorito.setVisibility(View.VISIBLE);
            recebeFavoritos();
        }
        else
        {
            lnlAvisoLogar.setVisibility(View.VISIBLE);
            lnlErroFavorito.setVisibility(View.GONE);
            lnlAvisoListaVazia.setVisibility(View.GONE);
        }
    }
    
    /**
     * Rebuilds the layout manager and a new adapter over arrFavoritos after each successful fetch.
     * It uses a 3-column grid when Apoio.verificaOrientacaoTela returns true and a vertical list
     * otherwise. Taps on this adapter reach onReceiveData's AdapterFavoritos branch with the item
     * position.
     */
    private void preencheListaFavoritos() throws Exception
    {
        //campos
        boolean bTelaGrande;

        bTelaGrande = Apoio.verificaOrientacaoTela(getActivity());

        if(bTelaGrande == true)
        {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
            rcvFavoritos.setLayoutManager(gridLayoutManager);
        }
        else
        {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            rcvFavoritos.setLayoutManager(linearLayoutManager);
        }

        adapterFavoritos = new AdapterFavoritos(getActivity(), this, arrFavoritos);
        rcvFavoritos.setAdapter(adapterFavoritos);
        adapterFavoritos.notifyDataSetChanged();
    }

    /**
     * The distance arrives already formatted as text, for example "3.46 KM" or the not-informed
     * string. Whatever the details screen returns, onActivityResult reloads the list.
     */
    private void abreTelaDetalhesAdocao(long lCdAnuncio, String sDistancia) throws Exception
    {
        Intent it = new Intent(getActivity(), FrmAdocaoDetalhes.class);
        it.putExtra("CD_ANUNCIO", lCdAnuncio);
        it.putExtra("EXTRA_VALOR_DISTANCIA", sDistancia);
        startActivityForResult(it, Const.RETORNO_TELA_DETALHES);
    }

    /**
     * Only a RESULT_OK from the login screen reloads the list; see onActivityResult.
     */
    private void abreTelaLogin() throws Exception
    {
        Intent it = new Intent(getActivity(), FrmLogin.class);
        startActivityForResult(it, Const.RETORNO_TELA_LOGIN);
    }

    /**
     * Sends the ad at iPosicao to TaskCadastraFavorito with bFlFavorito set to false; only
     * lCdAnuncio and the flag are filled. On success onReceiveData sets the refresh flag and
     * reloads, which is what refetches the list.
     */
    private void selecionaFavorito(int iPosicao) throws Exception
    {
        obtemAnunciosRetornoFavoritos = new ObtemAnunciosRetorno();
        obtemAnunciosRetornoFavoritos.lCdAnuncio = arrFavoritos.get(iPosicao).lCdAnuncio;
        obtemAnunciosRetornoFavoritos.bFlFavorito = false;

        new TaskCadastraFavorito(getActivity(), this, obtemAnunciosRetornoFavoritos).execute();
    }

    //####################################################################################################################################
    //LISTENERS
    //

    @Override
    public void onReceiveData(Class cNomeClasse, int iIdParametro, boolean bSucesso, Object... parametroRetorno)
    {
        String sMensagemErro;
        StringBuilder sbDistancia;
        double dValorDistancia, dLatitudeAtual, dLongitudeAtual;

        try
        {
            //adapter
            if(cNomeClasse == AdapterFavoritos.class)
            {
                int iPosicao = (int) parametroRetorno[0];

                // A negative position is dropped without any action.
                if(iPosicao >= 0)
                {
                    //item
                    if (iIdParametro == R.id.lnlItem)
                    {
                        long lCodigoAnuncio = arrFavoritos.get(iPosicao).lCdAnuncio;

                        dLatitudeAtual = Apoio.retornaDadosLatLong(getActivity(), "PREFS_LATITUDE");
                        dLongitudeAtual = Apoio.retornaDadosLatLong(getActivity(), "PREFS_LONGITUDE");

                        sbDistancia = new StringBuilder();

                        // A distance is computed only when the ad has a latitude string and a
                        // current latitude is stored; a stored latitude of exactly 0 counts as
                        // missing. The ad's coordinates are parsed with English number rules, with
                        // 0.0 as the fallback argument, and the unit is kilometres ("K").
                        if((arrFavoritos.get(iPosicao).sDsLatitude.equals("") == false) && (dLatitudeAtual != 0))
                        {
                            dValorDistancia = Apoio.calculaDistancia(dLatitudeAtual, dLongitudeAtual, Apoio.tryParseCulturaIngles(arrFavoritos.get(iPosicao).sDsLatitude, 0.0), Apoio.tryParseCulturaIngles(arrFavoritos.get(iPosicao).sDsLongitude, 0.0), "K");
                            // Locale.US keeps a dot as the decimal separator whatever the device
                            // language, so 3.456 becomes "3.46", and then " KM" is appended.
                            sbDistancia.append(String.format(Locale.US, "%.2f", dValorDistancia));
                            sbDistancia.append(" KM");
                        }
                        else
                        {
                            sbDistancia.append(getString(R.string.distancia_nao_informada));
                        }

                        abreTelaDetalhesAdocao(lCodigoAnuncio, sbDistancia.toString());
                    }
                    //imagem favorito
                    else if (iIdParametro == R.id.imgFavorito)
                    {
                        selecionaFavorito(iPosicao);
                    }
                }
            }
            //obtem favoritos
            else if (cNomeClasse == TaskFavoritos.class)
            {
                //campos
                ArrayList<ObtemFavoritosRetorno> arrObtemFavoritosRetorno;

                if (bSucesso == true)
                {
                    // On success parametroRetorno[0] is the list and may be null. The copy below
                    // exists only to count it, treating null as empty.
                    arrFavoritos = (ArrayList<ObtemFavoritosRetorno>) parametroRetorno[0];
                    arrObtemFavoritosRetorno = new ArrayList<ObtemFavoritosRetorno>();

                    LnlTentarNovamente.escondeViewErro(lnlErroFavorito);

                    if (arrFavoritos != null)
                    {
                        arrObtemFavoritosRetorno.addAll(arrFavoritos);
                    }

                    // An empty result shows the empty-list notice in place of the main panel; the
                    // adapter is still rebuilt below in either case.
                    if (arrObtemFavoritosRetorno.size() == 0)
                    {
                        lnlErroFavorito.setVisibility(View.GONE);
                        lnlAvisoListaVazia.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        lnlErroFavorito.setVisibility(View.VISIBLE);
                        lnlAvisoListaVazia.setVisibility(View.GONE);
                    }

                    preencheListaFavoritos();

                    // Clearing the flag means later reloads, such as returning from details, keep
                    // this list instead of fetching again until a refresh or a removal sets the
                    // flag back.
                    Apoio.gravaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_FAVORITOS", false);
                    swipeRefreshLayout.setRefreshing(false);
                }
                else
                {
                    // On failure parametroRetorno[0] is the error message.
                    // PREFS_ATUALIZA_FAVORITOS stays true, so the retry does refetch.
                    sMensagemErro = (String) parametroRetorno[0];

                    lnlAvisoListaVazia.setVisibility(View.GONE);

                    LnlTentarNovamente lnlTentarNovamente;
                    lnlTentarNovamente = new LnlTentarNovamente(getActivity());

                    LnlTentarNovamente.escondeViewErro(lnlErroFavorito);
                    // Passing getClass() tags the retry view. Its tap comes back as a
                    // LnlTentarNovamente event whose parametroRetorno[0] is FrgFavoritos.class,
                    // handled below.
                    lnlTentarNovamente.mostrarViewErro(this, lnlErroFavorito, sMensagemErro, getString(R.string.tentar_novamente), getClass());
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
            //cadastra favorito
            else if(cNomeClasse == TaskCadastraFavorito.class)
            {
                if(bSucesso == true)
                {
                    // Marks this list stale so that recarregaLista really refetches, and sets
                    // PREFS_ATUALIZA_ADOCOES for the adoption list. A failed removal changes
                    // nothing here.
                    Apoio.gravaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_FAVORITOS", true);
                    Apoio.gravaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_ADOCOES", true);
                    recarregaLista();
                }
            }
            //erro lnl tentar novamente
            else if (cNomeClasse == LnlTentarNovamente.class)
            {
                // Only retries raised by this fragment's own error view reload it.
                if((Class) parametroRetorno[0] == FrgFavoritos.class)
                {
                    recarregaLista();
                }
            }
        }
        catch (Exception ex)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogsSDCard(getActivity()), Apoio.getArqErr());
            DialogAlerta.show(getActivity(), Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onRefresh()
    {
        try
        {
            // Forcing the flag makes pull-to-refresh reach the server instead of only stopping the
            // spinner in recebeFavoritos.
            Apoio.gravaPrefsValorBoolean(getActivity(), "PREFS_ATUALIZA_FAVORITOS", true);
            recarregaLista();
        }
        catch (Exception ex)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogsSDCard(getActivity()), Apoio.getArqErr());
            DialogAlerta.show(getActivity(), Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao), getString(R.string.ok));
        }
    }


    @Override
    public void onClick(View v) {
        try {
            // The login button is the only view this handler acts on.
            if (v == cmdFazerLogin)
            {
                abreTelaLogin();
            }
        }
        catch(Exception ex)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogsSDCard(getActivity()), Apoio.getArqErr());
            DialogAlerta.show(getActivity(), Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao), getString(R.string.ok));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        try
        {
            // Returning from details reloads whatever the result code. The list is refetched only
            // if PREFS_ATUALIZA_FAVORITOS was set true in the meantime; otherwise the reload just
            // re-applies the login check and the panels.
            if(requestCode == Const.RETORNO_TELA_DETALHES)
            {
                recarregaLista();
            }
            //login
            else if(requestCode == Const.RETORNO_TELA_LOGIN)
            {
                if(resultCode == Activity.RESULT_OK)
                {
                    recarregaLista();
                }
            }
        }
        catch(Exception ex)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogsSDCard(getActivity()), Apoio.getArqErr());
            DialogAlerta.show(getActivity(), Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao), getString(R.string.ok));
        }
    }
    //
    //FIM LISTENERS
    //####################################################################################################################################

}
