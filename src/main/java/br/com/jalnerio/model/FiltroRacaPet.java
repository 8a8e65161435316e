/*
 * Breed option for search filters, pairing a breed code with its label from JSON.
 */
package br.com.jalnerio.model;

import com.google.gson.annotations.SerializedName;

/****************************************
 * FILTRO DE RACAS
 */
public class FiltroRacaPet {
    @SerializedName("CD_RACA_PET") public long lCdRacaPet = 0;
    @SerializedName("DS_RACA_PET") public String sDsRacaPet = "";
}
