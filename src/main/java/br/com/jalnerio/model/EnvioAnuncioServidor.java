/*
 * Upload payload for a listing: a plan identifier string, the allowed photo count, a video flag,
 * the Anuncios record, its photo list and a Transacoes object. No field has an initializer, so
 * each starts null or zero.
 */
package br.com.jalnerio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class EnvioAnuncioServidor implements Serializable {
    @SerializedName("CD_PLANO_GOOGLE") public String sCdPlanoGoogle;
    @SerializedName("VL_QTDE_FOTOS") public int iVlQtdeFotos;
    @SerializedName("FL_ANUNCIO_PERMITE_VIDEO") public int iFlAnuncioPermiteVideo;
    @SerializedName("ANUNCIO") public Anuncios anuncios;
    @SerializedName("ANUNCIOS_FOTO") public ArrayList<AnunciosFoto> arrAnunciosFoto;
    @SerializedName("TRANSACOES") public Transacoes transacoes;
}
