/*
 * Size option for search filters, pairing a size code with its label from JSON.
 */
package br.com.jalnerio.model;

import com.google.gson.annotations.SerializedName;

/****************************************
 * FILTRO DE PORTES
 */
public class FiltroPortePet {
    @SerializedName("CD_PORTE_PET") public long lCdPortePet = 0;
    @SerializedName("DS_PORTE_PET") public String sDsPortePet = "";
}
