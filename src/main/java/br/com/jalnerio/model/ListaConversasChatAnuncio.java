/*
 * One chat conversation row for a listing: listing and user codes, a sender name, a message, the
 * send time as text and a message total. No field has an initializer, so absent keys leave the
 * strings null.
 */
package br.com.jalnerio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/***************************************************
 * MODELO COM DADOS DA CONVERSA CHAT
 */
public class ListaConversasChatAnuncio implements Serializable {
    @SerializedName("CD_ANUNCIO") public long lCdAnuncio;
    @SerializedName("CD_USUARIO") public long lCdUsuario;
    @SerializedName("DS_NOME") public String sDsNome;
    @SerializedName("DS_MENSAGEM") public String sDsMensagem;
    @SerializedName("DT_ENVIO") public String sDtEnvio;
    @SerializedName("NR_TOTAL_MENSAGENS") public int iNrTotalMensagens;
}
