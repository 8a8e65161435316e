/*
 * Carries a user's edits to a listing as JSON under the SerializedName keys. It holds the pet's
 * coded type, breed and size, its text details, health flags, plan and media counts, and the list
 * of photos. It implements Serializable so it can go through Java serialization, and the nested
 * AnunciosFoto list is Serializable too.
 */
package br.com.jalnerio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/*******************************************************
 * CONTEM DADOS DE ALTERACAO DO ANUNCIO PELO USUARIO
 */
public class AnuncioAlteracaoMobile implements Serializable {
    @SerializedName("CD_ANUNCIO") public long lCdAnuncio = 0;
    @SerializedName("CD_USUARIO") public long lCdUsuario = 0;
    @SerializedName("CD_TIPO_PET") public long lCdTipoPet = 0;
    @SerializedName("CD_RACA_PET") public long lCdRacaPet = 0;
    @SerializedName("CD_PORTE_PET") public long lCdPortePet = 0;
    @SerializedName("DS_NOME_PET") public String sDsNomePet = "";
    @SerializedName("DS_PET") public String sDsPet = "";
    @SerializedName("DT_NASC_PET") public String sDtNascPet = "";
    @SerializedName("FL_SEXO_PET") public short iFlSexoPet = 0;
    @SerializedName("FL_CASTRADO") public short iFlCastrado = 0;
    @SerializedName("FL_VACINADO") public short iFlVacinado = 0;
    @SerializedName("FL_VERMIFUGADO") public short iFlVermifugado = 0;
    @SerializedName("FL_CHIPADO") public short iFlChipado = 0;
    @SerializedName("CD_PLANO") public long lCdPlano = 0;
    @SerializedName("NR_QTDE_FOTO") public int iNrQtdeFoto = 0;
    @SerializedName("FL_VIDEO") public short iFlVideo = 0;
    @SerializedName("FL_USA_URGENCIA") public short iFlUsaUrgencia = 0;
    @SerializedName("DS_MOTIVO_CRUZ_VERMELHA") public String sDsMotivoCruzVermelha = "";
    @SerializedName("FL_CRUZ_VERMELHA") public short iFlCruzVermelha = 0;
    /**
     * Left null until it is assigned or read from a FOTOS_PET key, unlike the other fields, which
     * start at zero or empty. Check it before iterating.
     */
    @SerializedName("FOTOS_PET") public ArrayList<AnunciosFoto> arrFotosPet;
}
