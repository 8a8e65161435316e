/*
 * Holds two server-sent filter strings, read by Gson from TIPOS_PET_RACAS and PORTES_PET.
 */
package br.com.jalnerio.model;

import com.google.gson.annotations.SerializedName;

public class RetornoTipoRacaPorte {
    @SerializedName("TIPOS_PET_RACAS")
    public String sFiltroTipoPet = "";

    @SerializedName("PORTES_PET")
    public String sFiltroPortePet = "";
}
