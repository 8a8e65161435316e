/*
 * Lists report reasons in rows from lst_denuncia and marks each selected reason with a check image
 * and a light-gray background. The selection state comes only from each MotivosDenuncia's
 * bSelecionado flag. This adapter reads that flag but never changes it, so the receiver must
 * update it and rebind. Tapping a row sends its position through a fresh OblevexClick and onClick
 * to the IComunicacaoGeral callback. Exceptions are logged to a file and shown in an alert dialog.
 */
package br.com.jalnerio.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.jalnerio.R;
import br.com.jalnerio.base.IComunicacaoGeral;
import br.com.jalnerio.base.OblevexClick;
import br.com.jalnerio.model.MotivosDenuncia;
import br.com.jalnerio.util.Apoio;

import java.util.ArrayList;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class AdapterDenunciar extends RecyclerView.Adapter implements View.OnClickListener
{
    private Context context = null;
    private IComunicacaoGeral comunicacaoGeral = null;
    /**
     * The caller's list, kept by reference. Changes to a bSelecionado flag show only after the
     * affected rows are rebound.
     */
    private ArrayList<MotivosDenuncia> arrMotivos = null;
    private OblevexClick oblevexClick = null;


    public AdapterDenunciar(Context context, IComunicacaoGeral comunicacaoGeral, ArrayList<MotivosDenuncia> arrMotivos)
    {
        this.context = context;
        this.arrMotivos = arrMotivos;
        this.comunicacaoGeral = comunicacaoGeral;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        Holder holder = null;

        try
        {
            View v = LayoutInflater.from(context).inflate(R.layout.lst_denuncia, parent, false);
            holder = new Holder(v);
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e),
                    context.getString(R.string.atencao), context.getString(R.string.ok));
        }

        // Null when inflation failed. The exception is already logged and shown to the user.
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        try
        {
            Holder recyclerHolder = (Holder) holder;
            MotivosDenuncia objMotivo = arrMotivos.get(position);

            recyclerHolder.lblMotivo.setText(objMotivo.sTitulo);
            // The icon and background are both derived from the same flag, and both states are
            // set, so a recycled row never keeps a previous reason's highlight.
            recyclerHolder.imgSelecionado.setVisibility(objMotivo.bSelecionado ? View.VISIBLE : View.GONE);
            recyclerHolder.lnlItem.setBackgroundColor(objMotivo.bSelecionado ? context.getResources().getColor(R.color.corCinzaClaro) : context.getResources().getColor(R.color.corBranco));

            // Recreated on each bind. It is built around this adapter, whose onClick does the
            // forwarding.
            oblevexClick = new OblevexClick(this);

            // The position tag tells the receiver which reason was tapped.
            recyclerHolder.lnlItem.setTag(position);
            recyclerHolder.lnlItem.setOnClickListener(oblevexClick);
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
        return arrMotivos.size();
    }


    /**
     * Caches the reason label, the check image and the clickable row container for one reason row.
     */
    public class Holder extends RecyclerView.ViewHolder
    {
        final TextView lblMotivo;
        final ImageView imgSelecionado;
        final LinearLayout lnlItem;


        public Holder(View itemView)
        {
            super(itemView);

            lblMotivo = (TextView) itemView.findViewById(R.id.lblMotivo);
            imgSelecionado = (ImageView) itemView.findViewById(R.id.imgSelecionado);
            lnlItem = (LinearLayout) itemView.findViewById(R.id.lnlItem);
        }
    }


    @Override
    public void onClick(View v)
    {
        try
        {
            // Only lnlItem has a listener, so the view id is always that row's id, and the tag is
            // its position.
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
