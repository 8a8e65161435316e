/*
 * Hands a ViewPager three fragments built by the caller, choosing one by position, with the page
 * count taken from Const.PRINCIPAL_QTD_ABAS. FragmentPagerAdapter asks getItem for a position only
 * when its FragmentManager does not already hold that page's fragment.
 */
package br.com.jalnerio.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import br.com.jalnerio.constant.Const;
import br.com.jalnerio.telas.FrgAdocao;
import br.com.jalnerio.telas.FrgFavoritos;
import br.com.jalnerio.telas.FrgPetsDoacao;

public class PagerAdapterPrincipal extends FragmentPagerAdapter {
    private FrgAdocao frgAdocao = null;
    private FrgPetsDoacao frgPetsDoacao = null;
    private FrgFavoritos frgFavoritos = null;

    public PagerAdapterPrincipal(FragmentManager fm, FrgAdocao frgAdocao, FrgPetsDoacao frgPetsDoacao, FrgFavoritos frgFavoritos) {
        super(fm);
        this.frgAdocao = frgAdocao;
        this.frgPetsDoacao = frgPetsDoacao;
        this.frgFavoritos = frgFavoritos;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return frgAdocao;
            case 1:
                return frgPetsDoacao;
            case 2:
                return frgFavoritos;
        }

        // Any position other than 0, 1 or 2 gets null, so PRINCIPAL_QTD_ABAS must not exceed
        // three.
        return null;
    }

    @Override
    public int getCount() {
        return Const.PRINCIPAL_QTD_ABAS;
    }

}
