/*
 * Login data from JSON: a user code, email, name and key string, each zero or empty by default.
 */
package br.com.jalnerio.model;

import com.google.gson.annotations.SerializedName;

public class LoginConfiguracoes {
    @SerializedName("CD_USUARIO") public long lCdUsuario = 0;
    @SerializedName("DS_EMAIL") public String sDsEmail = "";
    @SerializedName("DS_NOME") public String sDsNome = "";
    @SerializedName("DS_CHAVE_FACE") public String sDsChaveFace = "";
}
