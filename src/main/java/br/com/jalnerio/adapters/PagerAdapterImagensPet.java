/*
 * Shows a pet's media as swipeable pages, pairing each id in arrImagens with the flag at the same
 * index in arrFlVideo. Each page is inflated on demand: a video gets a fixed play icon, and any
 * other item has its image loaded through Apoio. The page view stores its position as its tag. A
 * tap passes through OblevexClick to onClick, which reads the tag back and opens the video or
 * large-image screen with both lists and the pet name.
 */
package br.com.jalnerio.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.jalnerio.R;
import br.com.jalnerio.base.OblevexClick;
import br.com.jalnerio.constant.Const;
import br.com.jalnerio.util.Apoio;

import java.util.ArrayList;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class PagerAdapterImagensPet extends PagerAdapter implements View.OnClickListener {
    /**
     * Media ids, one per page; its size is the page count, so arrFlVideo must hold at least as
     * many entries, because it is read at the same index.
     */
    public ArrayList<Long> arrImagens = null;
    private LayoutInflater inflater = null;
    private Context context = null;
    private String sNomePet = "";
    private ArrayList<Short> arrFlVideo = null;
    /**
     * Replaced on every instantiateItem call, so it holds only the wrapper of the most recently
     * built page.
     */
    private OblevexClick oblevexClick = null;

    public PagerAdapterImagensPet(Context context, ArrayList<Long> arrImagens, String sNomePet, ArrayList<Short> arrFlVideo) {
        this.context = context;
        this.arrImagens = arrImagens;
        this.inflater = LayoutInflater.from(this.context);
        this.sNomePet = sNomePet;
        this.arrFlVideo = arrFlVideo;
    }

    @Override
    public int getCount() {
        return arrImagens.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object objeto) {
        // instantiateItem returns the page view itself as the key object, so a page matches only
        // its own view.
        return view.equals(objeto);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = null;

        try {

            // attachToRoot is false because the view is added to the container explicitly further
            // down.
            itemView = inflater.inflate(R.layout.lst_item_imagens_pets, container, false);

            ImageView imgPet = (ImageView) itemView.findViewById(R.id.imgPetPager);

            if (arrFlVideo.get(position) == Const.TIPO_VIDEO) {
                imgPet.setImageResource(R.drawable.play_grande);
                imgPet.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Layout params sizes are in pixels; they are set before the view is added, so the
                // first layout uses 200 by 200.
                imgPet.getLayoutParams().width = 200;
                imgPet.getLayoutParams().height = 200;

            } else {
                // The id and its flag are handed to Apoio, which fills imgPet; CENTER_CROP then
                // fills the page, cropping the edges.
                Apoio.obtemImagemPetDetalhesCircularProgress(context, imgPet, arrImagens.get(position), arrFlVideo.get(position));
                imgPet.setScaleType(ImageView.ScaleType.CENTER_CROP);

            }
            container.addView(itemView, 0);
        } catch (Exception e) {
            // A failure is written to the SD card log and shown in a dialog; the rest of the
            // method still runs.
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(this.getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
        }

        // Each page gets its own OblevexClick, so the one-second repeat guard applies per page, not
        // across pages.
        oblevexClick = new OblevexClick(this);
        // The boxed position is what onClick casts back to Integer to index both lists.
        itemView.setTag(position);
        itemView.setOnClickListener(oblevexClick);

        return itemView;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes exactly the view that instantiateItem returned as the key for this position.
        container.removeView((View) object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null saves no state, which matches the empty restoreState.
        return null;
    }

    @Override
    public void onClick(View v) {

        try {

            int iPosition = (Integer) v.getTag();

            if (arrFlVideo.get(iPosition) == Const.TIPO_VIDEO) {
                Apoio.abreTelaVisualizarVideo(context, iPosition, sNomePet, arrImagens, arrFlVideo);
            } else {
                // The tag is read again here and yields the same value as iPosition.
                Apoio.abreTelaVisualizarImagemGrande(context, (Integer) v.getTag(), sNomePet, arrImagens, arrFlVideo);
            }


        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(this.getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
        }

    }

}
