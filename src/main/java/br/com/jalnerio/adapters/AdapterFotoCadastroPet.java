/*
 * Lists photo and video items, one lst_foto_cadastro_pet row per TipoImagem. A photo item is drawn
 * by decoding the PNG named after its index in the sPath directory, and a video item shows only
 * the play overlay. Each row and its delete area are tagged with the position, and taps reach
 * onClick, which forwards the view id and position to comunicacaoGeral. The class also implements
 * MediaPlayer's prepared and error callbacks and turns some error codes into short toasts.
 */
package br.com.jalnerio.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.jalnerio.R;
import br.com.jalnerio.base.IComunicacaoGeral;
import br.com.jalnerio.base.OblevexClick;
import br.com.jalnerio.constant.Const;
import br.com.jalnerio.model.TipoImagem;
import br.com.jalnerio.util.Apoio;

import java.io.File;
import java.util.ArrayList;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class AdapterFotoCadastroPet extends RecyclerView.Adapter implements View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private Context context = null;
    private ArrayList<TipoImagem> arrFotos = null;
    private IComunicacaoGeral comunicacaoGeral = null;
    private OblevexClick oblevexClick = null;
    /**
     * Directory that holds the photo files. The file for index n must be named n.png, so the item
     * at index 2 reads sPath/2.png.
     */
    private String sPath = "";

    public AdapterFotoCadastroPet(Context context, IComunicacaoGeral comunicacaoGeral, ArrayList<TipoImagem> arrFotos, String sPath){
        this.context = context;
        this.arrFotos = arrFotos;
        this.comunicacaoGeral = comunicacaoGeral;
        this.sPath = sPath;
    }

    public class Holder extends RecyclerView.ViewHolder{

        final ImageView imgAnimal, imgPlayVideo;
        final LinearLayout lnlExcluir, lnlItem;
        final RelativeLayout rtlPlay;

        public Holder(View view){
            super(view);

            this.imgAnimal = (ImageView)view.findViewById(R.id.imgAnimal);
            this.lnlExcluir = (LinearLayout)view.findViewById(R.id.lnlExcluir);
            this.lnlItem = (LinearLayout)view.findViewById(R.id.lnlItem);
            this.rtlPlay = (RelativeLayout)view.findViewById(R.id.rtlPlay);
            this.imgPlayVideo = (ImageView)view.findViewById(R.id.imgPlayVideo);
        }
    }

    /**
     * Inflates lst_foto_cadastro_pet unattached. On failure the error is logged and shown in a
     * dialog, and null is returned.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Holder objRetorno = null;
        View view = null;

        try{
            view = LayoutInflater.from(this.context).inflate(R.layout.lst_foto_cadastro_pet, parent, false);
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

        // Created before the try and shared by both clickable views of this row.
        this.oblevexClick = new OblevexClick(this);

        try{
            Holder objHolder = (Holder)holder;

            // Only Const.TIPO_FOTO counts as a photo. Any other iFlVideo value takes the video
            // branch.
            if (this.arrFotos.get(position).iFlVideo == Const.TIPO_FOTO) {
                objHolder.rtlPlay.setVisibility(View.GONE);
                objHolder.imgAnimal.setVisibility(View.VISIBLE);
                // Prepara o caminho
                File f = new File(this.sPath, position + ".png");
                // decodeFile returns null when the file is missing or cannot be decoded, and the
                // image is then set to null rather than throwing. Because the file is found by
                // position, the files must follow list order, or a row shows another item's
                // picture.
                Bitmap bmpBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                objHolder.imgAnimal.setImageBitmap(bmpBitmap);
            }
            else{
                // Video rows read no file: they hide the image and show the play overlay.
                objHolder.rtlPlay.setVisibility(View.VISIBLE);
                objHolder.imgAnimal.setVisibility(View.GONE);
            }

            objHolder.lnlItem.setTag(position);
            objHolder.lnlItem.setOnClickListener(this.oblevexClick);

            // The delete area carries the same position tag as the row, so the receiver separates
            // a delete tap from a row tap by view id.
            objHolder.lnlExcluir.setTag(position);
            objHolder.lnlExcluir.setOnClickListener(this.oblevexClick);
        }
        catch(Exception ex){
            String sLinha = Oblevex.localErro(this.getClass(), ex);
            LogTrace.escreve(sLinha, Apoio.getPathLogsSDCard(this.context), Apoio.getArqErr());
            DialogAlerta.show(this.context, Apoio.getMsgErr(this.getClass(), ex), this.context.getString(R.string.atencao), this.context.getString(R.string.ok));

        }

    }

    @Override
    public int getItemCount() {
        return this.arrFotos.size();
    }

    /**
     * Sends this class, the tapped view's id, false and the Integer position tag to
     * comunicacaoGeral. Failures are logged and shown in a dialog.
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

    /**
     * Left empty, so a prepared player triggers nothing in this adapter.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    /**
     * Only SERVER_DIED and UNKNOWN are handled, and both pass the extra code to obtemErroExtra;
     * any other what value shows nothing. Returning true in every case marks the error as handled,
     * so MediaPlayer does not go on to call its completion listener.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        try {
            switch (what) {
                case  MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    this.obtemErroExtra(extra);
                    break;

                case  MediaPlayer.MEDIA_ERROR_UNKNOWN:
                    this.obtemErroExtra(extra);
                    break;
            }
        }
        catch (Exception ex) {
            String sLinha = Oblevex.localErro(this.getClass(), ex);
            LogTrace.escreve(sLinha, Apoio.getPathLogsSDCard(this.context), Apoio.getArqErr());
            DialogAlerta.show(this.context, Apoio.getMsgErr(this.getClass(), ex), this.context.getString(R.string.atencao), this.context.getString(R.string.ok));
        }

        return true;

    }

    /**
     * Shows a short toast for the IO, malformed, timed-out and unsupported extra codes, and any
     * other extra shows nothing. It has no try of its own, so a failure here is caught by
     * onError's handler.
     */
    private void obtemErroExtra(int extra){

        switch(extra) {
            case  MediaPlayer.MEDIA_ERROR_IO:
                Toast.makeText(this.context, R.string.media_error_io, Toast.LENGTH_SHORT).show();
                break;

            case  MediaPlayer.MEDIA_ERROR_MALFORMED:
                Toast.makeText(this.context, R.string.media_error_malformed, Toast.LENGTH_SHORT).show();
                break;

            case  MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                Toast.makeText(this.context, R.string.media_error_timed_out, Toast.LENGTH_SHORT).show();
                break;

            case  MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                Toast.makeText(this.context, R.string.media_error_unsupported, Toast.LENGTH_SHORT).show();
                break;
        }

    }

}
