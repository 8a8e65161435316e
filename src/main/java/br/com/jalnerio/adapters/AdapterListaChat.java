/*
 * Shows the conversations of one listing as rows in a RecyclerView, filling each row from the
 * ListaConversasChatAnuncio at the same index of the list given to the constructor. The
 * RecyclerView asks onCreateViewHolder for row views and onBindViewHolder to fill them. A tap on a
 * row is passed back through IComunicacaoGeral with the row position as the tag. Every callback
 * catches its own exceptions, writes them to the log file and shows an alert dialog instead of
 * rethrowing.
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
import br.com.jalnerio.model.ListaConversasChatAnuncio;
import br.com.jalnerio.util.Apoio;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

/**
 * Lista das conversas disparadas para um anúncio.
 */

public class AdapterListaChat extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context = null;

    private IComunicacaoGeral comunicacaoGeral = null;

    /**
     * Stored by reference, not copied, so the adapter shows whatever the caller's list holds, and
     * getItemCount reads its size directly.
     */
    private ArrayList<ListaConversasChatAnuncio> arrListaConversas = null;

    /**
     * Replaced on every bind. Each row keeps the instance it was given, so this field only holds
     * the most recent one.
     */
    private OblevexClick oblevexClick = null;

    public AdapterListaChat(Context oContext, IComunicacaoGeral oComunicacaoGeral, ArrayList<ListaConversasChatAnuncio> arrListaConversas) {
        this.context = oContext;
        this.comunicacaoGeral = oComunicacaoGeral;
        this.arrListaConversas = arrListaConversas;
    }

    /**
     * Inflates lst_chat_conversas without attaching it, since RecyclerView attaches rows itself.
     * If inflation or a view lookup throws, the error is logged and shown, and null is returned.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Holder h = null;

        try {
            View v = LayoutInflater.from(context).inflate(R.layout.lst_chat_conversas, parent, false);
            h = new Holder(v);
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
        }

        return h;
    }

    /**
     * Every view that can change is set on each pass, because a recycled holder may still show an
     * earlier row. A null model field such as sDtEnvio throws into the catch below and leaves the
     * row partly filled.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        oblevexClick = new OblevexClick(this);

        try {
            AdapterListaChat.Holder mHolder = (AdapterListaChat.Holder) holder;

            ListaConversasChatAnuncio oListaConversasChatAnuncio = arrListaConversas.get(position);

            mHolder.lblNomeUsuario.setText(oListaConversasChatAnuncio.sDsNome);

            mHolder.lblUltimaMensagem.setText(oListaConversasChatAnuncio.sDsMensagem);

            Apoio.obtemImagemUsuario(context, mHolder.imgFotoUsuario, oListaConversasChatAnuncio.lCdUsuario);

            // A zero count hides the badge. Any other value, including a negative one, shows it
            // with an image that Apoio picks from the count.
            if (oListaConversasChatAnuncio.iNrTotalMensagens == 0) {
                mHolder.imgNotificacao.setVisibility(View.GONE);
            } else {
                mHolder.imgNotificacao.setVisibility(View.VISIBLE);
                mHolder.imgNotificacao.setImageResource(Apoio.mudaImagemQuantidadeMensagens(oListaConversasChatAnuncio.iNrTotalMensagens));
            }

            // Values shorter than 16 characters get an empty time label. For longer ones, the
            // first 10 characters are compared with Apoio.retornaDataAtual(). A match shows only
            // the time of day; otherwise the value goes through formataAnoNascimento.
            if (oListaConversasChatAnuncio.sDtEnvio.length() >= 16) {
                if (oListaConversasChatAnuncio.sDtEnvio.substring(0, 10).equals(Apoio.retornaDataAtual())) {
                    mHolder.lblHorario.setText(Apoio.retornaHorario(oListaConversasChatAnuncio.sDtEnvio));
                } else {
                    mHolder.lblHorario.setText(Apoio.formataAnoNascimento(oListaConversasChatAnuncio.sDtEnvio));
                }
            } else {
                mHolder.lblHorario.setText("");
            }

            // The tag carries the row position, which onClick hands on so the receiver can find
            // the tapped conversation.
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
     * Reports this adapter's class, the clicked view's id and its tag. The false argument is
     * passed unchanged to comunicaGeral.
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
     * Looks up the row views once per inflated layout, so binding only sets values.
     */
    public class Holder extends RecyclerView.ViewHolder {

        final ImageView imgFotoUsuario;

        final TextView lblNomeUsuario;

        final TextView lblHorario;

        final TextView lblUltimaMensagem;

        final LinearLayout lnlItem;

        final CircleImageView imgNotificacao;

        public Holder(View itemView) {

            super(itemView);

            imgFotoUsuario = (ImageView) itemView.findViewById(R.id.imgFotoUsuario);

            lblNomeUsuario = (TextView) itemView.findViewById(R.id.lblNomeUsuario);

            lblHorario = (TextView) itemView.findViewById(R.id.lblHorario);

            lblUltimaMensagem = (TextView) itemView.findViewById(R.id.lblUltimaMensagem);

            lnlItem = (LinearLayout) itemView.findViewById(R.id.lnlItem);

            imgNotificacao = (CircleImageView) itemView.findViewById(R.id.imgNotificacao);
        }
    }
}
