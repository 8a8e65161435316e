package oblevex.android.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;

import oblevex.standin.WebServiceSoma;

public class WebServiceTest {

    private final WebServiceSoma servico;

    public WebServiceTest() throws Exception {
        servico = new WebServiceSoma();
    }

    @After
    public void fecha() {
        servico.fecha();
    }

    private String chama(short protocolo, String metodo, String retorno, int a, int b) throws Exception {
        WebService ws = new WebService();
        ws.resetContent(protocolo);
        ws.setUrl(servico.getUrl());
        ws.setTimeout(10);
        ws.addParamInt("a", a);
        ws.addParamInt("b", b);
        return ws.callWebMethod(metodo, retorno);
    }

    @Test
    public void chamaMetodoPorHttpPostSoap11ESoap12() throws Exception {
        assertEquals("42", chama(WebService.HttpPost, "Soma", "int", 40, 2));
        assertEquals("7", chama(WebService.Soap11, "Soma", "SomaResult", 10, -3));
        assertEquals("1000", chama(WebService.Soap12, "Soma", "SomaResult", 999, 1));
    }

    @Test
    public void erroHttpViraWebServiceException() throws Exception {
        try {
            chama(WebService.Soap12, "Subtrai", "SubtraiResult", 5, 3);
            fail("sem WebServiceException");
        } catch (WebServiceException e) {
            assertEquals(500, e.getCodigo());
            assertTrue(e.getMessage(), e.getMessage().contains("Metodo invalido: Subtrai"));
        }
    }
}
