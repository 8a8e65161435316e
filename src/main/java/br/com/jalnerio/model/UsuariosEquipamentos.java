/*
 * Describes one device registered to a user, covering hardware, operating system, network and
 * push-token details, each mapped to a JSON key for Gson.
 */
package br.com.jalnerio.model;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

public class UsuariosEquipamentos {
    @SerializedName ("CD_EQUIPAMENTO")
    public long lCdEquipamento = 0;

    @SerializedName ("CD_USUARIO")
    public long lCdUsuario = 0;

    @SerializedName ("DS_MARCA_APARELHO")
    public String sDsMarcaAparelho = "";

    @SerializedName ("DS_MODELO_APARELHO")
    public String sDsModeloAparelho= "";

    @SerializedName ("DS_SO")
    public String sDsSo = "";

    @SerializedName ("DS_SO_VERSAO")
    public String sDsSoVersao = "";

    @SerializedName ("DS_DIMENSAO_TELA")
    public String sDsDimensaoTela = "";

    @SerializedName ("DS_OPERADORA")
    public String sDsOperadora = "";

    @SerializedName ("DS_TIPO_CONEXAO")
    public String sDsTipoConexao= "";

    /**
     * Both dates are Calendar objects, not strings, so their JSON format depends on the Gson
     * instance that reads or writes them.
     */
    @SerializedName ("DT_INCLUSAO")
    public Calendar calDtInclusao;

    @SerializedName ("DT_ALTERACAO")
    public Calendar calDtAlteracao;

    @SerializedName ("DS_TOKEN_PUSH")
    public String sDsTokenPush = "";

}
