/*
 * Serializable contact block holding a name, email, phone and notes. It is read from JSON keys
 * that carry a DS_ prefix, which the Java field names drop.
 */
package br.com.jalnerio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/****************************************
 * DADOS DE CONTATO
 */
public class AnuncioEmpresa implements Serializable {
    @SerializedName("DS_NOME_CONTATO") public String sNomeContato = "";
    @SerializedName("DS_EMAIL_CONTATO") public String sEmailContato = "";
    @SerializedName("DS_TELEFONE_CONTATO") public String sTelefoneContato = "";
    @SerializedName("DS_OBSERVACOES") public String sObservacoes = "";
}
