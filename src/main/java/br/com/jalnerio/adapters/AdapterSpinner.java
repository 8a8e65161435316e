/*
 * Spinner adapter over ComboInfoImagem entries whose drop-down rows can show an icon beside the
 * text. Only the drop-down view is customized: initView builds each open row from
 * simple_list_item_divisor. The closed spinner keeps ArrayAdapter's default simple_list_item_1
 * view of the item's toString. When bApresentaImagem is set, every entry after the first has its
 * sIcone converted to a bitmap by Apoio.converteParaBitmap and displayed.
 */
package br.com.jalnerio.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.jalnerio.R;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.ComboInfoImagem;

import java.util.ArrayList;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class AdapterSpinner extends ArrayAdapter<ComboInfoImagem> {

    private Context context = null;
    private ArrayList<ComboInfoImagem> arrComboInfo = null;
    private boolean bApresentaImagem = false;

    public AdapterSpinner(Context context, ArrayList<ComboInfoImagem> arrComboInfo, boolean bApresentaImagem) {

        super(context, android.R.layout.simple_list_item_1, arrComboInfo);

        this.context = context;
        this.arrComboInfo = arrComboInfo;
        this.bApresentaImagem = bApresentaImagem;
    }

    @Override
    public View getDropDownView(int iPosition, View convertView, ViewGroup parent) {

        View view = null;

        try {

            view = initView(iPosition, convertView);

        } catch (Exception e) {

            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(this.getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
        }

        return view;
    }

    private View initView(int position, View convertView) throws Exception {

        // A recycled row is reused as is. Visibility and text below are set on every call, so no
        // state from its previous entry remains.
        if (convertView == null) {

            convertView = View.inflate(context, R.layout.simple_list_item_divisor, null);
        }

        ComboInfoImagem ci = arrComboInfo.get(position);
        TextView tvDescricao = (TextView)convertView.findViewById(R.id.text1);
        ImageView imgIcon = (ImageView)convertView.findViewById(R.id.imgCbo);

        if (bApresentaImagem == true) {

            // Position 0 never shows an icon, even with images enabled; for example, a list of
            // three items shows icons only at positions 1 and 2.
            if (position > 0) {

                imgIcon.setVisibility(View.VISIBLE);
                Bitmap bmpPerfil = Apoio.converteParaBitmap(ci.sIcone);
                imgIcon.setImageBitmap(bmpPerfil);

            } else {

                imgIcon.setVisibility(View.GONE);
            }

        } else {

            imgIcon.setVisibility(View.GONE);
        }

        tvDescricao.setText(ci.toString());
        tvDescricao.setTextSize(18);
        tvDescricao.setTextColor(Color.WHITE);

        return convertView;
    }
}
