/*
 * Checked exception that carries the HTTP status of a failed web service call.
 */
package oblevex.android.webservice;

public class WebServiceException extends Exception {

    private final int codigo;

    public WebServiceException(int codigo, String mensagem) {
        // Example: 404 and Not Found give the message HTTP 404: Not Found; the code stays readable
        // through getCodigo.
        super("HTTP " + codigo + ": " + mensagem);
        this.codigo = codigo;
    }

    //----------------------------------------------------------------------
    //| Código HTTP da resposta do web service                             |
    //----------------------------------------------------------------------
    public int getCodigo() {
        return codigo;
    }
}
