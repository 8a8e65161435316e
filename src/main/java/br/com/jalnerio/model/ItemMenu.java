/*
 * Menu entry built in one step from an int id, a title and an int icon reference.
 */
package br.com.jalnerio.model;

public class ItemMenu {
    public int iIdItem = 0;
    public String sTituloItem = "";
    public int iIcone = 0;

    public ItemMenu(int iIdItem, String sTituloItem, int iIcone) {
        this.iIdItem = iIdItem;
        this.sTituloItem = sTituloItem;
        this.iIcone = iIcone;
    }
}
