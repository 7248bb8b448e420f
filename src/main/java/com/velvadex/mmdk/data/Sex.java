/*
 * Maps the two sexes to single-letter codes, which toString returns and fromString reads back, and
 * provides a Gson adapter that writes and reads a Sex as that code.
 */
package com.velvadex.mmdk.data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public enum Sex {
	MALE("M"),

	FEMALE("F");

	private final String mString;

	private Sex(String string) {
		mString = string;
	}

	public String toString() {
		return mString;
	}

	public static final Sex fromString(String s) {
		// Upper-casing makes the match case-insensitive, so "f" gives FEMALE; any other text gives
		// null rather than an exception.
		String comp = s.toUpperCase();
		return MALE.mString.equals(comp) ? MALE : FEMALE.mString.equals(comp) ? FEMALE : null;
	}

	// The adapter to convert enums to strings
	public static class SexToCharAdapter implements JsonSerializer<Sex>, JsonDeserializer<Sex> {
		@Override
		public Sex deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
			return Sex.fromString(json.getAsString());
		}

		@Override
		public JsonElement serialize(Sex obj, Type type, JsonSerializationContext context) {
			return new JsonPrimitive(obj.toString());
		}
	}
}
