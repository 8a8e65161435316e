/*
 * Binds a list of ObtemAnunciosRetorno items to RecyclerView rows inflated from lst_adocoes, where
 * each row shows either a pet listing or a sponsored card, chosen by iFlAnuncioPatrocinado. During
 * binding, every clickable widget gets its list position as a tag and an OblevexClick built around
 * this adapter as its listener. onClick then hands the view id, that position and a distance text
 * to the IComunicacaoGeral callback. Each RecyclerView callback catches its own exceptions, writes
 * them to a log file through LogTrace and shows an alert dialog instead of letting them reach the
 * RecyclerView.
 */
package br.com.jalnerio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.jalnerio.R;
import br.com.jalnerio.base.IComunicacaoGeral;
import br.com.jalnerio.base.OblevexClick;
import br.com.jalnerio.constant.Const;
import br.com.jalnerio.model.ObtemAnunciosRetorno;
import br.com.jalnerio.util.Apoio;

import java.util.ArrayList;
import java.util.Locale;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class AdapterAdocao extends RecyclerView.Adapter implements View.OnClickListener
{
    private Context context = null;
    private IComunicacaoGeral comunicacaoGeral = null;
    /**
     * The caller's list, kept by reference. Binding and getItemCount read it directly, so a change
     * the caller makes shows only after the adapter is notified.
     */
    private ArrayList<ObtemAnunciosRetorno> arrAnuncios = null;
    /**
     * Replaced on every onBindViewHolder call. All widgets bound in that call share the new
     * instance.
     */
    private OblevexClick oblevexClick = null;


    public AdapterAdocao(Context context, IComunicacaoGeral comunicacaoGeral, ArrayList<ObtemAnunciosRetorno> arrAnuncios)
    {
        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.arrAnuncios = arrAnuncios;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        Holder holder = null;

        try
        {
            // attachToRoot is false because the RecyclerView adds the row itself.
            View v = LayoutInflater.from(context).inflate(R.layout.lst_adocoes, parent, false);
            holder = new Holder(v);
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e),
                    context.getString(R.string.atencao), context.getString(R.string.ok));
        }

        // Stays null if inflation threw. The error is logged and shown, but null is still
        // returned.
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        oblevexClick = new OblevexClick(this);
        try
        {
            Holder recyclerHolder = (Holder) holder;
            ObtemAnunciosRetorno lstPet = arrAnuncios.get(position);

            // A value of 0 means a pet listing. Any other value shows the sponsored card and hides
            // the pet layout.
            if (lstPet.iFlAnuncioPatrocinado == 0)
            {
                recyclerHolder.lnlAnuncioPet.setVisibility(View.VISIBLE);
                recyclerHolder.cardAnuncioPatrocinado.setVisibility(View.GONE);
                // Size and visibility are set in both branches because a recycled holder may last
                // have shown the other kind of row.
                recyclerHolder.lnlAnuncio.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                recyclerHolder.lnlAnuncio.getLayoutParams().width  = ViewGroup.LayoutParams.MATCH_PARENT;

                // Both states set an icon so that a recycled row does not keep the previous item's
                // favorite icon.
                if (lstPet.bFlFavorito)
                    recyclerHolder.imgFavorito.setImageResource(R.mipmap.baseline_favorite_black_48);
                else
                    recyclerHolder.imgFavorito.setImageResource(R.mipmap.baseline_favorite_border_black_48);

                if (lstPet.bFlCruzVermelha)
                    recyclerHolder.lnlUrgencia.setVisibility(View.VISIBLE);
                else
                    recyclerHolder.lnlUrgencia.setVisibility(View.GONE);

                // Exibe distancia
                if ((lstPet.sDsLatitude.equals("")) || (lstPet.dNrRaioDistancia < 0d) ||
                    (Apoio.retornaConfigValorStringNormal(context, "PREFS_LATITUDE").equals("")))
                {
                    // Reached when the item has no latitude, its radius is negative, or no
                    // PREFS_LATITUDE is stored. Writing -1 into the item itself makes every later
                    // bind of this item take this branch as well.
                    lstPet.dNrRaioDistancia = -1d;
                    recyclerHolder.lblDistancia.setText(context.getString(R.string.distancia_nao_informada));
                }
                else
                {
                    // Locale.US keeps a dot as the decimal separator. For example, 3.456 becomes
                    // "3.46", so the label reads "3.46 KM".
                    String sDistancia = String.format(Locale.US, "%.2f", lstPet.dNrRaioDistancia);
                    recyclerHolder.lblDistancia.setText(sDistancia + " KM");
                }

                ((GradientDrawable)recyclerHolder.viewCorPlano.getBackground()).setColor(Color.parseColor(lstPet.sDsCorPlano));
                recyclerHolder.lblNomePlano.setText(lstPet.sDsPlano);
                recyclerHolder.lblNomeAnimal.setText(lstPet.sDsNomePet);
                Apoio.obtemImagemAnuncio(context, recyclerHolder.imgAnimal, lstPet.lCdAnuncioFoto, Const.TIPO_FOTO);

                // INVISIBLE hides the plan badge for free listings but keeps its space, so the row
                // layout does not shift.
                if (lstPet.bFlGratuito)
                    recyclerHolder.lnlPlano.setVisibility(View.INVISIBLE);
                else
                    recyclerHolder.lnlPlano.setVisibility(View.VISIBLE);

                // The position is captured at bind time. onClick passes this tag back as the item
                // index.
                recyclerHolder.imgFavorito.setTag(position);
                recyclerHolder.imgFavorito.setOnClickListener(oblevexClick);
                recyclerHolder.imgCompartilhar.setTag(position);
                recyclerHolder.imgCompartilhar.setOnClickListener(oblevexClick);
                recyclerHolder.imgChat.setTag(position);
                recyclerHolder.imgChat.setOnClickListener(oblevexClick);
                recyclerHolder.imgReportar.setTag(position);
                recyclerHolder.imgReportar.setOnClickListener(oblevexClick);

                recyclerHolder.lnlItem.setTag(position);
                // A second tag, keyed by the resource id R.string.valor_distancia, holds the
                // distance text just displayed. Only lnlItem gets this tag, so the other widgets
                // pass null for it in onClick.
                recyclerHolder.lnlItem.setTag(R.string.valor_distancia, recyclerHolder.lblDistancia.getText().toString());
                recyclerHolder.lnlItem.setOnClickListener(oblevexClick);
            }
            else
            {
                recyclerHolder.lnlAnuncioPet.setVisibility(View.GONE);
                recyclerHolder.cardAnuncioPatrocinado.setVisibility(View.VISIBLE);
                recyclerHolder.lnlAnuncio.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                recyclerHolder.lnlAnuncio.getLayoutParams().width  = ViewGroup.LayoutParams.MATCH_PARENT;

                // Sponsored rows show only an image and one clickable card. The pet widgets keep
                // their old listeners but stay hidden.
                Apoio.obtemImagemPublicidade(context, recyclerHolder.imgAnuncioPatrocinado, lstPet.lCdAnuncioFoto);
                recyclerHolder.cardAnuncioPatrocinado.setTag(position);
                recyclerHolder.cardAnuncioPatrocinado.setOnClickListener(oblevexClick);
            }
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e),
                    context.getString(R.string.atencao), context.getString(R.string.ok));
        }
    }


    @Override
    public int getItemCount()
    {
        return arrAnuncios.size();
    }


    /**
     * Looks up every child view once per inflated row, so binding only updates their contents.
     */
    public class Holder extends RecyclerView.ViewHolder
    {
        final ImageView imgFavorito, imgAnimal, imgCompartilhar, imgChat, imgReportar, imgAnuncioPatrocinado;
        final TextView lblDistancia, lblNomeAnimal, lblNomePlano;
        final LinearLayout lnlItem, lnlOpcoes, lnlUrgencia, lnlAnuncioPet, lnlAnuncio;
        final RelativeLayout rtlFoto, lnlPlano;
        final CardView cardPet, cardAnuncioPatrocinado;
        final View viewCorPlano;


        public Holder(View itemView)
        {
            super(itemView);

            imgFavorito = (ImageView) itemView.findViewById(R.id.imgFavorito);
            imgAnimal = (ImageView) itemView.findViewById(R.id.imgAnimal);
            lblDistancia = (TextView) itemView.findViewById(R.id.lblDistancia);
            lblNomeAnimal = (TextView) itemView.findViewById(R.id.lblNomeAnimal);
            lnlItem = (LinearLayout) itemView.findViewById(R.id.lnlItem);
            rtlFoto = (RelativeLayout) itemView.findViewById(R.id.rtvFoto);
            lnlOpcoes = (LinearLayout) itemView.findViewById(R.id.lnlOpcoes);
            imgCompartilhar = (ImageView) itemView.findViewById(R.id.imgCompartilhar);
            imgChat = (ImageView) itemView.findViewById(R.id.imgChat);
            imgReportar = (ImageView) itemView.findViewById(R.id.imgDenunciar);
            lnlUrgencia = (LinearLayout) itemView.findViewById(R.id.lnlUrgencia);
            viewCorPlano = itemView.findViewById(R.id.corPlano);
            lnlPlano = (RelativeLayout) itemView.findViewById(R.id.lnlPlano);
            lblNomePlano = (TextView) itemView.findViewById(R.id.lblNomePlano);
            cardPet = (CardView) itemView.findViewById(R.id.cardPet);
            cardAnuncioPatrocinado = (CardView) itemView.findViewById(R.id.cardAnuncioPatrocinado);
            imgAnuncioPatrocinado = (ImageView) itemView.findViewById(R.id.imgAnuncioPatrocinado);
            lnlAnuncioPet = (LinearLayout) itemView.findViewById(R.id.lnlAnuncioPet);
            lnlAnuncio = (LinearLayout) itemView.findViewById(R.id.lnlAnuncio);
        }
    }


    @Override
    public void onClick(View v)
    {
        try
        {
            // The receiver tells favorite, share, chat, report, row and sponsored card apart by
            // view id. The tag gives the item position, and the distance tag is non-null only for
            // lnlItem.
            comunicacaoGeral.comunicaGeral(getClass(), v.getId(), false, v.getTag(), v.getTag(R.string.valor_distancia));
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e),
                    context.getString(R.string.atencao), context.getString(R.string.ok));
        }
    }
}
