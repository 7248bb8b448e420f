/*
 * Builds the Gson configuration used to parse vx responses, registering adapters for Date, Day and
 * Sex. Each getInstance call creates a new Gson, but the date-time adapter inside every one of
 * them shares a single static formatter.
 */
package com.velvadex.mmdk.data.vx;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.velvadex.mmdk.data.Sex;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GsonFactory
{
  public static Gson getInstance()
  {
    GsonBuilder builder = new GsonBuilder();

    // Adapters are registered by exact type, so Day fields use the Day adapter below rather than
    // this one, even though Day extends Date.
    builder.registerTypeAdapter(Date.class, new DateTimeAdapter());
    builder.registerTypeAdapter(Day.class, new Day.DayToStringAdapter());
    builder.registerTypeAdapter(Sex.class, new Sex.SexToCharAdapter());

    Gson gson = builder.create();

    return gson;
  }

  protected static class DateTimeAdapter implements JsonSerializer<Date>,
    JsonDeserializer<Date>
  {
    final static String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * Matches a dot followed by digits, the fractional seconds that DATE_FORMAT has no field for.
     */
    final static String MILLISECONDS_REGEX = "\\.[0-9]+";
    /**
     * One formatter shared by every call and every Gson instance; SimpleDateFormat is not
     * thread-safe, so each parse and format holds its lock.
     */
    final static SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat(DATE_FORMAT);

    public Date deserialize(JsonElement json, Type typeOfObject,
      JsonDeserializationContext context)
      throws JsonParseException
    {
      String jsonDate = json.getAsString();
      // Only the first match is removed, e.g. 10:20:30.123+0000 becomes 10:20:30+0000, which
      // DATE_FORMAT can then parse.
      jsonDate = jsonDate.replaceFirst(MILLISECONDS_REGEX, "");

      try {
        synchronized (DATE_FORMATTER) {
          return DATE_FORMATTER.parse(jsonDate);
        }
      } catch (ParseException exp) {
        // Unlike the Day adapter, a date-time that cannot be parsed stops deserialization with an
        // unchecked exception that carries the stripped text.
        throw new RuntimeException("Can't parse date from " + jsonDate, exp);
      } // END try / catch
    } // END deserialize

    public JsonElement serialize(Date date, Type typeOfObject,
      JsonSerializationContext context)
    {
      String formattedDate;
      synchronized (DATE_FORMATTER) {
        // Output never has fractional seconds, because DATE_FORMAT has no millisecond field.
        formattedDate = DATE_FORMATTER.format(date);
      }
      return new JsonPrimitive(formattedDate);
    } // END serialize
  } // END DateTimeAdapter
} // END GsonFactory
