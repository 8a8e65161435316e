/*
 * Converts Double values to and from JSON strings using a DecimalFormat with US symbols, so the
 * decimal separator is always a point whatever the device locale. On serialize, a null Double is
 * written as the string zero. On deserialize, text that cannot be parsed is read as zero.
 */
package br.com.jalnerio.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

public class GsonBuilderTypeAdapterDouble implements JsonSerializer<Double>, JsonDeserializer<Double> 
{
	public GsonBuilderTypeAdapterDouble() 
	{

	}

    @Override
    public JsonElement serialize(Double nrValor, Type type, JsonSerializationContext context) 
    {
    	if (nrValor == null)
    	{
    		// Null becomes the text zero, unlike the Float adapter, which returns null here.
    		return(new JsonPrimitive("0"));
    	}
    	else
    	{
	        DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("en", "US"));
	        DecimalFormat formatter  = new DecimalFormat("", symbols);  
	        String textoPadraoBanco_A = formatter.format(nrValor);
	        
	        return new JsonPrimitive(textoPadraoBanco_A);
    	}
    }

    @Override
    public Double deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException 
    {
    	Double nrValor_A = null;
    	
        try 
        {
        	DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("en", "US"));
	        DecimalFormat formatter  = new DecimalFormat("", symbols);  
        	// parse reads the longest leading number, so "12.5kg" gives 12.5. A string with no
        	// leading number throws ParseException.
        	nrValor_A = formatter.parse(json.getAsString()).doubleValue();
        } 
        catch (ParseException ignored) 
        {
        	// For example, an empty string or plain letters give 0.0.
        	nrValor_A = new Double(0);
        }
        return(nrValor_A);
    }
}
