/*
 * Full listing record as exchanged in JSON. It holds the pet's coded type, breed and size, name
 * and description, birth date as text, health and status flags, a plan code and an exclusion
 * reason. It is nested inside EnvioAnuncioServidor, so its Serializable marker lets that wrapper
 * be serialized as well.
 */
package br.com.jalnerio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;

public class Anuncios implements Serializable {
    @SerializedName("CD_ANUNCIO") public long lCdAnuncio = 0;
    @SerializedName("CD_USUARIO") public long lCdUsuario = 0;
    @SerializedName("CD_TIPO_PET") public long lCdTipoPet = 0;
    @SerializedName("CD_RACA_PET") public long lCdRacaPet = 0;
    @SerializedName("CD_PORTE_PET") public long lCdPortePet = 0;
    @SerializedName("DS_NOME_PET") public String sDsNomePet = "";
    @SerializedName("DS_PET") public String sDsPet = "";
    @SerializedName("DT_NASC_PET") public String sDtNascPet = "";
    @SerializedName("FL_SEXO_PET") public short iFlSexoPet = 0;
    @SerializedName("FL_CRUZ_VERMELHA") public short iFlCruzVermelha = 0;
    @SerializedName("DS_MOTIVO_CRUZ_VERMELHA") public String sDsMotivoCruzVermelha = "";
    /**
     * Gson maps Calendar through its built-in adapter as an object of year, month, day and time
     * parts, not as a date string. The field stays null until set.
     */
    @SerializedName("DT_INCLUSAO") public Calendar calDtInclusao;
    @SerializedName("FL_ATIVO") public short iFlAtivo = 0;
    @SerializedName("CD_PLANO") public long lCdPlano = 0;
    @SerializedName("DS_MOTIVO_EXCLUSAO") public String sDsMotivoExclusao = "";
    @SerializedName("FL_CASTRADO") public short iFlCastrado = 0;
    @SerializedName("FL_VACINADO") public short iFlVacinado = 0;
    @SerializedName("FL_VERMIFUGADO") public short iFlVermifugado = 0;
    @SerializedName("FL_CHIPADO") public short iFlChipado = 0;
    @SerializedName("FL_STATUS") public short iFlStatus = 0;
}
