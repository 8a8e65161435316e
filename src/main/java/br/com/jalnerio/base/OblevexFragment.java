package br.com.jalnerio.base;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;

import br.com.jalnerio.R;
import br.com.jalnerio.util.Apoio;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public abstract class OblevexFragment extends Fragment implements IComunicacaoGeral {

    //Acesso à activity base dentro do fragment
    public OblevexActivity getOblevexActivity() {
        return (OblevexActivity) getActivity();
    }

    /**
     * Nothing here calls this, so the subclass must call it with its view. The order matches
     * OblevexActivity: controls, then data, then shared elements on API 21 or later. Exceptions
     * reach the caller.
     */
    public void iniciaFluxoDados(View view) throws Exception {
        iniciaControles(view);
        carregaDados(view);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            definirSharedElements();
        }

    }



    //Repassa os dados recebidos para onReceiveData
    @Override
    public void comunicaGeral(Class entity, int what, boolean bool, Object... obj) {
        try {
            this.onReceiveData(entity, what, bool, obj);
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogsSDCard(this.getContext()), Apoio.getArqErr());
            DialogAlerta.show(this.getContext(), Apoio.getMsgErr(this.getClass(), e), this.getString(R.string.atencao), this.getString(R.string.ok));
        }

    }

    public abstract void iniciaControles(View view) throws Exception;

    public void onReceiveData(Class entity, int what, boolean bool, Object... obj) throws Exception {
        //No action at all
    }

    public void definirSharedElements() throws Exception {
        //No action at all
    }


    public abstract void carregaDados(View view) throws Exception;

}
