/*
 * Builds the side menu as a RecyclerView list of ItemMenu entries, each shown as a title and an
 * icon. Unlike the chat lists, each row is tagged with the item's own id rather than its position.
 * The click reported through IComunicacaoGeral therefore names the menu entry directly. Errors in
 * any callback are logged and shown in a dialog.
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
import br.com.jalnerio.model.ItemMenu;
import br.com.jalnerio.util.Apoio;

import java.util.ArrayList;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

/**
 * Lista os ícones do menu lateral
 */

public class AdapterMenuLateral extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context = null;

    /**
     * The order of this list is the order of the menu rows, and its size is the item count.
     */
    private ArrayList<ItemMenu> arrItensMenu = null;

    private IComunicacaoGeral comunicacaoGeral = null;

    private OblevexClick oblevexClick = null;

    public AdapterMenuLateral(Context context, IComunicacaoGeral oComunicacaoGeral, ArrayList<ItemMenu> arrItensMenu) {
        this.context = context;
        this.arrItensMenu = arrItensMenu;
        this.comunicacaoGeral = oComunicacaoGeral;
    }

    /**
     * Inflates lst_menu_lateral for each holder. If that fails, it logs and alerts, then returns
     * null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        HolderMenu h = null;

        try {
            View v = LayoutInflater.from(context).inflate(R.layout.lst_menu_lateral, parent, false);
            h = new HolderMenu(v);
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
        }

        return h;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // A fresh listener wrapping this adapter is made on each bind and set on the row below.
        oblevexClick = new OblevexClick(this);

        try {
            HolderMenu mHolder = (HolderMenu) holder;

            ItemMenu item = arrItensMenu.get(position);

            mHolder.lblTituloItem.setText(item.sTituloItem);
            // iIcone is a drawable resource id and is loaded directly.
            mHolder.imgItem.setImageResource(item.iIcone);

            // The tag is the item id, not the position, so a tap reports the same value wherever
            // the item sits in the list.
            mHolder.lnlItemMenu.setTag(item.iIdItem);
            mHolder.lnlItemMenu.setOnClickListener(oblevexClick);

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
        }
    }

    @Override
    public int getItemCount() {
        return arrItensMenu.size();
    }

    /**
     * Passes the class, the view id and the menu item id taken from the tag to comunicaGeral.
     */
    @Override
    public void onClick(View v) {
        try {
            comunicacaoGeral.comunicaGeral(getClass(), v.getId(), false, v.getTag());
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
        }
    }

    /**
     * Finds the title, icon and clickable container once per inflated row.
     */
    public class HolderMenu extends RecyclerView.ViewHolder {

        final TextView lblTituloItem;

        final ImageView imgItem;

        final LinearLayout lnlItemMenu;

        public HolderMenu(View itemView) {
            super(itemView);

            lblTituloItem = (TextView) itemView.findViewById(R.id.lblTituloItem);
            imgItem = (ImageView) itemView.findViewById(R.id.imgItem);
            lnlItemMenu = (LinearLayout) itemView.findViewById(R.id.lnlItemMenu);
        }
    }
}
