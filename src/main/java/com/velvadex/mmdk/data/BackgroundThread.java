package com.velvadex.mmdk.data;

import android.os.Handler;
import android.os.Looper;

import com.velvadex.mmdk.utils.Log;

/**
 * A simple android background thread helper.  The android implementation of this thread
 * is a Thread with Looper and handler built into it.  You only need to post a runnable to
 * the HandlerThread and execute it.
 */
public class BackgroundThread extends Thread {
	/** the inital wait time */
	public static final int 		INITIALIZE_WAIT_TIME = 300; 
	/** The handler associated with the thread */
	private Handler mHandler = null;
	/** The callback called whenever this handler recieves a message */
    private Handler.Callback mHandlerCallback = null;
    
    /**
     * This method creates and returns a Handler for this thread.
     * @param handlerCallback the callback called whenever the handler recieves 
     * a message
     */
    public Handler createHandler ( Handler.Callback handlerCallback )
    {
    	// Returns null if the looper is not ready by the end of getHandler's wait, for example
    	// when start() has not run. The new Handler shares this thread's looper, so its messages
    	// run here.
    	Handler baseHandler = this.getHandler();
    	if (baseHandler == null) {
    		return null;
    	} else {	
	    	return new Handler( baseHandler.getLooper(), handlerCallback );
    	}
    }
    
    /**
     * This method creates and returns a Handler for this thread.
     */
    public Handler createHandler ()
    {
    	Handler baseHandler = this.getHandler();
    	if (baseHandler == null) {
    		return null;
    	} else {
    		return new Handler( baseHandler.getLooper() );
    	}

    }

    /** 
     * Get the main handler
     * @return
     */
    protected Handler getHandler()
    {    	
    	// mHandler is only assigned in run() after Looper.prepare. A caller racing start() waits
    	// once, up to INITIALIZE_WAIT_TIME (300 ms), and may still get null.
    	if (mHandler == null) {
        	//its possible for this handler to not be done creating when getHandler is called, so a little nap if it is 
        	try {
        		synchronized(this) {
        			wait(INITIALIZE_WAIT_TIME);
        		}
        	
        	} catch (InterruptedException e) {
        		Log.exception("Problem with initializing the handler in BackgroundThread", e);
        	}
    	}
    
    	return mHandler;
    }
    
    /**
     * This cancels a pending task on the event base object.
     * Once this method is called, the task will be canceled 
     * and won't be executed
     */
    public void cancelPendingTask(Runnable task)
    {
    	// Removes only pending posts of this exact Runnable instance. A task already running is
    	// not stopped.
    	Handler baseHandler = this.getHandler();
    	
    	if (baseHandler != null) {
    		baseHandler.removeCallbacks(task);
    	}
    }

    /**
     * This executes a task on the event base object
     * <p>
     * This is really just a wrapper around the Handler.post
     * method.
     * @param task
     */
    public void executeTask(Runnable task)
    {
    	// The task is silently dropped when no handler exists.
    	Handler baseHandler = this.getHandler();
    	
    	if (baseHandler != null) {
    		baseHandler.post(task);
    	}
    }

    /**
     * This executes a task on the event base object after a
     * delay (in milliseconds)
     * <p>
     * This is really just a wrapper around the Handler.postDelayed
     * method.
     * 
     * @param task
     * @param delayInMillis
     */
    public void executTaskDelay(Runnable task, long delayInMillis)
    {
    	Handler baseHandler = this.getHandler();
    	
    	if (baseHandler != null) {
	    	baseHandler.postDelayed( task, delayInMillis );
    	}
    }
    
    /** {@inheritDoc} */
    @Override
    public void run()
    {
		// prepare must come before the Handler is created, since the Handler binds to this
		// thread's looper. loop blocks until the looper quits.
		Looper.prepare();
		
		// mHandlerCallback is only read here, so a callback has to be in place before start().
		if ( this.mHandlerCallback == null ) {
			this.mHandler = new Handler();
		} else {
			this.mHandler = new Handler( this.mHandlerCallback );
		}
		
		Looper.loop();
   }	
}
