/*
 * Converts Calendar values to and from JSON strings in a fixed pattern of year-month-day, 24-hour
 * time and milliseconds, so dates travel as text rather than as Gson's default Calendar object.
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GsonBuilderTypeAdapterCalendar implements JsonSerializer<Calendar>, JsonDeserializer<Calendar> 
{
	public GsonBuilderTypeAdapterCalendar() 
	{

	}

    @Override
    public JsonElement serialize(Calendar calendar, Type type, JsonSerializationContext context) 
    {
    	if (calendar != null)
    	{
	        // A new formatter is made per call, since SimpleDateFormat is not thread-safe. It uses
	        // the device's default time zone, so both sides must agree on that zone.
	        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	        
	        return new JsonPrimitive(formatter.format(calendar.getTime()));
    	}
    	else
    	{
    		return(null);
    	}
    }

    @Override
    public Calendar deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException 
    {
    	Calendar calendar = null;
    	
        try 
        {
        	// Starts from the current time, which is then replaced by the parsed instant.
        	calendar = Calendar.getInstance();
        	
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            calendar.setTime(formatter.parse(json.getAsString()));
        } 
        catch (ParseException e) 
        {
        	// Text that does not match the pattern yields null instead of an exception.
        	calendar = null;
        }
        return calendar;
    }
}
