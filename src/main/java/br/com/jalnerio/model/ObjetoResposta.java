/*
 * Response envelope with an int code, a message and a string payload. All three are filled by its
 * only constructor and mapped to capitalised JSON keys.
 */
package br.com.jalnerio.model;

import com.google.gson.annotations.SerializedName;

public class ObjetoResposta {
    @SerializedName("Codigo") public int iCodigo = 0;
    @SerializedName("Mensagem") public String sMensagem = "";
    @SerializedName("Objeto") public String sObjeto = "";

    public ObjetoResposta(int iCodigo, String sMensagem, String sObjeto) {
        this.iCodigo = iCodigo;
        this.sMensagem = sMensagem;
        this.sObjeto = sObjeto;
    }
}
