/*
 * Pet-type filter option holding its code, label, icon and a nested breed list, which stays null
 * when absent.
 */
package br.com.jalnerio.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/****************************************
 * FILTRO DE ESCOLHA DA BUSCA DOS PETS
 */
public class FiltroTipoPet {
    @SerializedName("CD_TIPO_PET") public long lCdTipoPet = 0;
    @SerializedName("DS_TIPO_PET") public String sDsTipoPet = "";
    @SerializedName("RACAS_PET") public ArrayList<FiltroRacaPet> arrRacasPets = null;
    @SerializedName("DS_ICONE_TIPO") public String sDsIconeTipo = "";
    /**
     * Has no SerializedName, so Gson still reads and writes it under this Java name. It starts
     * false.
     */
    public boolean bAnimalSelecionado = false;
}
