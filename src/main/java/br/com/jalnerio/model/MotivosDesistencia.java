/*
 * Withdrawal reason option; iTipoProcesso starts at -1 until set.
 */
package br.com.jalnerio.model;

public class MotivosDesistencia {
    public String sTitulo = "";
    public boolean bSelecionado = false;
    public boolean bOutros = false;
    public int iTipoProcesso = -1;
}
