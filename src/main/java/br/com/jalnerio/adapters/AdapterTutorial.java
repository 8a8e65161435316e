/*
 * Builds the tutorial pages of a ViewPager from a list of Tutorial entries, inflating one
 * lst_tutorial view per page on demand. The inflated view itself is the page key: instantiateItem
 * adds it to the container and returns it, isViewFromObject matches by equality, and destroyItem
 * removes it. Page state is never saved or restored.
 */
package br.com.jalnerio.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.jalnerio.R;
import br.com.jalnerio.base.IComunicacaoGeral;
import br.com.jalnerio.model.Tutorial;
import br.com.jalnerio.util.Apoio;

import java.util.ArrayList;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

/**
 * ViewPager adapter for the tutorial pages. Each page is an image plus an HTML message whose
 * inline images all use the entry's iImagemMensagem drawable.
 */
public class AdapterTutorial extends PagerAdapter {

	private Context context = null;
	private IComunicacaoGeral comunicacaoGeral = null;
	private ArrayList<Tutorial> arrTutorial = null;
	private LayoutInflater inflater = null;

	public AdapterTutorial(Context context, ArrayList<Tutorial> arrTutorial) {

		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.arrTutorial = arrTutorial;
	}

	@Override
	public int getCount() {
		return arrTutorial.size();
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		return view.equals(object);
	}

	@Override
	@NonNull
	public Object instantiateItem(@NonNull ViewGroup container, int position) {

		View itemView = null;

		try {

			itemView = inflater.inflate(R.layout.lst_tutorial, container, false);

			ImageView imgTutorial = (ImageView) itemView.findViewById(R.id.imgTutorial);
			TextView lblTutorialMensagem = (TextView) itemView.findViewById(R.id.lblTutorialMensagem);

			// getMensagem is parsed as HTML with no tag handler, and each img tag in it is
			// resolved through ImageGetter.
			imgTutorial.setImageResource(arrTutorial.get(position).getImagem());
			lblTutorialMensagem.setText(Html.fromHtml(arrTutorial.get(position).getMensagem(),
					new ImageGetter(arrTutorial.get(position).iImagemMensagem), null));

		} catch (Exception e) {

			LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
			DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
		}

		container.addView(itemView, 0);

		return itemView;
	}


	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		container.removeView((View) object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Returning null means the pager stores nothing for this adapter, matching the empty
		// restoreState above.
		return null;
	}

	private class ImageGetter implements Html.ImageGetter {

		/**
		 * Drawable resource id used for every inline image of one page.
		 */
		int iId = 0;

		private ImageGetter(int id) {
			this.iId = id;
		}

		@Override
		public Drawable getDrawable(String source) {

			Drawable drawable = context.getResources().getDrawable(iId);
			drawable.setBounds(0, 0, 50, 50);
			return drawable;
		}

	}
}
