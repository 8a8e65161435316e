/*
 * Holds one announcement row returned by the server for a user's listings, filled by Gson from the
 * JSON keys named in each @SerializedName. Fields with initializers keep those values when a key
 * is absent from the response, because Gson builds the object through its no-argument constructor.
 */
package br.com.jalnerio.model;

import com.google.gson.annotations.SerializedName;

public class ObtemAnunciosUsuarioRetorno {
    @SerializedName ("CD_ANUNCIO")
    public long lCdAnuncio = 0;

    @SerializedName ("DS_NOME_PET")
    public String sDsNomePet = "";

    @SerializedName ("DS_PET")
    public String sDsPet= "";

    @SerializedName ("FL_SEXO_PET")
    public short iFlSexoPet= 0;

    @SerializedName ("CD_ANUNCIO_FOTO")
    public long lCdAnuncioFoto = 0;

    @SerializedName ("DT_NASC_PET")
    public String sDtNascPet= "";

    @SerializedName ("FL_STATUS")
    public short iFlStatus= 0;

    @SerializedName ("FL_MENSAGENS")
    public boolean bFlMensagens = false;

    @SerializedName ("FL_SOLICITACAO_ADOCAO")
    public boolean bFlSolicitacaoAdocao = false;

    /**
     * These plan values are boxed Float fields, so they stay null when the JSON carries no value,
     * unlike the primitive fields above.
     */
    @SerializedName ("VL_PLANO_ANDROID")
    public Float fVlPlanoAndroid;

    @SerializedName ("VL_PLANO_IOS")
    public Float fVlPlanoIos;

    @SerializedName ("DS_LATITUDE")
    public String sDsLatitude= "";

    @SerializedName ("DS_LONGITUDE")
    public String sDsLongitude= "";

    @SerializedName ("CD_PLANO_APPLE")
    public String sCdPlanoApple;

    @SerializedName ("CD_PLANO_GOOGLE")
    public String sCdPlanoGoogle;

    //variaveis auxiliares
    public double dNrRaioDistancia;

    public boolean bNotificacao;

}
