/*
 * Lists a user's pet adoption ads in a RecyclerView and forwards every row action to the
 * IComunicacaoGeral passed in. onBindViewHolder fills each lst_pets_doacao row from an
 * ObtemAnunciosUsuarioRetorno: name, photo, gender, birth year and description. It also toggles
 * icons and option panels from the ad's flags and tags every clickable view with the row position.
 * onClick hands the clicked view's id and that tag to comunicaGeral, so the receiver tells actions
 * apart by view id and finds the ad by position. Failures are logged and shown in a dialog rather
 * than thrown.
 */
package br.com.jalnerio.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.jalnerio.R;
import br.com.jalnerio.base.IComunicacaoGeral;
import br.com.jalnerio.base.OblevexClick;
import br.com.jalnerio.constant.Const;
import br.com.jalnerio.model.ObtemAnunciosUsuarioRetorno;
import br.com.jalnerio.util.Apoio;

import java.util.ArrayList;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class AdapterPetsDoacao extends RecyclerView.Adapter implements View.OnClickListener {

	private Context context = null;
	private IComunicacaoGeral comunicacaoGeral = null;
	private ArrayList<ObtemAnunciosUsuarioRetorno> arrAnunciosUsuario = null;
	/**
	 * Replaced on each bind; a row's clickable views point at whichever instance was current when
	 * that row was bound.
	 */
	private OblevexClick oblevexClick = null;

	public AdapterPetsDoacao(Context context, IComunicacaoGeral comunicacaoGeral, ArrayList<ObtemAnunciosUsuarioRetorno> arrAnunciosUsuario) {

		this.context = context;
		this.arrAnunciosUsuario = arrAnunciosUsuario;
		this.comunicacaoGeral = comunicacaoGeral;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		Holder vh = null;
		try {

			View itemView = LayoutInflater.from(context).inflate(R.layout.lst_pets_doacao, parent, false);
			vh = new Holder(itemView);

		} catch (Exception e) {
			LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
			DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
		}

		return vh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		// A new OblevexClick wrapping this adapter is created on every bind. It is shared by all the
		// clickable views of the row.
		oblevexClick = new OblevexClick(this);

		try {

			Holder vh = (Holder) holder;

			// position indexes arrAnunciosUsuario directly, so the list must not change without
			// the adapter being notified, or get() can throw and end up in the catch below.
			ObtemAnunciosUsuarioRetorno au = arrAnunciosUsuario.get(position);

			vh.lblNomePet                   .setText(au.sDsNomePet);
			Apoio.obtemImagemAnuncio(context, vh.imgAnimal, au.lCdAnuncioFoto, Const.TIPO_FOTO);
			vh.lblGenero                    .setText(Apoio.retornaSexoString(au.iFlSexoPet));
			vh.lblNascimento                .setText(Apoio.formataAnoNascimento(au.sDtNascPet));
			vh.lblDescricaoLocalizacao      .setText(au.sDsPet);

			// Each flag sets VISIBLE or GONE in both branches, so a recycled row never keeps the
			// icon state of the ad it showed before.
			if (au.bFlMensagens == true) {

				vh.imgChat.setVisibility(View.VISIBLE);
			} else {

				vh.imgChat.setVisibility(View.GONE);
			}

			if (au.bFlSolicitacaoAdocao == true) {

				vh.imgSolicitacaoAdocao.setVisibility(View.VISIBLE);
			} else {

				vh.imgSolicitacaoAdocao.setVisibility(View.GONE);
			}

			// Any value other than GENERO_MASCULINO_INT, including an unset one, gets the feminine
			// icon.
			if (au.iFlSexoPet == Const.GENERO_MASCULINO_INT) {

				vh.imgGenero.setImageResource(R.drawable.icon_genero_masculino);

			} else {

				vh.imgGenero.setImageResource(R.drawable.icon_genero_feminino);
			}

			// Status 5 swaps the default option panel for the renew panel; exactly one of the two
			// is visible per row.
			if (au.iFlStatus == 5) {

				vh.lnlOpcoesPadrao.setVisibility(View.GONE);
				vh.lnlOpcoesRenovar.setVisibility(View.VISIBLE);
			} else {

				vh.lnlOpcoesPadrao.setVisibility(View.VISIBLE);
				vh.lnlOpcoesRenovar.setVisibility(View.GONE);
			}

			// The tag is reset on every bind, so a recycled view always carries its current
			// position, which onClick forwards unchanged.
			vh.rtlItem.setTag(position);
			vh.rtlItem.setOnClickListener(oblevexClick);

			vh.lnlAdotado.setTag(position);
			vh.lnlAdotado.setOnClickListener(oblevexClick);

			vh.lnlExcluir.setTag(position);
			vh.lnlExcluir.setOnClickListener(oblevexClick);

			vh.lnlEditar.setTag(position);
			vh.lnlEditar.setOnClickListener(oblevexClick);

			vh.imgChat.setTag(position);
			vh.imgChat.setOnClickListener(oblevexClick);

			vh.lnlRenovar.setTag(position);
			vh.lnlRenovar.setOnClickListener(oblevexClick);

			vh.lnlExcluirAnuncioRenovar.setTag(position);
			vh.lnlExcluirAnuncioRenovar.setOnClickListener(oblevexClick);

		} catch (Exception e) {
			LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
			DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
		}
	}

	@Override
	public int getItemCount() {
		return this.arrAnunciosUsuario.size();
	}

	@Override
	public void onClick(View view) {

		try {

			// The second argument is the clicked view's resource id and the last is the Integer
			// position set as its tag. For example, a tap on lnlExcluir in row 3 arrives as
			// (AdapterPetsDoacao.class, R.id.lnlExcluir, false, 3).
			comunicacaoGeral.comunicaGeral(this.getClass(), view.getId(), false, view.getTag());

		} catch (Exception e) {
			LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
			DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
		}
	}

	/**
	 * Holds every view of a row, looked up once at inflation; note that imgSolicitacaoAdocao is
	 * bound to the layout id imgSolicitacao.
	 */
	public class Holder extends RecyclerView.ViewHolder  {

		final ImageView imgAnimal;
		final ImageView imgGenero;
		final ImageView imgSolicitacaoAdocao;
		final ImageView imgChat;

		final TextView  lblNomePet;
		final TextView  lblGenero;
		final TextView  lblNascimento;
		final TextView  lblDescricaoLocalizacao;

		final LinearLayout lnlAdotado;
		final LinearLayout lnlExcluir;
		final LinearLayout lnlOpcoesPadrao;
		final LinearLayout lnlOpcoesRenovar;
		final LinearLayout lnlEditar;
		final LinearLayout lnlRenovar;
		final LinearLayout lnlExcluirAnuncioRenovar;

		final RelativeLayout rtlItem;

	     public Holder(View view) {
			super(view);

			imgAnimal                = (ImageView)    view.findViewById(R.id.imgAnimal);
			imgGenero                = (ImageView)    view.findViewById(R.id.imgGenero);
			imgSolicitacaoAdocao     = (ImageView)    view.findViewById(R.id.imgSolicitacao);
			imgChat                  = (ImageView)    view.findViewById(R.id.imgChat);

			lblNomePet               = (TextView)    view.findViewById(R.id.lblNomePet);
			lblGenero                = (TextView)    view.findViewById(R.id.lblGenero);
			lblNascimento            = (TextView)    view.findViewById(R.id.lblNascimento);
			lblDescricaoLocalizacao  = (TextView)    view.findViewById(R.id.lblDescricaoLocalizacao);

			lnlAdotado                   = (LinearLayout) view.findViewById(R.id.lnlAdotado);
			lnlExcluir                   = (LinearLayout) view.findViewById(R.id.lnlExcluir);
			lnlOpcoesPadrao              = (LinearLayout) view.findViewById(R.id.lnlOpcoesPadrao);
			lnlOpcoesRenovar             = (LinearLayout) view.findViewById(R.id.lnlOpcoesRenovar);
			lnlEditar                    = (LinearLayout) view.findViewById(R.id.lnlEditar);
			lnlRenovar                   = (LinearLayout) view.findViewById(R.id.lnlRenovar);
			lnlExcluirAnuncioRenovar     = (LinearLayout) view.findViewById(R.id.lnlExcluirAnuncioRenovar);

			rtlItem                      = (RelativeLayout) view.findViewById(R.id.rtlItem);
	       }
	}
}
