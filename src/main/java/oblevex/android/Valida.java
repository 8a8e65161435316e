/*
 * Validators for TextView input: each one parses the trimmed text and checks it against a bound, a
 * range or a date or time pattern. Parse failures return false. Decimal forms replace a comma with
 * a dot first. The comparison methods return true when the value falls outside the relation in
 * their name, e.g. menorIgual(tv, 5) is true for 6 and false for 5.
 */
package oblevex.android;

import android.widget.TextView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

public class Valida {
    
    /**
     * The int forms use Integer.parseInt, so "5.0" or "5,0" fail to parse and give false.
     */
    public static boolean menorIgual(TextView textView, int valor) {
        try {
            int valorBox = Integer.parseInt(textView.getText().toString().trim());
            return (valorBox > valor);
        } catch (NumberFormatException ex) {
            return false;
        }
    }
    
    /**
     * True when the value is at least valor: menor(tv, 5) gives true for 5 and false for 4.
     */
    public static boolean menor(TextView textView, int valor) {
        try {
            int valorBox = Integer.parseInt(textView.getText().toString().trim());
            return (valorBox >= valor);
        } catch (NumberFormatException ex) {
            return false;
        }
    }
    
    public static boolean menorIgual(TextView textView, double valor) {
        try {
            // A comma decimal separator becomes a dot, so "3,5" parses as 3.5.
            double valorBox = Double .parseDouble(textView.getText().toString().trim().replace(",", "."));
            return !(valorBox <= valor);
        } catch (NumberFormatException ex) {
            return false;
        }
    }
    
    public static boolean menor(TextView textView, double valor) {
        try {
            double valorBox = Double .parseDouble(textView.getText().toString().trim().replace(",", "."));
            return !(valorBox < valor);
        } catch (NumberFormatException ex) {
            return false;
        }
    }    
        
    /**
     * True only when the value is below valor: maiorIgual(tv, 5) gives true for 4 and false for 5.
     */
    public static boolean maiorIgual(TextView textView, int valor) {
        try {
            int valorBox = Integer.parseInt(textView.getText().toString().trim());
            return (valorBox < valor);
        } catch (NumberFormatException ex) {
            return false;
        }
    }
    
    public static boolean maiorIgual(TextView textView, double valor) {
        try {
            double valorBox = Double .parseDouble(textView.getText().toString().trim().replace(",", "."));
            return !(valorBox >= valor);
        } catch (NumberFormatException ex) {
            return false;
        }
    }    
        
    /**
     * True when the value is at most valor: maior(tv, 5) gives true for 5 and false for 6.
     */
    public static boolean maior(TextView textView, int valor) {
        try {
            int valorBox = Integer.parseInt(textView.getText().toString().trim());
            return (valorBox <= valor);
        } catch (NumberFormatException ex) {
            return false;
        }
    }
    
    public static boolean maior(TextView textView, double valor) {
        try {
            double valorBox = Double .parseDouble(textView.getText().toString().trim().replace(",", "."));
            return !(valorBox > valor);
        } catch (NumberFormatException ex) {
            return false;
        }
    }    

    public static boolean intervalo(TextView textView, int limiteInf, int limiteSuperior) {
        try {
            int valorBox = Integer.parseInt(textView.getText().toString().trim());
            // Both bounds are inclusive: for 1 to 10, the text "10" gives true and "11" gives
            // false.
            return valorBox >= limiteInf && valorBox <= limiteSuperior;
        } catch (NumberFormatException ex) {
            return false;
        }
    }
    
    public static boolean intervalo(TextView textView, float limiteInf, int limiteSuperior) {
        try {
            float valorBox = Float.parseFloat(textView.getText().toString().trim().replace(",", "."));
            // The lower bound is a float and the upper an int, both inclusive, so 0.5 to 10
            // accepts "0,5" and "10" but rejects "10,1".
            return !(valorBox < limiteInf) && !(valorBox > limiteSuperior);
        } catch (NumberFormatException ex) {
            return false;
        }
    }    
                
    public static boolean data(TextView textView, String formato) {
        SimpleDateFormat format = new SimpleDateFormat(formato);
        format.setLenient(false);
        String texto = textView.getText().toString();
        ParsePosition posicao = new ParsePosition(0);
        // Strict parsing rejects impossible values, such as day 31 in a 30-day month. The index
        // check rejects trailing text after a valid date, which parse would otherwise ignore.
        return format.parse(texto, posicao) != null && posicao.getIndex() == texto.length();
    }
    
    public static boolean hora(TextView textView, String formato) {
        SimpleDateFormat format = new SimpleDateFormat(formato);
        format.setLenient(false);
        String texto = textView.getText().toString();
        ParsePosition posicao = new ParsePosition(0);
        // The same strict, whole-text check as data, applied to a time pattern such as HH:mm, so
        // "25:00" or "10:30x" give false.
        return format.parse(texto, posicao) != null && posicao.getIndex() == texto.length();
    }
    
    public static boolean vazio(TextView textView) {
        // True when the text has any non-space characters, so text of only whitespace counts as
        // empty.
        return textView.getText().toString().trim().length() != 0;
    }
}
