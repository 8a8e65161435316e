/*
 * Conversation summary for a listing picked from a list. It has the same fields as
 * ListaConversasChatAnuncio, plus a photo code, a pet name and a second user code tied to the
 * listing. Absent keys leave the strings null.
 */
package br.com.jalnerio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/*****************************************************
 * MODELO COM OS DADOS DA CONVERSA DO ANUNCIO SELECIONADO EM LISTA
 */
public class ListaConversasChatAnuncioGeral implements Serializable {
    @SerializedName("CD_ANUNCIO") public long lCdAnuncio;
    @SerializedName("CD_ANUNCIO_FOTO") public long lCdAnuncioFoto;
    @SerializedName("DS_NOME_PET") public String sDsNomePet;
    @SerializedName("CD_USUARIO") public long lCdUsuario;
    /**
     * Read from CD_USUARIO_ANUNCIO, a key separate from CD_USUARIO, so the two user codes can
     * differ.
     */
    @SerializedName("CD_USUARIO_ANUNCIO") public long lCdUsuarioAnuncio;
    @SerializedName("DS_NOME") public String sDsNome;
    @SerializedName("DS_MENSAGEM") public String sDsMensagem;
    @SerializedName("DT_ENVIO") public String sDtEnvio;
    @SerializedName("NR_TOTAL_MENSAGENS") public int iNrTotalMensagens;
}
