package br.com.jalnerio.model;

// Anuncio pendente: titulo e caminho do arquivo
public class AnuncioPendente {
    public String sTitulo = "";
    public String sFilePath = "";

    /**
     * Stores the arguments as given; null is kept, not replaced by "".
     */
    public AnuncioPendente(String sTitulo, String sFilePath) {
        this.sTitulo = sTitulo;
        this.sFilePath = sFilePath;
    }
}
