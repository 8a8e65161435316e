/*
 * Holds the detail view of one listing as read from JSON. Type, breed and size arrive as display
 * strings rather than codes. They sit next to health flags, the user's name, city and photo, a
 * plan colour and a boolean favourite flag. Photo data comes as two separate lists, one of long
 * codes and one of short flags.
 */
package br.com.jalnerio.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/*************************************
 * CONTEM DETALHE DO ANUNCIO
 */
public class AnuncioDetalheMobile {
    @SerializedName("CD_ANUNCIO") public long lCdAnuncio = 0;
    @SerializedName("DS_NOME_PET") public String sDsNomePet = "";
    @SerializedName("DS_TIPO_PET") public String sDsTipoPet = "";
    @SerializedName("DS_RACA_PET") public String sDsRacaPet = "";
    @SerializedName("DS_PORTE_PET") public String sDsPortePet = "";
    @SerializedName("DS_PET") public String sDsPet = "";
    @SerializedName("DT_NASC_PET") public String sDtNascPet = "";
    @SerializedName("FL_SEXO_PET") public short iFlSexoPet = 0;
    @SerializedName("FL_CASTRADO") public short iFlCastrado = 0;
    @SerializedName("FL_VACINADO") public short iFlVacinado = 0;
    @SerializedName("FL_VERMIFUGADO") public short iFlVermifugado = 0;
    @SerializedName("FL_CHIPADO") public short iFlChipado = 0;
    /**
     * Null unless the JSON supplies CD_ANUNCIO_FOTO, and the same holds for arrFlAnuncioFoto
     * below. Nothing here keeps the two lists the same length, so check both before indexing.
     */
    @SerializedName("CD_ANUNCIO_FOTO") public ArrayList<Long> arrCdAnuncioFoto;
    @SerializedName("FL_ANUNCIO_FOTO") public ArrayList<Short> arrFlAnuncioFoto;
    @SerializedName("NR_DIAS_ADOCAO") public int iNrDiasAdocao = 0;
    @SerializedName("CD_USUARIO") public long lCdUsuario = 0;
    @SerializedName("DS_NOME_USUARIO") public String sDsNomeUsuario = "";
    @SerializedName("FL_FAVORITO") public boolean bFlFavorito = false;
    @SerializedName("DS_CIDADE") public String sDsCidade = "";
    @SerializedName("DS_COR_PLANO") public String sDsCorPlano = "";
    @SerializedName("DS_FOTO_USUARIO") public String sDsFotoUsuario = "";
    @SerializedName("DS_MOTIVO_URGENCIA") public String sDsMotivoUrgencia = "";
}
