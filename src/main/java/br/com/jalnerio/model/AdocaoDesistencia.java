/*
 * Gson-mapped payload for giving up an adoption: the listing code, a short reason flag and a
 * free-text reason, each starting at zero or empty.
 */
package br.com.jalnerio.model;

import com.google.gson.annotations.SerializedName;

/***************************************
 * DESISTENCIA DE ADOCAO
 */
public class AdocaoDesistencia {
    @SerializedName("CD_ANUNCIO") public long lCdAnuncio = 0;
    @SerializedName("FL_MOTIVO_DESISTENCIA") public short iFlMotivoDesistencia = 0;
    @SerializedName("DS_OUTROS_DESISTENCIA") public String sDsOutrosDesistencia = "";
}
