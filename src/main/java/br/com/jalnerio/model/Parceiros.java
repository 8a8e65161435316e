/*
 * Pairs a numeric code with a description, read by Gson from the CD_PARCEIRO and DS_PARCEIRO keys.
 */
package br.com.jalnerio.model;

import com.google.gson.annotations.SerializedName;

public class Parceiros {
    @SerializedName("CD_PARCEIRO")
    public long lCdParceiro = 0;

    @SerializedName("DS_PARCEIRO")
    public String sDsParceiro = "";
}
