/*
 * A Date subclass for values that carry only a calendar day, with a Gson adapter that reads and
 * writes them as yyyy-MM-dd strings. GsonFactory registers this adapter for Day, while plain Date
 * fields go through its full date-time adapter.
 */
package com.velvadex.mmdk.data.vx;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.velvadex.mmdk.utils.Log;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Day extends Date
{
  // Member Fields ----------------------------------------------------------------------------

  private static final long serialVersionUID = 1L;

  // Constructors ---------------------------------------------------------------------------------

  public Day()
  {
    // default
  }
  
  public Day(Date date)
  {
    // Only the millisecond instant is taken, so later changes to the source Date do not affect
    // this Day.
    super(date.getTime());
  }

  // Public Static Classes ------------------------------------------------------------------------

  public static class DayToStringAdapter implements JsonSerializer<Day>, JsonDeserializer<Day>
  {
    public static final String SERVER_DATE_FORMAT = "yyyy-MM-dd";
    
    @Override
    public Day deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
      throws JsonParseException
    {
      Day returnDate;

      try
      {
        // A new formatter is created on each call, so no SimpleDateFormat is shared. It uses the
        // default time zone, so the parsed Day is midnight local time of that day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(SERVER_DATE_FORMAT);
        returnDate = new Day(simpleDateFormat.parse(json.getAsString()));
      }
      catch (ParseException e)
      {
        // An unparsable string is logged and the field is set to null; the rest of the Gson parse
        // continues.
        Log.exception(e);
        returnDate = null;
      }

      return returnDate;
    }

    @Override
    public JsonElement serialize(Day obj, Type typeOfT, JsonSerializationContext context)
    {
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat(SERVER_DATE_FORMAT);
      // The time of day is dropped: any instant within a day serializes to that day's yyyy-MM-dd
      // text in the default time zone.
      JsonElement node = new JsonPrimitive(simpleDateFormat.format(obj));
      return node;
    }
  } // END DayToStringAdapter
} // END Day
