/*
 * Gson-mapped adoption request that links a listing code to the adopting user's code, plus a short
 * contract flag, all starting at zero.
 */
package br.com.jalnerio.model;

import com.google.gson.annotations.SerializedName;

/*************************************
 * SOLICITACAO DE ADOCAO
 */
public class AdocaoSolicitacao {
    @SerializedName("CD_ANUNCIO") public long lCdAnuncio = 0;
    @SerializedName("CD_USUARIO_ADOTOU") public long lCdUsuarioAdotou = 0;
    @SerializedName("FL_CONTRATO_LIDO_ACEITO") public short iFlContratoLidoAceito = 0;
}
