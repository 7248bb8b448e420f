/*
 * Maps a numeric request id or a retry name to a new request object for saving, deleting, or
 * reading the route or workout of recorded data. MmdkRecordManagerImpl calls getRetriever with one
 * of the four constants and casts the result to the matching request type. getRetrieverRetriable
 * can rebuild only the save request, looked up by name. Each call constructs a fresh object, and
 * an unmatched id or name is logged and yields null.
 */
package com.velvadex.mmdk.record;

import android.content.Context;

import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.request.Retriever;
import com.velvadex.mmdk.request.RetrieverFactory;
import com.velvadex.mmdk.request.RetrieverRetriable;
import com.velvadex.mmdk.utils.Log;

/**
 * MmdkRecordRetrieverFactory: Handles all the record workout, save workout,
 * and delete a workout tasks
 */

public class MmdkRecordRetrieverFactory implements RetrieverFactory
{

   public static final String NAME = "MmdkRecordRetrieverFactory";

   /**
    * Ids accepted by getRetriever; they must stay distinct, since each is matched by equality in
    * turn.
    */
   public static final long SAVE_WORKOUT_TO_SERVER = 0x00000001;
   public static final long DELETE_RECORDING_DATA = 0x00000002;
   public static final long GET_ROUTE_FROM_RECORDING = 0x00000003;
   public static final long GET_WORKOUT_FROM_RECORDING = 0x00000004;

   
   private MmdkSignature mSignature;
   private Context mAppContext;
   private int mFlags;

   public MmdkRecordRetrieverFactory(Context appContext, MmdkSignature signature, int flags)
   {
      mAppContext = appContext;
      mSignature = signature;
      mFlags = flags;
   }

   @Override
   public String getFactoryName()
   {
      return NAME;
   }

   @Override
   public Retriever<?, ?, ?> getRetriever(long id)
   {
      // Create return object
      Retriever<?, ?, ?> retriever = null;

      // Attempt to match the id
      if (SAVE_WORKOUT_TO_SERVER == id)
      {
         // Only the save request receives the signature; the other three get just the context and
         // flags.
         retriever = new Mmdk31_RecordRequestSaveRetry(mAppContext, mSignature, mFlags);
      }
      else if (DELETE_RECORDING_DATA == id)
      {
         retriever = new Mmdk31_RecordRequestDelete(mAppContext, mFlags);
      }
      else if (GET_ROUTE_FROM_RECORDING == id)
      {
         retriever = new Mmdk31_RecordRequestGetRoute(mAppContext, mFlags);
      }
      else if (GET_WORKOUT_FROM_RECORDING == id)
      {
         retriever = new Mmdk31_RecordRequestGetWorkout(mAppContext, mFlags);
      }
      else
      {
         Log.exception("Cannot match id " + id + " with a Request from " + getClass().getSimpleName());
      }

      // Return object
      return retriever;
   }

   @Override
   public RetrieverRetriable<?, ?, ?> getRetrieverRetriable(String retrieverName)
   {
      // Create return object
      RetrieverRetriable<?, ?, ?> retriever = null;

      // Attempt to match the name
      if ("Mmdk31_RecordResultSaveRetry".equalsIgnoreCase(retrieverName))
      {
         retriever = new Mmdk31_RecordRequestSaveRetry(mAppContext, mSignature, mFlags);
      }
      else
      {
         Log.exception("Cannot match name " + retrieverName + " with a RetrieverRetriable from " + getClass().getSimpleName());
      }

      // Return object
      return retriever;
   }
}
