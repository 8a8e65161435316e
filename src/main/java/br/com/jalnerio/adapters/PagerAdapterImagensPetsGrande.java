/*
 * Shows the same paired lists full size, one inflated page per position, using a layout that also
 * holds a progress bar. Video positions hide the bar and show a fixed play icon. For other
 * positions, Apoio.obtemImagemPetDetalhes fills the image. A tap reads the page's position tag to
 * open the video screen, passing an empty pet name.
 */
package br.com.jalnerio.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import br.com.jalnerio.R;
import br.com.jalnerio.constant.Const;
import br.com.jalnerio.util.Apoio;

import java.util.ArrayList;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

/**
 * Full-size pager over the same paired lists. Here only video pages react to a click, and clicks
 * are not wrapped in OblevexClick, so each tap on a video opens the video screen.
 */
public class PagerAdapterImagensPetsGrande extends PagerAdapter implements View.OnClickListener {
    /**
     * One media id per page; its size sets the page count, and arrFlVideo is read at the same
     * index.
     */
    private ArrayList<Long> arrImagens = null;
    private ArrayList<Short> arrFlVideo = null;
    private LayoutInflater inflater = null;
    private Context context = null;


    public PagerAdapterImagensPetsGrande(Context context, ArrayList<Long> arrImagens, ArrayList<Short> arrFlVideo) {
        this.context = context;
        this.arrImagens = arrImagens;
        this.arrFlVideo = arrFlVideo;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return arrImagens.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object objeto) {
        return view.equals(objeto);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = null;

        try {
            itemView = inflater.inflate(R.layout.lst_item_imagens_pets_grande, container, false);

            ImageView imgPet = (ImageView) itemView.findViewById(R.id.imgPetPager);
            // Only the video branch changes the bar; for pictures this code leaves it as the
            // layout defines it.
            final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBarPager);

            // Each branch below then sets its own scale type, replacing this one.
            imgPet.setScaleType(ImageView.ScaleType.FIT_CENTER);

            if (arrFlVideo.get(position) == Const.TIPO_VIDEO) {
                // The image is made visible explicitly before the play icon is set, whatever
                // visibility the layout gives it.
                imgPet.setVisibility(View.VISIBLE);

                progressBar.setVisibility(View.GONE);

                imgPet.setImageResource(R.drawable.play_grande);
                imgPet.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imgPet.getLayoutParams().width = 200;
                // Sizes are in pixels and are set before the view joins the container, so the
                // first layout applies them.
                imgPet.getLayoutParams().height = 200;

            } else {

                Apoio.obtemImagemPetDetalhes(context, imgPet, arrImagens.get(position), arrFlVideo.get(position));
                imgPet.setScaleType(ImageView.ScaleType.CENTER_CROP);

            }

            // The position tag and this listener are set inside the try, so a page whose inflate
            // or image load throws gets neither.
            itemView.setTag(position);
            itemView.setOnClickListener(this);

            // Index 0 puts the page first among the container's children; removal in destroyItem
            // finds it by reference.
            container.addView(itemView, 0);
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(this.getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
        }

        return itemView;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view returned for this position, which isViewFromObject compared by
        // equals.
        container.removeView((View) object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved, which is why restoreState does nothing.
        return null;
    }

    @Override
    public void onClick(View v) {

        try {

            int iPosition = (Integer) v.getTag();

            if (arrFlVideo.get(iPosition) == Const.TIPO_VIDEO) {
                // An empty name goes to the video screen because this adapter holds no pet name.
                Apoio.abreTelaVisualizarVideo(context, iPosition, "", arrImagens, arrFlVideo);
            }

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(this.getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
        }

    }

}
