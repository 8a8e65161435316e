/*
 * Lists the logged-in user's adoptions, each row showing the pet's photo, name, gender and birth
 * date from a MinhasAdocoes entry. Each row has two tappable areas, lnlItem and lnlDesistir. Both
 * carry the row position as tag, so the receiver of IComunicacaoGeral tells them apart only by
 * view id. As in the other adapters, each callback traps its own exceptions, logs them and shows
 * an alert.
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
import br.com.jalnerio.constant.Const;
import br.com.jalnerio.model.MinhasAdocoes;
import br.com.jalnerio.util.Apoio;

import java.util.ArrayList;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

/**
 * Lista as adoções do usuário logado.
 */

public class AdapterMinhasAdocoes extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context = null;

    private IComunicacaoGeral comunicacaoGeral = null;

    /**
     * Held by reference. The positions sent on click index this list.
     */
    private ArrayList<MinhasAdocoes> arrMinhasAdocoes = null;

    /**
     * Rebuilt on each bind and shared by both clickable areas of that row.
     */
    private OblevexClick oblevexClick = null;

    public AdapterMinhasAdocoes(Context oContext, IComunicacaoGeral oComunicacaoGeral, ArrayList<MinhasAdocoes> arrMinhasAdocoes) {
        this.context = oContext;
        this.comunicacaoGeral = oComunicacaoGeral;
        this.arrMinhasAdocoes = arrMinhasAdocoes;
    }

    /**
     * Inflates lst_minhas_adocoes. On an exception it logs, alerts and returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Holder h = null;

        try {
            View v = LayoutInflater.from(context).inflate(R.layout.lst_minhas_adocoes, parent, false);
            h = new Holder(v);
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
        }

        return h;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        oblevexClick = new OblevexClick(this);

        try {
            Holder mHolder = (Holder) holder;

            MinhasAdocoes oMinhasAdocoes = arrMinhasAdocoes.get(position);

            mHolder.lblNomePet.setText(oMinhasAdocoes.sDsNomePet);

            // The listing photo is fetched by its code with Const.TIPO_FOTO.
            Apoio.obtemImagemAnuncio(context, mHolder.imgAnimal, oMinhasAdocoes.lCdAnuncioFoto, Const.TIPO_FOTO);

            // The gender text comes from Apoio. The icon below is chosen separately from the same
            // flag.
            mHolder.lblGenero.setText(Apoio.retornaSexoString(oMinhasAdocoes.iFlSexoPet));

            // Birth date text goes through formataAnoNascimento, the same helper the chat lists
            // use for dates other than today.
            mHolder.lblNascimento.setText(Apoio.formataAnoNascimento(oMinhasAdocoes.sDtNascPet));

            // Only Const.GENERO_MASCULINO_INT picks the male icon. Any other flag value, including
            // an unexpected one, gets the female icon.
            if (oMinhasAdocoes.iFlSexoPet == Const.GENERO_MASCULINO_INT) {
                mHolder.imgGenero.setImageResource(R.drawable.icon_genero_masculino);
            } else {
                mHolder.imgGenero.setImageResource(R.drawable.icon_genero_feminino);
            }

            mHolder.lnlItem.setTag(position);
            mHolder.lnlItem.setOnClickListener(oblevexClick);

            // Uses the same position tag as lnlItem, so the action is identified by which view was
            // tapped.
            mHolder.lnlDesistir.setTag(position);
            mHolder.lnlDesistir.setOnClickListener(oblevexClick);

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
        }
    }

    @Override
    public int getItemCount() {
        return arrMinhasAdocoes.size();
    }

    /**
     * Reports the class, view id and position. The view id is the only thing separating a tap on
     * lnlItem from one on lnlDesistir.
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
     * Holds the seven row views found in the inflated layout.
     */
    public class Holder extends RecyclerView.ViewHolder {

        final ImageView imgAnimal;

        final TextView lblNomePet;

        final ImageView imgGenero;

        final TextView lblGenero;

        final TextView lblNascimento;

        final LinearLayout lnlDesistir;

        final LinearLayout lnlItem;

        public Holder(View itemView) {

            super(itemView);

            imgAnimal = (ImageView) itemView.findViewById(R.id.imgAnimal);

            lblNomePet = (TextView) itemView.findViewById(R.id.lblNomePet);

            imgGenero = (ImageView) itemView.findViewById(R.id.imgGenero);

            lblGenero = (TextView) itemView.findViewById(R.id.lblGenero);

            lblNascimento = (TextView) itemView.findViewById(R.id.lblNascimento);

            lnlDesistir = (LinearLayout) itemView.findViewById(R.id.lnlDesistir);

            lnlItem = (LinearLayout) itemView.findViewById(R.id.lnlItem);
        }
    }
}
