/*
 * Shows the reasons a user can pick when giving up an adoption, one MotivosDesistencia per row
 * with its title. The selected state is only read here. Rows whose bSelecionado is true show
 * imgSelecionado on a light grey background; others hide it and use white. A tap sends the row
 * position through IComunicacaoGeral. The adapter never changes bSelecionado, so a new selection
 * appears only after the model is updated and the row is bound again.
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
import br.com.jalnerio.model.MotivosDesistencia;
import br.com.jalnerio.util.Apoio;

import java.util.ArrayList;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

/**
 * Lista dos motivos existentes para o usuário sinalizar ao desistir de uma adoção.
 */

public class AdapterMotivoDesistencia extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context = null;

    /**
     * Its bSelecionado flags drive the highlight on each bind.
     */
    private ArrayList<MotivosDesistencia> arrMotivosDesistencia = null;

    private IComunicacaoGeral comunicacaoGeral = null;

    private OblevexClick oblevexClick = null;

    public AdapterMotivoDesistencia(Context context, IComunicacaoGeral oComunicacaoGeral, ArrayList<MotivosDesistencia> arrMotivosDesistencia) {
        this.context = context;
        this.arrMotivosDesistencia = arrMotivosDesistencia;
        this.comunicacaoGeral = oComunicacaoGeral;
    }

    /**
     * Inflates lst_motivo_desistencia. If that throws, the error is logged and shown and null is
     * returned.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Holder h = null;

        try {
            View v = LayoutInflater.from(context).inflate(R.layout.lst_motivo_desistencia, parent, false);
            h = new Holder(v);
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
        }

        return h;
    }

    /**
     * Visibility and background are both set on every pass, so a recycled holder does not keep an
     * earlier row's highlight.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        try {
            Holder mHolder = (Holder) holder;

            MotivosDesistencia oMotivosDesistencia = arrMotivosDesistencia.get(position);

            mHolder.lblMotivo.setText(oMotivosDesistencia.sTitulo);

            mHolder.imgSelecionado.setVisibility(oMotivosDesistencia.bSelecionado ? View.VISIBLE : View.GONE);

            // Colors are read from resources on every bind: corCinzaClaro when selected, corBranco
            // otherwise.
            mHolder.lnlItem.setBackgroundColor(oMotivosDesistencia.bSelecionado ? context.getResources().getColor(R.color.corCinzaClaro) : context.getResources().getColor(R.color.corBranco));

            // Created after the visual state and inside the try. If a step above throws, the row
            // gets no new listener on that pass.
            oblevexClick = new OblevexClick(this);

            // The position tag identifies which reason was tapped.
            mHolder.lnlItem.setTag(position);
            mHolder.lnlItem.setOnClickListener(oblevexClick);

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
        }
    }

    @Override
    public int getItemCount() {
        return arrMotivosDesistencia.size();
    }

    /**
     * Reports the class, view id and row position to comunicaGeral.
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
     * Caches the three row views that binding updates.
     */
    public class Holder extends RecyclerView.ViewHolder {

        final TextView lblMotivo;

        final ImageView imgSelecionado;

        final LinearLayout lnlItem;

        public Holder(View itemView) {

            super(itemView);

            lblMotivo = (TextView) itemView.findViewById(R.id.lblMotivo);

            imgSelecionado = (ImageView) itemView.findViewById(R.id.imgSelecionado);

            lnlItem = (LinearLayout) itemView.findViewById(R.id.lnlItem);
        }
    }
}
