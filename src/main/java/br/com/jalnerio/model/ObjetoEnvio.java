/*
 * Request envelope holding the payload as a string, an app version text, and int platform and
 * language codes.
 */
package br.com.jalnerio.model;

import com.google.gson.annotations.SerializedName;

// ENVIO DE OBJETOS DO APLICATIVO
public class ObjetoEnvio {
    @SerializedName("Objeto") public String sObjeto = "";
    @SerializedName("Versao") public String sVersao = "";
    @SerializedName("Plataforma") public int iPlataforma = 0;
    @SerializedName("Idioma") public int iIdioma = 0;
}
