/*
 * One photo or video entry of a listing: its own code, the owning listing code, the file
 * reference, an int display order and a short video flag.
 */
package br.com.jalnerio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AnunciosFoto implements Serializable {
    @SerializedName("CD_ANUNCIO_FOTO") public long lCdAnuncioFoto = 0;
    @SerializedName("CD_ANUNCIO") public long lCdAnuncio = 0;
    @SerializedName("DS_FOTO") public String sDsFoto = "";
    @SerializedName("NR_ORDEM_FOTO") public int iNrOrdemFoto = 0;
    @SerializedName("FL_VIDEO") public short iFlVideo = 0;
}
