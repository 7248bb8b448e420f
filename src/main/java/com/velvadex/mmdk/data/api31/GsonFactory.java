/*
 * Builds a Gson that converts API 3.1 JSON dates, Sex codes and Privacy ids through custom
 * adapters. Api.parseJson uses it both for the expected response and for the error fallback. Each
 * call to getInstance creates a new Gson rather than sharing one.
 */
package com.velvadex.mmdk.data.api31;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.velvadex.mmdk.data.Privacy;
import com.velvadex.mmdk.data.Sex;
import com.velvadex.mmdk.utils.Log;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Creates Gson objects with the adapters for the API 3.1 types
 */
public class GsonFactory {
	/**
	 * Create the object that will deserialize json data.
	 *
	 * @return A Gson de-serializing object.
	 */
	public static Gson getInstance() {
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(Date.class, new ServerDateTypeAdapter());
		builder.registerTypeAdapter(Sex.class, new Sex.SexToCharAdapter());
		builder.registerTypeAdapter(Privacy.class, new PrivacyToIdAdapter());
		Gson gson = builder.create();
		return gson;
	}

	// The adapter to convert server dates to user specific date objects.
	protected static class ServerDateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
		@Override
		public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
			Date date = null;
			String string = json.getAsString();
			if (string != null) {
				FormatDay format = new FormatDay();
				// FormatDay reads either yyyy-MM-dd or MM/dd/yyyy, with an optional time, using
				// the server time zone as the default. A bare date such as "2011-10-05" gets noon
				// as its time.
				date = format.fromString(string);
			}
			if (date == null) {
				Log.exception("Could not parse '" + string + "' as a valid date/time");
			}
			return date;
		}

		@Override
		public JsonElement serialize(Date obj, Type type, JsonSerializationContext context) {
			FormatDay format = new FormatDay();
			// Only the day part is written, formatted as yyyy-MM-dd in the server time zone, so
			// any time of day in the Date is dropped.
			String string = format.formatServer(obj);
			return new JsonPrimitive(string);
		}
	}

	protected static class PrivacyToIdAdapter implements JsonSerializer<Privacy>, JsonDeserializer<Privacy> {
		@Override
		public Privacy deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
			// Privacy travels as its integer id: reading applies Privacy.fromId to the JSON number
			// and writing emits getId().
			return Privacy.fromId(json.getAsInt());
		}

		@Override
		public JsonElement serialize(Privacy obj, Type type, JsonSerializationContext context) {
			return new JsonPrimitive(obj.getId());
		}
	}
}
