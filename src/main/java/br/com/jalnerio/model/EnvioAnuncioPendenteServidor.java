/*
 * Bundles a listing upload still waiting to be sent with a folder name and an image list. It has
 * no Gson annotations, and all three fields are set by the constructor.
 */
package br.com.jalnerio.model;

import java.util.ArrayList;

public class EnvioAnuncioPendenteServidor {
    public EnvioAnuncioServidor anuncioPendente = null;
    public String sNomePasta = null;
    public ArrayList<TipoImagem> arrImagens = null;

    public EnvioAnuncioPendenteServidor(EnvioAnuncioServidor anuncioPendente, String sNomePasta, ArrayList<TipoImagem> arrImagens) {
        this.anuncioPendente = anuncioPendente;
        this.sNomePasta = sNomePasta;
        this.arrImagens = arrImagens;
    }
}
