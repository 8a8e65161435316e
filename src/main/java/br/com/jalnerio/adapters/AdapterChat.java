/*
 * Renders chat messages as speech bubbles inflated from lst_bolha_chat. Each message is compared
 * with the stored CD_USUARIO value to decide its side. Messages sent by this user get the bubble2
 * background, right alignment, and sent and read ticks colored by iFlLido. All other messages get
 * bubble1, left alignment and no ticks. The adapter sets no click listeners, and like the other
 * adapters it logs and shows any exception raised while creating or binding a row.
 */
package br.com.jalnerio.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.jalnerio.R;
import br.com.jalnerio.base.IComunicacaoGeral;
import br.com.jalnerio.model.UsuariosConversas;
import br.com.jalnerio.util.Apoio;

import java.util.ArrayList;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class AdapterChat extends RecyclerView.Adapter
{
    /**
     * The caller's list, kept by reference. New messages appear only after the caller notifies the
     * adapter.
     */
    private ArrayList<UsuariosConversas> arrMensagens = null;
    private Context context = null;
    private IComunicacaoGeral comunicacaoGeral = null;


    public AdapterChat(Context context, IComunicacaoGeral comunicacaoGeral, ArrayList<UsuariosConversas> arrMensagens)
    {
        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.arrMensagens = arrMensagens;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        HolderMensagem holder = null;
        try
        {
            View v = LayoutInflater.from(context).inflate(R.layout.lst_bolha_chat, parent, false);
            holder = new HolderMensagem(v);
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e),
                    context.getString(R.string.atencao), context.getString(R.string.ok));
        }

        // Null if inflating the bubble layout threw. The error is logged and shown before this
        // point.
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        try
        {
            HolderMensagem recyclerHolder = (HolderMensagem) holder;
            UsuariosConversas lstMsg = arrMensagens.get(position);

            recyclerHolder.lblTextoMensagem.setText(lstMsg.sDsMensagem);
            // The time label is built from the message's send date string by Apoio.retornaHorario.
            recyclerHolder.lblHoraMensagem.setText(Apoio.retornaHorario(lstMsg.sDtEnvio));

            // The stored user id is read from preferences again on every bind. A match means the
            // message was sent from this device's user.
            if (lstMsg.lCdUsuarioOrigem == Apoio.retornaConfigValorLongUsuario(context, "CD_USUARIO"))
            {
                recyclerHolder.rtlBolha.setBackgroundResource(R.drawable.bubble2);
                recyclerHolder.lnlContainer.setGravity(Gravity.RIGHT);
                // Shown again here, since a recycled row may have last held an incoming message.
                recyclerHolder.imgEnviado.setVisibility(View.VISIBLE);

                // A value of 1 means read: the read tick shows and both ticks turn blue. Any other
                // value hides the read tick and paints the sent tick black. Colors are set in both
                // branches so recycled rows do not keep the old tint.
                if (lstMsg.iFlLido == 1)
                {
                    recyclerHolder.imgLido.setVisibility(View.VISIBLE);
                    recyclerHolder.imgLido.setColorFilter(ContextCompat.getColor(context, R.color.corAzul));
                    recyclerHolder.imgEnviado.setColorFilter(ContextCompat.getColor(context, R.color.corAzul));
                }
                else
                {
                    recyclerHolder.imgLido.setVisibility(View.GONE);
                    recyclerHolder.imgLido.setColorFilter(ContextCompat.getColor(context, R.color.corPreto));
                    recyclerHolder.imgEnviado.setColorFilter(ContextCompat.getColor(context, R.color.corPreto));
                }
            }
            else
            {
                // For incoming messages both ticks are hidden, because a recycled row may still
                // show them from an outgoing message.
                recyclerHolder.rtlBolha.setBackgroundResource(R.drawable.bubble1);
                recyclerHolder.lnlContainer.setGravity(Gravity.LEFT);
                recyclerHolder.imgEnviado.setVisibility(View.GONE);
                recyclerHolder.imgLido.setVisibility(View.GONE);
            }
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
        return arrMensagens.size();
    }


    /**
     * Holds the bubble container, the background view, the text and time labels, and the two tick
     * icons for one message row.
     */
    class HolderMensagem extends RecyclerView.ViewHolder
    {
        final LinearLayout lnlContainer;
        final RelativeLayout rtlBolha;
        final TextView lblTextoMensagem;
        final TextView lblHoraMensagem;
        final ImageView imgLido, imgEnviado;


        public HolderMensagem(View itemView)
        {
            super(itemView);

            lnlContainer = (LinearLayout) itemView.findViewById(R.id.lnlContainer);
            rtlBolha = (RelativeLayout) itemView.findViewById(R.id.rtlBolha);
            lblTextoMensagem = (TextView) itemView.findViewById(R.id.lblTextoMensagem);
            lblHoraMensagem = (TextView) itemView.findViewById(R.id.lblHoraMensagem);
            imgLido = (ImageView) itemView.findViewById(R.id.imgLido);
            imgEnviado = (ImageView) itemView.findViewById(R.id.imgEnviado);
        }
    }
}
