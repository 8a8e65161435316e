/*
 * Holds a user's account and profile data as exchanged with the server through Gson, keyed by each
 * @SerializedName, and being Serializable it can be written with Java serialization. The
 * photo-change and password-change tasks below hand an instance of it to
 * Apoio.montaObjetoEnvioJSON, so fields added or renamed here can change what those requests
 * carry.
 */
package br.com.jalnerio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;

public class Usuarios implements Serializable {
    @SerializedName ("CD_USUARIO")
    public long lCdUsuario = 0;

    @SerializedName ("DS_EMAIL")
    public String sDsEmail = "";

    @SerializedName ("DS_SENHA")
    public String sDsSenha = "";

    @SerializedName ("DS_NOME")
    public String sDsNome = "";

    @SerializedName ("FL_TIPO_DOC")
    public short iFlTipoDoc= 0;

    @SerializedName ("DS_CPF_CNPJ")
    public String sDsCpfCnpj = "";

    @SerializedName ("DS_TELEFONE")
    public String sDsTelefone = "";

    @SerializedName ("DS_CELULAR")
    public String sDsCelular = "";

    @SerializedName ("DT_NASCIMENTO")
    public String sDtNascimento= "";

    @SerializedName ("DS_LOGRADOURO")
    public String sDsLogradouro = "";

    @SerializedName ("DS_NUM_LOGRADOURO")
    public String sDsNumLogradouro = "";

    @SerializedName ("DS_COMPLEMENTO")
    public String sDsComplemento = "";

    @SerializedName ("DS_BAIRRO")
    public String sDsBairro = "";

    @SerializedName ("DS_CIDADE")
    public String sDsCidade = "";

    @SerializedName ("DS_UF")
    public String sDsUf = "";

    @SerializedName ("DS_CEP")
    public String sDsCep = "";

    @SerializedName ("DS_FOTO_USUARIO")
    public String sDsFotoUsuario = "";


    /**
     * The two dates are Calendar objects rather than strings, so their JSON form depends on how
     * the Gson instance in use handles Calendar.
     */
    @SerializedName ("DT_INCLUSAO")
    public Calendar calDtInclusao;

    @SerializedName ("DT_ALTERACAO")
    public Calendar calDtAlteracao;

    @SerializedName ("FL_ATIVO")
    public short iFlAtivo = 0;

    @SerializedName ("FL_PERFIL")
    public short iFlPerfil = 0;

    /**
     * This field and the quantity below have no initializer, so they start at 0 like any Java
     * numeric field and keep it when the key is absent.
     */
    @SerializedName ("FL_NUMERO_SN")
    public short iFlNumeroSN;

    @SerializedName ("NR_QTDE_ANUNCIOS")
    public int iNrQtdeAnuncios;

    @SerializedName ("DS_CHAVE_FACE")
    public String sDsChaveFace = "";
}
