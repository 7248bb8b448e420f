/*
 * Sends a signed request to the vx endpoints and turns the HAL+JSON reply into a typed Response
 * subclass. doRequest builds a local request, marks non-GET requests as form-encoded, performs it
 * through the signature, and passes the body to processResponse only when setErrors returns false.
 * processResponse parses the body through parseJson and records the verb, URL and status code on
 * the result. It reports validation failures or JSON syntax errors to the retriever instead of
 * throwing. parseJson uses the Gson configuration from GsonFactory and falls back to a no-argument
 * instance when the body decodes to nothing.
 */
package com.velvadex.mmdk.data.vx;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.HttpVerb;
import com.velvadex.mmdk.error.MmdkErrorType;
import com.velvadex.mmdk.request.Retriever;
import com.velvadex.mmdk.utils.Log;
import com.velvadex.mmdk.utils.Validate;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Api extends com.velvadex.mmdk.data.Api
{
  // Unit Constants -------------------------------------------------------------------------------
  
  public static final String UNIT_KCAL                    = "kCal";
  private static final String UNIT_MINUTE                 = "minute";
  public static final String UNIT_SECOND                  = "second";
  private static final String UNIT_BEAT                   = "beat";

  public static final String UNIT_METER                   = "meter";
  /**
   * Pace is time per distance, the inverse of UNIT_SPEED, so it reads second/meter.
   */
  public static final String UNIT_PACE                    = "second/" + UNIT_METER;
  public static final String UNIT_SPEED                   = "meter/second";
  
  /**
   * Built from the private beat and minute units, giving beat/minute.
   */
  public static final String UNIT_HEART_RATE              = UNIT_BEAT + "/" + UNIT_MINUTE;
  
  public static final String UNIT_WATT                   = "watt";
  public static final String UNIT_KILOGRAM               = "kilogram";
  
  // locals constants -----------------------------------------------------------------------------
  
  public static final String URL = "/vx/";
  
  // Public static methods ------------------------------------------------------------------------
  
  public static <T extends Response> T doRequest(Retriever retriever, MmdkSignature signature,
    MmdkSignature.Request request, Class<T> classOfResult) {
    // A new Request is built from the caller's. The Content-Type header below goes onto this one,
    // and it is the request that gets performed.
    MmdkSignature.Request localReq = new MmdkSignature.Request(request);
    Validate.notNull(signature, "signature");
    
    Map<String, String> headerMap = new HashMap<String, String>();
    headerMap.put("Accept", "application/hal+json");
    
    // if not a get (post, put, delete) add data string
    
    if(request.getVerb() != HttpVerb.GET) {
      // Every verb other than GET, such as POST, PUT or DELETE, is marked as form-encoded; GET
      // requests get no Content-Type.
      localReq.addHeader("Content-Type", "application/x-www-form-urlencoded");
    } // END if !GET
    
    // perform request
    
    MmdkSignature.ResponseData response = signature.performRequest(localReq);
    
    // get errors or process response into object
    
    T result = null;
    // If setErrors returns true the result stays null, so callers must check for null as well as
    // reading the retriever's error.
    if(setErrors(retriever, request, response) == false) {
      // Verb and URL are read from the local request, so the Response records the request that was
      // actually performed.
      result = processResponse(retriever, response, localReq.getVerb(), localReq.getUrl(), classOfResult);
    } // END if
    
    return result;
  } // END doRequest
  
  // Private static methods -----------------------------------------------------------------------
  
  private static <T extends Response> T processResponse(Retriever retriever, MmdkSignature.ResponseData response,
    HttpVerb verb, String url, Class<T> classOfResult) {
    // parse json into Response object
    
    T result = null;
    // Only JsonSyntaxException is caught here. If it is thrown, the result stays null and the
    // exception goes to the retriever.
    try {
      result = parseJson(response.getInputStream(), classOfResult);
      // These fields are not part of the JSON body, so they are set after parsing; the status code
      // comes from the HTTP response.
      result.setRequestData(verb, url, response.getCode());
      
      // check for errors
      
      if(result.hasErrors()) {
        // Joins the validation messages with a comma and a space, e.g. [a, b] becomes "a, b", for
        // both the log and the REQUEST_ERROR exception. The parsed result is still returned, so
        // callers get both the object and the error.
        StringBuilder sb = new StringBuilder();
        Iterator<String> errorIterator = result.getErrors().iterator();
        while(errorIterator.hasNext()) {
          sb.append(errorIterator.next());
          
          // if more, append , (comma)
          
          if(errorIterator.hasNext()) {
            sb.append(", ");
          } // END if
        } // END while
        
        Log.exception("Request Errors: " + sb.toString());
        retriever.setError(MmdkErrorType.REQUEST_ERROR, new Exception(sb.toString()));
      } // END if
    } catch (JsonSyntaxException exp) {
      retriever.setError(MmdkErrorType.EXCEPTION_THROWN, exp);
    } // END try / catch
    
    return result;
  } // END processResponse
  
  public static <T extends Response> T parseJson(InputStream is, Class<T> classOfResult) {
    // InputStreamReader without a charset decodes with the platform default.
    Reader reader = new InputStreamReader(is);
    Gson gson = GsonFactory.getInstance();
    // Gson returns null when the stream holds no JSON value, such as an empty body. In that case
    // the code below returns an empty instance instead of null.
    T result = gson.fromJson(reader, classOfResult);
    
    if(result == null) {
      // default constructor
      
      try {
        Constructor<T> constructor = classOfResult.getDeclaredConstructor();
        // setAccessible lets a private or package-private no-argument constructor be used, so
        // Response subclasses can keep theirs hidden.
        constructor.setAccessible(true);
        result = constructor.newInstance();
      } catch (NoSuchMethodException exp) {
        // Each reflection failure is rethrown unchecked and names the class, so a Response
        // subclass without a usable no-argument constructor fails at once.
        throw new RuntimeException(classOfResult.getSimpleName()
            + " needs a default constructor with no arguements.", exp);
      } catch (IllegalArgumentException exp) {
        throw new RuntimeException(classOfResult.getSimpleName()
            + " needs a default constructor with no arguements.", exp);
      } catch (InstantiationException exp) {
        throw new RuntimeException("Unable to access the default constructor from "
            + classOfResult.getSimpleName() + " with no arguements.", exp);
      } catch (IllegalAccessException exp) {
        throw new RuntimeException("Unable to access the default constructor from "
            + classOfResult.getSimpleName() + " with no arguements.", exp);
      } catch (InvocationTargetException exp) {
        throw new RuntimeException("Unable to invoke the default constructor from "
            + classOfResult.getSimpleName() + " with no arguements.", exp);
      } // END try / catch
    } // END if
    
    return result;
  } // END parseJson
} // END Api
