/*
 * Search criteria sent when fetching listings. They cover a user code, pet and user names, coded
 * type, breed and size, a distance radius and sex. They also cover coordinates as strings, an age
 * band in years and months, and health flags.
 */
package br.com.jalnerio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ObtemAnuncios implements Serializable {
    @SerializedName("CD_USUARIO") public long lCdUsuario = 0;
    @SerializedName("DS_NOME_PET") public String sDsNomePet = "";
    @SerializedName("DS_NOME_USUARIO") public String sDsNomeUsuario = "";
    @SerializedName("CD_TIPO_PET") public long lCdTipoPet = 0;
    @SerializedName("CD_RACA_PET") public long lCdRacaPet = 0;
    @SerializedName("CD_PORTE_PET") public long lCdPortePet = 0;
    /**
     * A boxed Double with no initializer, so it stays null unless set. Gson leaves a null field
     * out by default, and unboxing it while null throws NullPointerException.
     */
    @SerializedName("NR_RAIO_DISTANCIA") public Double dNrRaioDistancia;
    @SerializedName("FL_SEXO_PET") public short iFlSexoPet = 0;
    @SerializedName("DS_LATITUDE") public String sDsLatitude = "";
    @SerializedName("DS_LONGITUDE") public String sDsLongitude = "";
    @SerializedName("NR_FAIXA_IDADE_ANOS") public short iNrIdadeAnos = 0;
    @SerializedName("NR_FAIXA_IDADE_MESES") public short iNrIdadeMeses = 0;
    @SerializedName("FL_CASTRADO") public short iFlCastrado = 0;
    @SerializedName("FL_VACINADO") public short iFlVacinado = 0;
    @SerializedName("FL_VERMIFUGADO") public short iFlVermifugado = 0;
    @SerializedName("FL_CHIPADO") public short iFlChipado = 0;
}
