/*
 * Postal-code lookup result. Unlike the other models, its JSON keys are short and lowercase, so
 * the key end maps to sEndereco.
 */
package br.com.jalnerio.model;

import com.google.gson.annotations.SerializedName;

/********************************************
 * RETORNO COM OS DADOS VIA CEP
 */
public class DadosCEP {
    @SerializedName("cep") public String sCep = "";
    @SerializedName("end") public String sEndereco = "";
    @SerializedName("bairro") public String sBairro = "";
    @SerializedName("cidade") public String sCidade = "";
    @SerializedName("uf") public String sUf = "";
}
