/*
 * Shows exclusion reasons as a selectable list, one lst_excluir_anuncio row per MotivosExclusao.
 * When binding, each item's bSelecionado flag decides whether the check icon shows and which
 * background the row gets, and the row is tagged with its position. A tap reaches onClick, which
 * passes the row id and position to comunicacaoGeral. Nothing in this class changes bSelecionado,
 * so a new selection appears only after the owner updates the items and notifies the adapter.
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
import br.com.jalnerio.model.MotivosExclusao;
import br.com.jalnerio.util.Apoio;

import java.util.ArrayList;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class AdapterExcluirMotivo extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context = null;
    private IComunicacaoGeral comunicacaoGeral = null;
    /**
     * Shared list held by reference, so the flags read at bind time are whatever the owner last
     * wrote. It must not be null, because getItemCount calls size on it.
     */
    private ArrayList<MotivosExclusao> arrMotivos = null;

    private OblevexClick oblevexClick = null;

    public class Holder extends RecyclerView.ViewHolder{

        final TextView lblMotivo;
        final ImageView imgSelecionado;
        final LinearLayout lnlItem;

        public Holder(View view){
            super(view);
            this.lblMotivo = (TextView)view.findViewById(R.id.lblMotivo);
            this.imgSelecionado = (ImageView)view.findViewById(R.id.imgSelecionado);
            this.lnlItem = (LinearLayout)view.findViewById(R.id.lnlItem);

        }
    }

    public AdapterExcluirMotivo(Context context, IComunicacaoGeral comunicacaoGeral, ArrayList<MotivosExclusao> motivos){
        this.context = context;
        this.arrMotivos = motivos;
        this.comunicacaoGeral = comunicacaoGeral;
    }

    /**
     * Inflates lst_excluir_anuncio unattached. On failure the error is logged and shown in a
     * dialog, and null is returned.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Holder objRetorno = null;
        View view = null;

        try{
            view = LayoutInflater.from(this.context).inflate(R.layout.lst_excluir_anuncio, parent, false);
            objRetorno = new Holder(view);
        }
        catch(Exception ex){
            String sLinha = Oblevex.localErro(this.getClass(), ex);
            LogTrace.escreve(sLinha, Apoio.getPathLogsSDCard(this.context), Apoio.getArqErr());
            DialogAlerta.show(this.context, Apoio.getMsgErr(this.getClass(), ex), this.context.getString(R.string.atencao), this.context.getString(R.string.ok));

        }

        return objRetorno;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try{
            Holder objHolder = (Holder)holder;
            // position is in range because getItemCount reports the size of this same list.
            MotivosExclusao objMotivo = this.arrMotivos.get(position);
            objHolder.lblMotivo.setText(objMotivo.sTitulo);

            // Both branches set visibility and background explicitly because a recycled row still
            // carries the state of the item it showed before.
            objHolder.imgSelecionado.setVisibility(objMotivo.bSelecionado ? View.VISIBLE : View.GONE);
            objHolder.lnlItem.setBackgroundColor(objMotivo.bSelecionado ? this.context.getResources().getColor(R.color.corBrancoTransparent) : this.context.getResources().getColor(R.color.transparente));

            // A new OblevexClick is built on each bind and stored in the field. The row keeps the
            // instance it is given here.
            this.oblevexClick = new OblevexClick(this);

            // The position tag is the only item data sent with the tap, and onClick passes it on
            // unchanged.
            objHolder.lnlItem.setTag(position);
            objHolder.lnlItem.setOnClickListener(this.oblevexClick);
        }
        catch(Exception ex){
            String sLinha = Oblevex.localErro(this.getClass(), ex);
            LogTrace.escreve(sLinha, Apoio.getPathLogsSDCard(this.context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(this.getClass(), ex), this.context.getString(R.string.atencao), this.context.getString(R.string.ok));

        }

    }

    @Override
    public int getItemCount() {
        return this.arrMotivos.size();
    }

    /**
     * Sends this class, the row id, false and the position tag to comunicacaoGeral. An exception
     * from the receiver is logged and shown in a dialog.
     */
    @Override
    public void onClick(View v) {

        try{
            this.comunicacaoGeral.comunicaGeral(this.getClass(), v.getId(), false, v.getTag());
        }
        catch(Exception ex){
            String sLinha = Oblevex.localErro(this.getClass(), ex);
            LogTrace.escreve(sLinha, Apoio.getPathLogsSDCard(this.context), Apoio.getArqErr());
            DialogAlerta.show(this.context, Apoio.getMsgErr(this.getClass(), ex), this.context.getString(R.string.atencao), this.context.getString(R.string.ok));

        }

    }

}
