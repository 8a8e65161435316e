/*
 * Shows a list of events, one lst_eventos row per Eventos item in the list passed to the
 * constructor. onCreateViewHolder inflates a row and keeps its views in Holder. onBindViewHolder
 * fills in the name, organizer, start and end dates and photo, then tags both the row and its map
 * icon with the position. Taps end in onClick, which hands the tapped view's id and tag to
 * comunicacaoGeral, so the receiver tells a row tap from a map tap by view id. The create, bind
 * and click callbacks catch any exception, log it and show a dialog instead of throwing.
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
import br.com.jalnerio.model.Eventos;
import br.com.jalnerio.util.Apoio;

import java.util.ArrayList;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class AdapterEventos extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context = null;
    private IComunicacaoGeral comunicacaoGeral = null;
    /**
     * The constructor stores this reference without copying the list. It must not be null, since
     * getItemCount calls size on it.
     */
    private ArrayList<Eventos> arrEventos = null;
    private OblevexClick oblevexClick = null;

    /**
     * Looks up the row's views once per inflated row, so a reused row is bound without searching
     * the view tree again.
     */
    public class Holder extends RecyclerView.ViewHolder{

        final ImageView imgFotoEvento, imgMapa;
        final TextView lblDataInicio, lblDataFim, lblNomeEvento, lblOrganizador;
        final LinearLayout lnlItem;

        public Holder(View view){
            super(view);
            this.imgFotoEvento = (ImageView)view.findViewById(R.id.imgFotoEvento);
            this.lblDataInicio = (TextView)view.findViewById(R.id.lblDataInicio);
            this.lblDataFim = (TextView)view.findViewById(R.id.lblDataFim);
            this.lblNomeEvento = (TextView)view.findViewById(R.id.lblNomeEvento);
            this.lnlItem = (LinearLayout)view.findViewById(R.id.lnlItem);
            this.imgMapa = (ImageView)view.findViewById(R.id.imgMapa);
            this.lblOrganizador = (TextView)view.findViewById(R.id.lblOrganizador);
        }
    }

    public AdapterEventos(Context context, IComunicacaoGeral comunicacaoGeral, ArrayList<Eventos> arrEventos){
        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.arrEventos = arrEventos;
    }

    /**
     * Inflates lst_eventos with attach set to false because RecyclerView attaches rows itself. On
     * any exception the error is logged and shown in a dialog, and null is returned.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Holder objRetorno = null;
        View view = null;

        try{
            view = LayoutInflater.from(this.context).inflate(R.layout.lst_eventos, parent, false);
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

        // A new OblevexClick replaces the field on every bind. Each view keeps the instance it was
        // given, and the field only holds the latest one.
        this.oblevexClick = new OblevexClick(this);

        try{
            Holder objHolder = ((Holder)holder);

            // position comes from RecyclerView and lies in 0..getItemCount()-1, so get stays in
            // range as long as the list matches what the adapter last reported.
            Eventos objEvento = this.arrEventos.get(position);

            objHolder.lblNomeEvento.setText(objEvento.sNomeEvento);
            objHolder.lblOrganizador.setText(objEvento.sDsNomeOrganizador);

            // Both dates pass through Apoio.formataDataHora and get a fixed prefix, so the start
            // label reads "Início - " followed by the formatted text.
            String sHoraInicio = Apoio.formataDataHora(objEvento.sDtEventoInicio);
            objHolder.lblDataInicio.setText("Início - " + sHoraInicio);

            String sHoraFIm = Apoio.formataDataHora(objEvento.sDtEventoFim);
            objHolder.lblDataFim.setText("Fim - " + sHoraFIm);

            // The photo is requested by the event code lCdEvento, not by a path held in the item.
            Apoio.obtemImagemEvento(this.context, objHolder.imgFotoEvento, objEvento.lCdEvento);

            // Both clickable views carry the same position tag, so the receiver can tell them
            // apart only by view id (lnlItem or imgMapa).
            objHolder.lnlItem.setTag(position);
            objHolder.lnlItem.setOnClickListener(this.oblevexClick);

            objHolder.imgMapa.setTag(position);
            objHolder.imgMapa.setOnClickListener(this.oblevexClick);
        }
        catch(Exception ex){
            String sLinha = Oblevex.localErro(this.getClass(), ex);
            LogTrace.escreve(sLinha, Apoio.getPathLogsSDCard(this.context), Apoio.getArqErr());
            DialogAlerta.show(this.context, Apoio.getMsgErr(this.getClass(), ex), this.context.getString(R.string.atencao), this.context.getString(R.string.ok));

        }

    }

    @Override
    public int getItemCount() {
        return this.arrEventos.size();
    }

    /**
     * Forwards this adapter's class, the tapped view's id, a false flag and its tag (the Integer
     * position set at bind) to comunicacaoGeral.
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
