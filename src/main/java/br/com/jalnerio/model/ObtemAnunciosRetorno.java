/*
 * One listing in a search result. It holds the pet name and photo code, favourite and red-cross
 * flags, plan name and colour, coordinates, sponsorship fields and a priority.
 */
package br.com.jalnerio.model;

import com.google.gson.annotations.SerializedName;

public class ObtemAnunciosRetorno {
    @SerializedName("CD_ANUNCIO") public long lCdAnuncio = 0;
    @SerializedName("DS_NOME_PET") public String sDsNomePet = "";
    @SerializedName("CD_ANUNCIO_FOTO") public long lCdAnuncioFoto = 0;
    /**
     * Read here as a boolean, while Anuncios holds the same FL_CRUZ_VERMELHA key as a short.
     */
    @SerializedName("FL_CRUZ_VERMELHA") public boolean bFlCruzVermelha = false;
    @SerializedName("FL_FAVORITO") public boolean bFlFavorito = false;
    @SerializedName("DS_COR_PLANO") public String sDsCorPlano = "";
    @SerializedName("DT_NASC_PET") public String sDtNascPet = "";
    @SerializedName("FL_SEXO_PET") public short iFlSexoPet = 0;
    @SerializedName("DS_LATITUDE") public String sDsLatitude = "";
    @SerializedName("DS_LONGITUDE") public String sDsLongitude = "";
    @SerializedName("CD_USUARIO") public long lCdUsuario = 0;

    @SerializedName("FL_GRATUITO") public boolean bFlGratuito = false;
    @SerializedName("DS_PLANO") public String sDsPlano = "";
    @SerializedName("FL_ANUNCIO_PATROCINADO") public short iFlAnuncioPatrocinado = 0;
    @SerializedName("DS_URL_ANUNCIO_PATROCINADO") public String sDsURLAnuncioPatrocinado = "";
    @SerializedName("NR_PRIORIDADE") public int iNrPrioridade = 0;
    @SerializedName("DS_NOME") public String sDsNome = "";

    /**
     * Not annotated, so Gson would read and write it under this exact Java name. It starts at 0.0.
     */
    public double dNrRaioDistancia;
    /**
     * Also unannotated, so Gson uses its Java name as well. It starts at 0.
     */
    public int iPosicaoPublicidadeArray = 0;
}
