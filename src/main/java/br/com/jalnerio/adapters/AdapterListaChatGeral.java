/*
 * Shows the user's conversations across several listings, one row per
 * ListaConversasChatAnuncioGeral. Each row holds the pet name and listing photo beside the other
 * user's name, the last message, the time and an unread badge. The RecyclerView asks
 * onCreateViewHolder for row views and onBindViewHolder to fill them by list index. Tapping a row
 * sends its position back through IComunicacaoGeral. Failures in any callback are logged and shown
 * in an alert dialog rather than propagated.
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
import br.com.jalnerio.model.ListaConversasChatAnuncioGeral;
import br.com.jalnerio.util.Apoio;

import java.util.ArrayList;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

/**
 * Lista as conversas disparadas pelo usuário para diversos anúncios.
 */

public class AdapterListaChatGeral extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context = null;

    private IComunicacaoGeral comunicacaoGeral = null;

    /**
     * Held by reference. The position tag sent on click indexes this list.
     */
    private ArrayList<ListaConversasChatAnuncioGeral> arrListaConversas = null;

    private OblevexClick oblevexClick = null;

    public AdapterListaChatGeral(Context oContext, IComunicacaoGeral oComunicacaoGeral, ArrayList<ListaConversasChatAnuncioGeral> arrListaConversas) {
        this.context = oContext;
        this.comunicacaoGeral = oComunicacaoGeral;
        this.arrListaConversas = arrListaConversas;
    }

    /**
     * Inflates lst_chat_geral for each new holder. On failure it logs, alerts and returns null
     * instead of a holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Holder h = null;

        try {
            View v = LayoutInflater.from(context).inflate(R.layout.lst_chat_geral, parent, false);
            h = new Holder(v);
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
        }

        return h;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // A new click listener built around this adapter is created on every bind and assigned to
        // the row further down.
        oblevexClick = new OblevexClick(this);

        try {
            AdapterListaChatGeral.Holder mHolder = (AdapterListaChatGeral.Holder) holder;

            ListaConversasChatAnuncioGeral oListaConversasChatAnuncioGeral = arrListaConversas.get(position);

            mHolder.lblNomeUsuario.setText(oListaConversasChatAnuncioGeral.sDsNome);

            mHolder.lblNomePet.setText(oListaConversasChatAnuncioGeral.sDsNomePet);

            mHolder.lblUltimaMensagem.setText(oListaConversasChatAnuncioGeral.sDsMensagem);

            // The picture comes from the listing photo code with Const.TIPO_FOTO, not from the
            // user code as in the per-listing chat list.
            Apoio.obtemImagemAnuncioChat(context, mHolder.imgFotoPet, oListaConversasChatAnuncioGeral.lCdAnuncioFoto, Const.TIPO_FOTO);

            // Time label rule: a value under 16 characters gives an empty label. Otherwise, if its
            // first 10 characters equal Apoio.retornaDataAtual(), only the time is shown; else the
            // value goes through formataAnoNascimento. A null sDtEnvio throws and lands in the
            // catch.
            if (oListaConversasChatAnuncioGeral.sDtEnvio.length() >= 16) {
                if (oListaConversasChatAnuncioGeral.sDtEnvio.substring(0, 10).equals(Apoio.retornaDataAtual())) {
                    mHolder.lblHorario.setText(Apoio.retornaHorario(oListaConversasChatAnuncioGeral.sDtEnvio));
                } else {
                    mHolder.lblHorario.setText(Apoio.formataAnoNascimento(oListaConversasChatAnuncioGeral.sDtEnvio));
                }
            } else {
                mHolder.lblHorario.setText("");
            }

            // Only a positive count shows the badge, so zero and negative counts both hide it.
            // This differs from the per-listing list, which hides it on zero alone.
            if (oListaConversasChatAnuncioGeral.iNrTotalMensagens > 0) {
                mHolder.imgNotificacao.setVisibility(View.VISIBLE);
                mHolder.imgNotificacao.setImageResource(Apoio.mudaImagemQuantidadeMensagens(oListaConversasChatAnuncioGeral.iNrTotalMensagens));
            } else {
                mHolder.imgNotificacao.setVisibility(View.GONE);
            }

            // The position is used as the tag so that onClick can report which conversation was
            // tapped.
            mHolder.lnlItem.setTag(position);
            mHolder.lnlItem.setOnClickListener(oblevexClick);

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
        }
    }

    @Override
    public int getItemCount() {
        return arrListaConversas.size();
    }

    /**
     * Forwards the adapter class, the view id (the row's lnlItem) and the position tag to the
     * shared communication interface.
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
     * Caches the row's views. Here imgNotificacao is a plain ImageView.
     */
    public class Holder extends RecyclerView.ViewHolder {

        final ImageView imgFotoPet;

        final TextView lblNomePet;

        final TextView lblNomeUsuario;

        final TextView lblHorario;

        final TextView lblUltimaMensagem;

        final LinearLayout lnlItem;

        final ImageView imgNotificacao;

        public Holder(View itemView) {

            super(itemView);

            imgFotoPet = (ImageView) itemView.findViewById(R.id.imgFotoPet);

            lblNomePet = (TextView) itemView.findViewById(R.id.lblNomePet);

            lblNomeUsuario = (TextView) itemView.findViewById(R.id.lblNomeUsuario);

            lblHorario = (TextView) itemView.findViewById(R.id.lblHorario);

            lblUltimaMensagem = (TextView) itemView.findViewById(R.id.lblUltimaMensagem);

            lnlItem = (LinearLayout) itemView.findViewById(R.id.lnlItem);

            imgNotificacao = (ImageView) itemView.findViewById(R.id.imgNotificacao);
        }
    }
}
