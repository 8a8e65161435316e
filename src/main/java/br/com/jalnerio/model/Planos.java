/*
 * Describes one plan sent by the server, read by Gson from the keyed JSON. Implementing
 * Serializable lets a whole instance be written with Java serialization.
 */
package br.com.jalnerio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Planos implements Serializable {
    @SerializedName("CD_PLANO")
    public long lCdPlano = 0;

    @SerializedName("DS_PLANO")
    public String sDsPlano = "";

    /**
     * Boxed Float, so it stays null when the response has no value for this key.
     */
    @SerializedName("VL_PLANO_ANDROID")
    public Float fVlPlanoAndroid;

    @SerializedName("NR_PRIORIDADE")
    public int iNrPrioridade = 0;

    @SerializedName("NR_QTDE_FOTO")
    public int iNrQtdeFoto= 0;

    @SerializedName("FL_VIDEO")
    public short iFlVideo= 0;

    @SerializedName("FL_USA_URGENCIA")
    public short iFlUsaUrgencia= 0;

    @SerializedName("FL_ATIVO")
    public short iFlAtivo= 0;

    @SerializedName("DS_COR_PLANO")
    public String sDsCorPlano = "";

    @SerializedName("DS_DETALHE_PLANO")
    public String sDsDetalhePlano = "";

    @SerializedName("CD_PLANO_GOOGLE")
    public String sCdPlanoGoogle = "";

    /**
     * Declares no JSON key and starts false on every new instance.
     */
    public boolean bAberto = false;
}
