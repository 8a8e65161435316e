/*
 * Selectable adoption-method option; iTipoProcesso starts at -1 until set.
 */
package br.com.jalnerio.model;

public class FormaAdocao {
    public String sTitulo = "";
    public boolean bSelecionado = false;
    public boolean bOutros = false;
    public int iTipoProcesso = -1;
}
