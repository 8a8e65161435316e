/*
 * Feeds a RecyclerView with one row per Parceiros entry, and each row shows only that partner's
 * image. Apoio.obtemImagemParceiro loads the image into the row's ImageView using the entry's
 * lCdParceiro. Rows are inflated from lst_parceiros, and Holder looks up their ImageView once, so
 * binding only touches the image. Errors while creating or binding a row are written to the
 * SD-card error log and shown in an alert dialog instead of propagating.
 */
package br.com.jalnerio.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.jalnerio.R;
import br.com.jalnerio.base.IComunicacaoGeral;
import br.com.jalnerio.model.Parceiros;
import br.com.jalnerio.util.Apoio;

import java.util.ArrayList;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class AdapterParceiros extends RecyclerView.Adapter {

	private Context context = null;
	private IComunicacaoGeral comunicacaoGeral = null;
	/**
	 * The list is held by reference, so getItemCount follows its current size.
	 */
	private ArrayList<Parceiros> arrParceiros = null;

	public AdapterParceiros(Context context, IComunicacaoGeral comunicacaoGeral, ArrayList<Parceiros> arrParceiros) {
		this.context = context;
		this.comunicacaoGeral = comunicacaoGeral;
		this.arrParceiros = arrParceiros;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		Holder vh = null;
		try {

			View itemView = LayoutInflater.from(context).inflate(R.layout.lst_parceiros, parent, false);
			vh = new Holder(itemView);

		} catch (Exception e) {
			LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
			DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
		}

		return vh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		try {

			Holder vh = (Holder) holder;

			Parceiros p = arrParceiros.get(position);
			Apoio.obtemImagemParceiro(context, vh.imgParceiro, p.lCdParceiro);


		} catch (Exception e) {
			LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
			DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
		}
	}

	@Override
	public int getItemCount() {
		return arrParceiros.size();
	}

	/**
	 * Caches the image view so findViewById runs once per inflated row rather than on every bind.
	 */
	public class Holder extends RecyclerView.ViewHolder {

		final ImageView imgParceiro;

		public Holder(View view) {
			super(view);

			imgParceiro = (ImageView) view.findViewById(R.id.imgParceiro);
		}
	}
}
