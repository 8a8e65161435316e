package oblevex.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ValidaTest {

    private static TextView campo(String texto) {
        TextView textView = new TextView(RuntimeEnvironment.getApplication());
        textView.setText(texto);
        return textView;
    }

    // Cada verificação dá true quando o valor passa (não é menor, menor ou igual, ... que o limite)
    @Test
    public void limites() {
        assertTrue(Valida.menorIgual(campo(" 6 "), 5));
        assertFalse(Valida.menorIgual(campo("5"), 5));
        assertTrue(Valida.menor(campo("5"), 5));
        assertFalse(Valida.menor(campo("4"), 5));
        assertTrue(Valida.maiorIgual(campo("4"), 5));
        assertFalse(Valida.maiorIgual(campo("5"), 5));
        assertTrue(Valida.maior(campo("5"), 5));
        assertFalse(Valida.maior(campo("6"), 5));
        assertTrue(Valida.menorIgual(campo("5,01"), 5.0));
        assertFalse(Valida.menor(campo("4,99"), 5.0));
        assertTrue(Valida.maiorIgual(campo("4.99"), 5.0));
        assertFalse(Valida.maior(campo("5,5"), 5.0));
        assertTrue(Valida.intervalo(campo("5"), 1, 5));
        assertFalse(Valida.intervalo(campo("0"), 1, 5));
        assertTrue(Valida.intervalo(campo("2,5"), 1f, 5));
        assertFalse(Valida.intervalo(campo("5,1"), 1f, 5));
    }

    @Test
    public void dataHoraEVazio() {
        assertTrue(Valida.data(campo("31/12/2020"), "dd/MM/yyyy"));
        assertFalse(Valida.data(campo("2020-12-31"), "dd/MM/yyyy"));
        assertTrue(Valida.hora(campo("13:45"), "HH:mm"));
        assertFalse(Valida.hora(campo("13h45"), "HH:mm"));
        assertTrue(Valida.vazio(campo("Rex")));
        assertFalse(Valida.vazio(campo("   ")));
    }

    @Test
    public void dataOuHoraImpossivelOuComSobraNaoPassa() {
        assertFalse(Valida.data(campo("45/12/2020"), "dd/MM/yyyy"));
        assertFalse(Valida.data(campo("31/12/2020 lixo"), "dd/MM/yyyy"));
        assertFalse(Valida.hora(campo("25:70"), "HH:mm"));
    }

    @Test
    public void textoQueNaoENumeroNaoPassa() {
        assertFalse(Valida.menorIgual(campo("abc"), 5));
        assertFalse(Valida.maior(campo(""), 5.0));
        assertFalse(Valida.intervalo(campo("dois"), 1, 5));
        assertFalse(Valida.intervalo(campo("x"), 1f, 5));
    }
}
