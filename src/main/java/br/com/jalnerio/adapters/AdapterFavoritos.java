/*
 * Fills lst_favoritos rows from ObtemFavoritosRetorno items: pet name, formatted birth date,
 * gender label and icon, description and ad photo. onCreateViewHolder inflates a row into Holder,
 * and onBindViewHolder binds it and tags both the row and the favorite icon with the position. The
 * list is held by reference, so after favorites are added or removed the owner must notify the
 * adapter before positions match again. Create, bind and click each catch any exception, log it
 * and show a dialog.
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
import br.com.jalnerio.model.ObtemFavoritosRetorno;
import br.com.jalnerio.util.Apoio;

import java.util.ArrayList;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

/**
 * Lists favorite pets. A row tap goes through a OblevexClick, while the favorite icon uses this
 * adapter as its listener directly. Both reach comunicacaoGeral with the view id and the row
 * position.
 */
public class AdapterFavoritos extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context = null;
    private IComunicacaoGeral comunicacaoGeral = null;
    /**
     * Must not be null, because getItemCount reads its size directly.
     */
    private ArrayList<ObtemFavoritosRetorno> arrFavoritos = null;
    private OblevexClick oblevexClick = null;

    public class Holder extends RecyclerView.ViewHolder{

        final ImageView imgAnimal, imgGenero, imgFavorito;
        final TextView lblNomePet, lblNascimento, lblGenero, lblDescricaoLocalizacao;
        final LinearLayout lnlItem;

        public Holder(View view){
            super(view);
            this.imgAnimal = (ImageView)view.findViewById(R.id.imgAnimal);
            this.lblNomePet = (TextView)view.findViewById(R.id.lblNomePet);
            this.imgGenero = (ImageView)view.findViewById(R.id.imgGenero);
            this.lblGenero = (TextView)view.findViewById(R.id.lblGenero);
            this.lblNascimento = (TextView)view.findViewById(R.id.lblNascimento);
            this.lblDescricaoLocalizacao = (TextView)view.findViewById(R.id.lblDescricaoLocalizacao);
            this.lnlItem = (LinearLayout)view.findViewById(R.id.lnlItem);
            this.imgFavorito = (ImageView)view.findViewById(R.id.imgFavorito);
        }
    }

    public AdapterFavoritos(Context context, IComunicacaoGeral comunicacaoGeral, ArrayList<ObtemFavoritosRetorno> arrFavoritos){
        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.arrFavoritos = arrFavoritos;
    }

    /**
     * Inflates lst_favoritos unattached. If that fails, the error is logged and shown in a dialog,
     * and null is returned.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Holder objRetorno = null;
        View view = null;

        try{
            view = LayoutInflater.from(this.context).inflate(R.layout.lst_favoritos, parent, false);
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

        // Created before the try, so a new OblevexClick is stored even when binding fails. Each
        // row keeps the instance set on it during its own bind.
        this.oblevexClick = new OblevexClick(this);

        try{
            Holder objHolder = ((Holder)holder);

            ObtemFavoritosRetorno objFavoritos = this.arrFavoritos.get(position);

            objHolder.lblNomePet.setText(objFavoritos.sDsNomePet);

            // sDtNascPet is shown only as formatted by Apoio.formataAnoNascimento. The gender
            // label comes from Apoio.retornaSexoString on the same iFlSexoPet that picks the icon
            // below.
            String sNascimento = Apoio.formataAnoNascimento(objFavoritos.sDtNascPet);
            objHolder.lblNascimento.setText(sNascimento);
            objHolder.lblGenero.setText(Apoio.retornaSexoString(objFavoritos.iFlSexoPet));
            objHolder.lblDescricaoLocalizacao.setText(objFavoritos.sDsPet);

            // Only GENERO_MASCULINO_INT gets the male icon. Any other value, including an
            // unexpected one, gets the female icon.
            if (objFavoritos.iFlSexoPet == Const.GENERO_MASCULINO_INT){
                objHolder.imgGenero.setImageResource(R.drawable.icon_genero_masculino);
            }
            else{
                objHolder.imgGenero.setImageResource(R.drawable.icon_genero_feminino);
            }

            // The photo is looked up by the ad photo code lCdAnuncioFoto, with Const.TIPO_FOTO
            // passed alongside.
            Apoio.obtemImagemAnuncio(this.context, objHolder.imgAnimal, objFavoritos.lCdAnuncioFoto, Const.TIPO_FOTO);

            // The row and the favorite icon share the position tag, so the receiver separates a
            // row tap from a favorite-icon tap by view id.
            objHolder.lnlItem.setTag(position);
            objHolder.lnlItem.setOnClickListener(this.oblevexClick);

            objHolder.imgFavorito.setTag(position);
            // The listener here is the adapter itself, so this tap reaches onClick without passing
            // through OblevexClick.
            objHolder.imgFavorito.setOnClickListener(this);
        }
        catch(Exception ex){
            String sLinha = Oblevex.localErro(this.getClass(), ex);
            LogTrace.escreve(sLinha, Apoio.getPathLogsSDCard(this.context), Apoio.getArqErr());
            DialogAlerta.show(this.context, Apoio.getMsgErr(this.getClass(), ex), this.context.getString(R.string.atencao), this.context.getString(R.string.ok));

        }

    }

    @Override
    public int getItemCount() {
        return this.arrFavoritos.size();
    }

    /**
     * Passes this class, the tapped view's id, false and the Integer position tag to
     * comunicacaoGeral. A failure there is logged and shown in a dialog.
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
