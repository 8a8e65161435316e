/*
 * App-wide texts loaded from JSON: the volunteer, social-network and about texts, the privacy
 * policy, the terms of use and the adoption contract. Each stays an empty string when its key is
 * absent.
 */
package br.com.jalnerio.model;

import com.google.gson.annotations.SerializedName;

/******************************************
 * CONFIGURACOES DO APLICATIVO
 */
public class Configuracoes {
    @SerializedName("DS_TEXTO_VOLUNTARIO") public String sDsTextoVoluntario = "";
    @SerializedName("DS_TEXTO_REDES_SOCIAIS") public String sDsTextoRedesSociais = "";
    @SerializedName("DS_TEXTO_SOBRE") public String sDsTextoSobre = "";
    @SerializedName("DS_POLITICA_PRIVACIDADE") public String sDsPoliticaPrivacidade = "";
    @SerializedName("DS_TERMO_USO") public String sDsTermoUso = "";
    @SerializedName("DS_CONTRATO_ADOCAO") public String sDsContratoAdocao = "";
}
