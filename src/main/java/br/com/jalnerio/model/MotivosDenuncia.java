/*
 * Selectable report reason with a title, a selected flag and an other flag.
 */
package br.com.jalnerio.model;

public class MotivosDenuncia {
    public String sTitulo = "";
    public boolean bSelecionado = false;
    public boolean bOutros = false;
}
