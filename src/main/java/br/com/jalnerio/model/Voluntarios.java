/*
 * Holds one volunteer record tying a user code to a reason text, a city and an email send date,
 * read by Gson and Serializable.
 */
package br.com.jalnerio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Voluntarios implements Serializable {
    @SerializedName("CD_VOLUNTARIO")
    public long lCdVoluntario = 0;

    @SerializedName("CD_USUARIO")
    public long lCdUsuario = 0;

    @SerializedName("DT_ENVIO_EMAIL")
    public String sDataEnvioEmail = "";

    @SerializedName("DS_VOLUNTARIO")
    public String sMotivoVoluntario = "";

    @SerializedName("DS_CIDADE")
    public String sCidade = "";

}
