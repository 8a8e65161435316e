/*
 * Carries one favourited announcement from a server response, with Gson mapping each JSON key in
 * @SerializedName onto its field. The distance field after the key-mapped ones declares no JSON
 * key of its own.
 */
package br.com.jalnerio.model;

import com.google.gson.annotations.SerializedName;

public class ObtemFavoritosRetorno {
    @SerializedName ("CD_ANUNCIO")
    public long lCdAnuncio = 0;

    @SerializedName ("DS_NOME_PET")
    public String sDsNomePet = "";

    @SerializedName ("DS_PET")
    public String sDsPet= "";

    @SerializedName ("DT_NASC_PET")
    public String sDtNascPet= "";

    @SerializedName ("FL_SEXO_PET")
    public short iFlSexoPet= 0;

    @SerializedName ("CD_ANUNCIO_FOTO")
    public long lCdAnuncioFoto = 0;

    @SerializedName ("DS_LATITUDE")
    public String sDsLatitude= "";

    @SerializedName ("DS_LONGITUDE")
    public String sDsLongitude= "";

    //variaveis auxiliares
    public double dNrRaioDistancia;

}
