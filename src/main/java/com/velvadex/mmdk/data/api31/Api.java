package com.velvadex.mmdk.data.api31;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.error.MmdkErrorType;
import com.velvadex.mmdk.request.Retriever;
import com.velvadex.mmdk.utils.Log;
import com.velvadex.mmdk.utils.Validate;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.TimeZone;

/**
 * Represents values associated with the backend API
 */
public class Api extends com.velvadex.mmdk.data.Api {
	/**
	 * The URL extension for API version 3.1
	 */
	public static final String API31_URL = "/3.1";

	/**
	 * The time zone the server works in
	 */
	public static final String SERVER_TIME_ZONE = "US/Central";

	/**
	 * The timezone for GMT
	 */
	public static TimeZone getGmtTimeZone() {
		return TimeZone.getTimeZone("GMT");
	}

	/**
	 * The timezone for the server
	 */
	public static TimeZone getServerTimeZone() {
		return TimeZone.getTimeZone(Api.SERVER_TIME_ZONE);
	}

	/**
	 * Do a json request.
	 * 
	 * @param retriever The retriever.
	 * @param server The signature to use.
	 * @param request The request to send to the server.
	 * @param classOfResult The return class to convert the result to.
	 * @return The response from the server of the specified class.
	 */
	public static <T extends Response<?>> T doRequestJson(Retriever retriever, MmdkSignature server, MmdkSignature.Request request, Class<T> classOfResult) {
		// Stays null on any failure, and the cause is recorded on the retriever.
		T result = null;

		Validate.notNull(server, "signature");

		MmdkSignature.ResponseData response = server.performRequest(request);

		// Only parses the body when setErrors reports no transport-level error for this response.
		if (!setErrors(retriever, request, response)) {
			result = parseJson(response.getInputStream(), classOfResult);
			if (result == null) {
				Exception e = new RuntimeException("Server Data Not Parsable");
				Log.exception(e);
				// A body that could not be parsed at all counts as a server error.
				retriever.setError(MmdkErrorType.SERVER_ERROR, null);
			} else if (result.getResultStatus() < 0) {
				// The server detected a problem with the request.
				StringBuilder sb = new StringBuilder();
				sb.append("Server Detected Error.");
				for (String s :result.getErrors()) {
					sb.append("\n").append(s);
				}
				Exception e = new RuntimeException(sb.toString()); 
				Log.exception(e);
				retriever.setError(MmdkErrorType.REQUEST_ERROR, e);
				result = null;
			}
		}

		return result;
	}

	/**
	 * Parse the json input stream into the specified class.
	 * 
	 * @param is The json input stream.
	 * @param classOfResult The return class to convert the result to.
	 * @return The response from the server of the specified class.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Response<?>> T parseJson(InputStream is, Class<T> classOfResult) {
		T result = null;

		BufferedInputStream bis = null;

		try {
			// Wraps the stream only when needed, so that mark/reset is available for a second
			// parse.
			bis = (BufferedInputStream)(is instanceof BufferedInputStream ? is : new BufferedInputStream(is));
			// Allows rewinding up to 1 MiB (1024*1024 bytes). A body larger than that can make
			// reset() fail with IOException, which is logged below.
			bis.mark(1024*1024);
			Reader reader = new InputStreamReader(bis);
			// The server returns either the expected data or errors.
			// If parsing as the expected class fails, the stream is parsed again
			// as errors, the output data is stripped and the error result is set.
			Gson gson = GsonFactory.getInstance();
			result = gson.fromJson(reader, classOfResult);
		} catch (JsonSyntaxException jse) {
			// Attempt to parse failed, do try to parse it as being errors.
			try {
				// Create a new instance as we will return that later.
				Constructor<T> constructor = classOfResult.getDeclaredConstructor();
				// Lets subclasses with a private no-argument constructor be created for the error
				// result.
				constructor.setAccessible(true);
				result = constructor.newInstance();
				// Rewind the input stream
				bis.reset();
				// Parse out output as if it is an error.
				Reader reader = new InputStreamReader(bis);
				Gson gson = GsonFactory.getInstance();
				Response31_Errors errors = gson.fromJson(reader, Response31_Errors.class);
				// Announce our error bravely!
				result.result.output = null;
				result.result.setStatus(errors.result.getStatus());
				result.result.setErrors(errors.result.getErrors());
			} catch (InstantiationException e) {
				Log.exception("Parsing Error Failed", e);
				if (result != null) {
					result.setResultStatus(-1);
					result.setError(e.getMessage());
				}
			} catch (IllegalAccessException e) {
				Log.exception("Parsing Error Failed", e);
				if (result != null) {
					result.setResultStatus(-1);
					result.setError(e.getMessage());
				}
			} catch (IOException e) {
				Log.exception("Parsing Error Failed", e);
				if (result != null) {
					result.setResultStatus(-1);
					result.setError(e.getMessage());
				}
			} catch (NoSuchMethodException e) {
				// These are programming errors in the response class, so they are rethrown instead
				// of being reported as a parse failure.
				throw new RuntimeException(classOfResult.getSimpleName() + " needs a default constructor with no arguements.", e);
			} catch (IllegalArgumentException e) {
				throw new RuntimeException(classOfResult.getSimpleName() + " needs a default constructor with no arguements.", e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException("Unable to invoke the default constructor from " + classOfResult.getSimpleName() + " with no arguements.", e);
			}
			// A simple catch all condition if we miss something above for an error.
			if (result != null && result.getResultStatus() != -1) {
				result.setResultStatus(-1);
				result.setError("Object Parsing Error: " + jse.getMessage());
			}
		}
		
		return result;
	}

	// Class used just to determine if the server passed errors rather than expected output.
	private static class Response31_Errors {
		@SerializedName("result")
		public Response.Status result;
	}
}
