/*
 * Shows the available plans in a RecyclerView as expandable rows and reports taps on a row to the
 * IComunicacaoGeral passed in. Binding reads each Planos entry, and bAberto decides whether the
 * row shows its selection mark and benefits panel. A zero fVlPlanoAndroid hides the price fields,
 * and the plan name fills both the title and the benefits heading. Each row's lnlItem carries its
 * position as tag, and onClick forwards the view id and that position.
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
import br.com.jalnerio.model.Planos;
import br.com.jalnerio.util.Apoio;

import java.util.ArrayList;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class AdapterPlanos extends RecyclerView.Adapter implements View.OnClickListener {

	private Context context = null;
	private IComunicacaoGeral comunicacaoGeral = null;
	private ArrayList<Planos> arrPlanos = null;
	private OblevexClick oblevexClick = null;

	public AdapterPlanos(Context context, IComunicacaoGeral comunicacaoGeral, ArrayList<Planos> arrPlanos) {

		this.context = context;
		this.arrPlanos = arrPlanos;
		this.comunicacaoGeral = comunicacaoGeral;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		Holder vh = null;
		try {

			View itemView = LayoutInflater.from(context).inflate(R.layout.lst_planos, parent, false);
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

			Planos p = arrPlanos.get(position);

			// An open plan shows the check image and its details and a closed one hides both, so
			// toggling bAberto and rebinding expands or collapses the row.
			if (p.bAberto == true) {

				vh.lnlItem.setBackgroundColor(context.getResources().getColor(R.color.transparente));
				vh.imgSelecionado.setVisibility(View.VISIBLE);
				vh.lnlDetalhesPlano.setVisibility(View.VISIBLE);

			} else {

				vh.lnlItem.setBackgroundColor(context.getResources().getColor(R.color.transparente));
				vh.imgSelecionado.setVisibility(View.GONE);
				vh.lnlDetalhesPlano.setVisibility(View.GONE);
			}

			// Plano sem valor - não exibe campo de preço
			vh.lblPreco.setVisibility(p.fVlPlanoAndroid == 0 ? View.GONE : View.VISIBLE);
			// The ad-time label follows the same rule: a plan priced 0 hides both labels, and one
			// priced 19.9 shows both.
			vh.lblTempoAnuncio.setVisibility(p.fVlPlanoAndroid == 0 ? View.GONE : View.VISIBLE);

			String sPlano = context.getString(R.string.plano);
			String sNomePlano = Apoio.converteInicioTexto(p.sDsPlano);
			// The title is the localized plano string, a space, then the name as returned by
			// Apoio.converteInicioTexto.
			vh.lblPlano.setText(sPlano + " " + sNomePlano);

			String sBeneficios = context.getString(R.string.beneficios_plano);
			String sPlanoBeneficios = Apoio.converteInicioTexto(p.sDsPlano);
			// No separator is added here, so any spacing between the heading and the plan name
			// must come from the beneficios_plano string itself.
			vh.lblTituloDetalhe.setText(sBeneficios + sPlanoBeneficios);

			if (p.iFlUsaUrgencia == 0) {

				vh.lblDetalhe.setText(p.sDsDetalhePlano);

			} else {

				String sDetalhePlano = "";

				sDetalhePlano += p.sDsDetalhePlano;

				vh.lblDetalhe.setText(sDetalhePlano);
			}

			// Formatted with an "R$ " prefix and 2 decimal places; the label is still filled for
			// free plans even though it is hidden above.
			vh.lblPreco.setText(Apoio.formataNumeroComMoedaV2(p.fVlPlanoAndroid, "R$ ", 2));

			oblevexClick = new OblevexClick(this);

			// This position tag is what onClick forwards, telling the receiver which plan was
			// tapped.
			vh.lnlItem.setTag(position);
			vh.lnlItem.setOnClickListener(oblevexClick);


		} catch (Exception e) {
			LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
			DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
		}
	}

	@Override
	public int getItemCount() {
		return this.arrPlanos.size();
	}

	@Override
	public void onClick(View view) {

		try {

			// Only lnlItem has a listener, so the id received here is always R.id.lnlItem and the
			// tag is that row's position.
			comunicacaoGeral.comunicaGeral(this.getClass(), view.getId(), false, view.getTag());

		} catch (Exception e) {
			LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
			DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
		}
	}

	public class Holder extends RecyclerView.ViewHolder  {

		final ImageView imgSelecionado;

		final TextView lblPlano;
		final TextView lblTempoAnuncio;
		final TextView lblTituloDetalhe;
		final TextView lblPreco;
		final TextView lblDetalhe;

		final LinearLayout lnlDetalhesPlano;
		final LinearLayout lnlItem;

	     public Holder(View view) {
			super(view);

			imgSelecionado = (ImageView) view.findViewById(R.id.imgSelecionado);

			lblPlano = (TextView) view.findViewById(R.id.lblPlano);
			lblTempoAnuncio = (TextView) view.findViewById(R.id.lblTempoAnuncio);
			lblTituloDetalhe = (TextView) view.findViewById(R.id.lblTituloDetalhe);
			lblPreco = (TextView) view.findViewById(R.id.lblPreco);
			lblDetalhe = (TextView) view.findViewById(R.id.lblDetalhe);

			lnlDetalhesPlano = (LinearLayout) view.findViewById(R.id.lnlDetalhesPlano);
			lnlItem = (LinearLayout) view.findViewById(R.id.lnlItem);
	       }
	}
}
