/*
 * Shows pending listings as rows from lst_anuncios_pendentes, each with a title, a photo decoded
 * from a local file path, and send and delete actions. On each bind, the whole row, the send view
 * and the delete view get the item's position as a tag and a fresh OblevexClick around this
 * adapter. onClick forwards the clicked view's id and that position to the IComunicacaoGeral
 * callback, which must tell the three actions apart by id. Exceptions in every callback are logged
 * to a file and shown in an alert dialog.
 */
package br.com.jalnerio.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import br.com.jalnerio.model.AnuncioPendente;
import br.com.jalnerio.util.Apoio;

import java.util.ArrayList;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class AdapterAnunciosPendentes extends RecyclerView.Adapter implements View.OnClickListener
{
    private Context context = null;
    private IComunicacaoGeral comunicacaoGeral = null;
    /**
     * The caller's list, kept by reference. After the caller removes or sends an item, the adapter
     * must be notified before positions and size match again.
     */
    private ArrayList<AnuncioPendente> arrAnunciosPendentes = null;
    private OblevexClick oblevexClick = null;


    public AdapterAnunciosPendentes(Context context, IComunicacaoGeral comunicacaoGeral, ArrayList<AnuncioPendente> arrAnuncioPendente)
    {
        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.arrAnunciosPendentes = arrAnuncioPendente;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        Holder holder = null;

        try
        {
            View v = LayoutInflater.from(context).inflate(R.layout.lst_anuncios_pendentes, parent, false);
            holder = new Holder(v);
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e),
                    context.getString(R.string.atencao), context.getString(R.string.ok));
        }

        // Null if inflation failed. The failure has already been logged and shown to the user.
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        try
        {
            // Created inside the try block here, so a failure while creating it is caught like any
            // other bind error.
            oblevexClick = new OblevexClick(this);
            Holder recyclerHolder = (Holder) holder;
            AnuncioPendente anuncioPendente = arrAnunciosPendentes.get(position);

            recyclerHolder.lblAnuncioPendente.setText(anuncioPendente.sTitulo);
            // The file is decoded at full size on every bind. decodeFile returns null when the
            // path cannot be decoded, and the ImageView is then cleared.
            Bitmap bitmap = BitmapFactory.decodeFile(anuncioPendente.sFilePath);
            recyclerHolder.imgFotoAnuncio.setImageBitmap(bitmap);

            // All three clickable views carry the same position. onClick tells them apart only by
            // view id.
            recyclerHolder.rtlItem.setTag(position);
            recyclerHolder.rtlItem.setOnClickListener(oblevexClick);

            recyclerHolder.lnlEnviarAnuncio.setTag(position);
            recyclerHolder.lnlEnviarAnuncio.setOnClickListener(oblevexClick);

            recyclerHolder.lnlExcluir.setTag(position);
            recyclerHolder.lnlExcluir.setOnClickListener(oblevexClick);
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
        return arrAnunciosPendentes.size();
    }


    /**
     * Caches the row's title, photo and action views, looked up once when the row is inflated.
     */
    public class Holder extends RecyclerView.ViewHolder
    {
        final RelativeLayout rtlItem;
        final TextView lblAnuncioPendente;
        final ImageView imgFotoAnuncio;
        final LinearLayout lnlEnviarAnuncio, lnlExcluir;


        public Holder(View itemView)
        {
            super(itemView);

            lblAnuncioPendente = (TextView) itemView.findViewById(R.id.lblAnuncioPendente);
            rtlItem = (RelativeLayout) itemView.findViewById(R.id.lnlItem);
            imgFotoAnuncio = (ImageView) itemView.findViewById(R.id.imgFotoAnuncio);
            lnlEnviarAnuncio = (LinearLayout) itemView.findViewById(R.id.lnlEnviarAnuncio);
            lnlExcluir = (LinearLayout) itemView.findViewById(R.id.lnlExcluir);
        }
    }


    @Override
    public void onClick(View v)
    {
        try
        {
            // Unlike the pet-listing adapter, only the position tag is passed, with no distance
            // value.
            comunicacaoGeral.comunicaGeral(getClass(), v.getId(), false, v.getTag());
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e),
                    context.getString(R.string.atencao), context.getString(R.string.ok));
        }
    }
}
