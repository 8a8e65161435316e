package br.com.jalnerio.model;

/**
 * Only iImagemMensagem can change after construction. The message and image are read-only.
 */
public class Tutorial {
    private String sMensagem = null;
    private int iImagem = 0;
    public int iImagemMensagem = 0;

    public Tutorial(String sMensagem, int iImagem, int iImagemMensagem) {
        this.sMensagem = sMensagem;
        this.iImagem = iImagem;
        this.iImagemMensagem = iImagemMensagem;
    }

    public String getMensagem() {
        return sMensagem;
    }

    public int getImagem() {
        return iImagem;
    }
}
