/*
 * Shows adoption options as a selectable list, one lst_pet_adotado row per FormaAdocao item. A
 * selected item gets the check icon and a light grey background, and an unselected one gets white
 * with no icon. The row is then tagged with its position. A tap reaches onClick, which passes the
 * row id and position to comunicacaoGeral. This class never changes bSelecionado, so a new choice
 * appears only after the owner updates the items and notifies the adapter.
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
import br.com.jalnerio.model.FormaAdocao;
import br.com.jalnerio.util.Apoio;

import java.util.ArrayList;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class AdapterFormaAdocao extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context = null;
    private IComunicacaoGeral comunicacaoGeral = null;
    /**
     * Held by reference and never copied. It must not be null, since getItemCount calls size on
     * it.
     */
    private ArrayList<FormaAdocao> arrMotivos = null;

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

    public AdapterFormaAdocao(Context context, IComunicacaoGeral comunicacaoGeral, ArrayList<FormaAdocao> motivos){
        this.context = context;
        this.arrMotivos = motivos;
        this.comunicacaoGeral = comunicacaoGeral;
    }

    /**
     * Inflates lst_pet_adotado unattached. On any exception the error is logged and shown in a
     * dialog, and null is returned.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Holder objRetorno = null;
        View view = null;

        try{
            view = LayoutInflater.from(this.context).inflate(R.layout.lst_pet_adotado, parent, false);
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
            // position is in range because getItemCount reports the size of this list.
            FormaAdocao objMotivo = this.arrMotivos.get(position);
            objHolder.lblMotivo.setText(objMotivo.sTitulo);

            // Both states are written on every bind because a recycled row otherwise keeps the
            // icon and color of its previous item.
            objHolder.imgSelecionado.setVisibility(objMotivo.bSelecionado ? View.VISIBLE : View.GONE);
            objHolder.lnlItem.setBackgroundColor(objMotivo.bSelecionado ? this.context.getResources().getColor(R.color.corCinzaClaro) : this.context.getResources().getColor(R.color.corBranco));

            // A new OblevexClick is made on each bind. The row keeps this instance while the field
            // is overwritten by the next bind.
            this.oblevexClick = new OblevexClick(this);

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
     * Forwards this class, the row id, false and the position tag to comunicacaoGeral, and logs
     * and shows any failure in a dialog.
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
