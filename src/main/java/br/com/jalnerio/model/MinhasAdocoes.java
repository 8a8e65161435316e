/*
 * Serializable adoption summary: the listing code, pet name, birth date text, a short sex flag and
 * a photo code, each zero or empty by default.
 */
package br.com.jalnerio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/*********************************
 * MINHAS ADOCOES
 */
public class MinhasAdocoes implements Serializable {
    @SerializedName("CD_ANUNCIO") public long lCdAnuncio = 0;
    @SerializedName("DS_NOME_PET") public String sDsNomePet = "";
    @SerializedName("DT_NASC_PET") public String sDtNascPet = "";
    @SerializedName("FL_SEXO_PET") public short iFlSexoPet = 0;
    @SerializedName("CD_ANUNCIO_FOTO") public long lCdAnuncioFoto = 0;
}
