/*
 * Converts Float values to and from JSON strings using a DecimalFormat with US symbols, so the
 * decimal separator is always a point. A null Float is returned from serialize as Java null,
 * leaving its handling to Gson, while unparsable text is read as zero.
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

public class GsonBuilderTypeAdapterFloat implements JsonSerializer<Float>, JsonDeserializer<Float> 
{
	public GsonBuilderTypeAdapterFloat() 
	{

	}

    @Override
    public JsonElement serialize(Float nrValor, Type type, JsonSerializationContext context) 
    {
    	if (nrValor == null)
    	{
    		return(null);
    	}
    	else
    	{
	        DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("en", "US"));
	        DecimalFormat formatter  = new DecimalFormat("", symbols);  
	        // The Float is widened to double before DecimalFormat formats it.
	        String textoPadraoBanco_A = formatter.format(nrValor);
	        
	        return new JsonPrimitive(textoPadraoBanco_A);
    	}
    }

    @Override
    public Float deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException 
    {
    	Float nrValor_A = null;
    	
        try 
        {
        	DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("en", "US"));
	        DecimalFormat formatter  = new DecimalFormat("", symbols);  
        	// The number is parsed as a double and narrowed to float, so digits beyond float
        	// precision, about seven significant digits, are lost.
        	nrValor_A = formatter.parse(json.getAsString()).floatValue();
        } 
        catch (ParseException ignored) 
        {
        	// Unparsable text such as an empty string yields 0.0f.
        	nrValor_A = new Float(0);
        }
        return(nrValor_A);
    }
}
