/*
 * Event record read from JSON. Start and end dates are kept as strings, next to a street address
 * split into parts, the event name and details, an organizer name and an active flag.
 */
package br.com.jalnerio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Eventos implements Serializable {
    @SerializedName("CD_EVENTO") public long lCdEvento = 0;
    /**
     * Both dates stay raw strings. Any parsing or start-before-end check is left to the caller,
     * since nothing here validates them.
     */
    @SerializedName("DT_EVENTO_INICIO") public String sDtEventoInicio = "";
    @SerializedName("DT_EVENTO_FIM") public String sDtEventoFim = "";
    @SerializedName("DS_LOGRADOURO") public String sDsLogradouro = "";
    @SerializedName("DS_NUM_LOGRADOURO") public String sDsNumLogradouro = "";
    @SerializedName("DS_COMPLEMENTO") public String sDsComplemento = "";
    @SerializedName("DS_CEP") public String sDsCep = "";
    @SerializedName("DS_BAIRRO") public String sDsBairro = "";
    @SerializedName("DS_CIDADE") public String sDsCidade = "";
    @SerializedName("DS_UF") public String sDsUf = "";
    @SerializedName("DS_NOME_EVENTO") public String sNomeEvento = "";
    @SerializedName("DS_DET_EVENTO") public String sDsDetEvento = "";
    @SerializedName("FL_ATIVO") public short iFlAtivo = 0;
    @SerializedName("DS_NOME_ORGANIZADOR") public String sDsNomeOrganizador = "";
}
