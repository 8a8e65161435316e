/*
 * Selectable deletion reason with a title, a selected flag and an other flag.
 */
package br.com.jalnerio.model;

public class MotivosExclusao {
    public String sTitulo = "";
    public boolean bSelecionado = false;
    public boolean bOutros = false;
}
