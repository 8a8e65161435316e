package br.com.jalnerio.model;

/**
 * Only id1 can change after construction. The message and image are read-only.
 */
public class Tutorial {
    private String sMensagem = null;
    private int iImagem = 0;
    public int id1 = 0;

    public Tutorial(String sMensagem, int iImagem, int id1) {
        this.sMensagem = sMensagem;
        this.iImagem = iImagem;
        this.id1 = id1;
    }

    public String getMensagem() {
        return sMensagem;
    }

    public int getImagem() {
        return iImagem;
    }
}
