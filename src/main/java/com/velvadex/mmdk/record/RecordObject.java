package com.velvadex.mmdk.record;

/**
 * RecordObject:
 * <p>
 * Abstract class for a record object. There are different types of time,
 * location, stats, accelerometer, and power objects. The record object carry's
 * buffer data, is provided the handlers, and captures sensor data.
 *
 */
abstract class RecordObject
{

   /**
    * Called to start the data capture.
    */
   abstract public void start();

   /**
    * Called to pause the data capture.
    */
   abstract public void pause();

   /**
    * Called to resume the data capture.
    */
   abstract public void resume();

   /**
    * Called to stop the data capture.
    */
   abstract public void stop();

}
