/*
 * Represents one transaction record from the server, linking a user, an announcement and a plan by
 * their codes, with amount, dates, status and an active flag. Gson fills it from the keyed JSON,
 * and Serializable lets it be written with Java serialization.
 */
package br.com.jalnerio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Transacoes implements Serializable {
    @SerializedName("CD_TRANSACAO")
    public long lCdTransacao = 0;

    @SerializedName("CD_USUARIO")
    public long lCdUsuario = 0;

    @SerializedName("CD_ANUNCIO")
    public long lCdAnuncio = 0;

    @SerializedName("VL_TRANSACAO")
    public Float fVlTransacao;

    @SerializedName("DT_TRANSACAO")
    public String sDtTransacao = "";

    @SerializedName("CD_PLANO")
    public long lCdPlano = 0;

    @SerializedName("DS_STATUS")
    public String sDsStatus = "";

    @SerializedName("DT_APROVACAO_GATEWAY")
    public String sDtAprovacaoGateway = "";

    @SerializedName("FL_ATIVO")
    public short iFlAtivo = 0;
}
