/*
 * Gson-mapped payload confirming an adoption for one listing: the listing code, two short flags
 * and a free-text field, each starting at zero or empty.
 */
package br.com.jalnerio.model;

import com.google.gson.annotations.SerializedName;

/***************************************
 * CONFIRMACAO DE ADOCAO
 */
public class AdocaoConfirmacao {
    @SerializedName("CD_ANUNCIO") public long lCdAnuncio = 0;
    @SerializedName("FL_CONTRATO_LIDO_ACEITO_DOADOR") public short iFlContratoLidoAceitoDoador = 0;
    @SerializedName("FL_COMO_PET_FOI_ADOTADO") public short iFlComoPetFoiAdotado = 0;
    @SerializedName("DS_REDES_OUTROS") public String sDsRedesOutros = "";
}
