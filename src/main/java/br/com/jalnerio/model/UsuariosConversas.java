/*
 * Holds one message exchanged about an announcement between a sending and a receiving user, with
 * its send date, read flag and text, filled by Gson and Serializable.
 */
package br.com.jalnerio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UsuariosConversas implements Serializable {
    @SerializedName("CD_ANUNCIO")
    public long lCdAnuncio = 0;

    @SerializedName("CD_USUARIO_ORIGEM")
    public long lCdUsuarioOrigem = 0;

    @SerializedName("CD_USUARIO_DESTINO")
    public long lCdUsuarioDestino = 0;

    @SerializedName("DT_ENVIO")
    public String sDtEnvio = "";

    @SerializedName("FL_LIDO")
    public short iFlLido = 0;

    @SerializedName("DS_MENSAGEM")
    public String sDsMensagem = "";

}
