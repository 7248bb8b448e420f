/*
 * Android service that owns one workout recording: a timer object, a GPS object and an event
 * receiver, all connected to the workout bus. Commands arrive as Message.what ids on a shared,
 * high-priority background thread, which forwards them to the live service's handleMessage. The
 * service checks each transition against its own RecordState before driving the timer and GPS
 * together. Creating the service starts GPS updates and registers the timer as a producer;
 * destroying it stops GPS updates and unregisters. It cannot be bound and asks to be restarted
 * after it is killed.
 */
package com.velvadex.mmdk.record;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.velvadex.mmdk.data.BackgroundThread;
import com.velvadex.mmdk.record.event.ServiceEvent;
import com.velvadex.mmdk.utils.Utility;

/**
 * 
 * Service class that manages recording workout. This includes tracking location,
 * timing, user input, etc. 
 *
 */
public class RecordWorkout extends Service implements Handler.Callback {
	
    private RecordObjectTimer mTimer;
    private RecordObjectGps mGps;
    private Mmdk31_RecordEventReceiver mEventReceiver;
    private RecordWorkoutBus mBus = RecordWorkoutBus.getInstance();
    private RecordState mState = RecordState.STOPPED;
    /**
     * A new id is generated on each START and passed to the timer so that its TimeEvents carry it;
     * it is cleared on STOP.
     */
    private Long mSaveId = null;
    
    /**
     * 
     * Workout state command tracked by this service.
     *
     */
    public enum RecordingCommand {
    	
    	START_RECORDING(1),
    	PAUSE_RECORDING(2),
    	RESUME_RECORDING(3),
    	STOP_RECORDING(4);
    	    	
    	/** Unique ID of state. */
    	private final int mId;

		/**
         * 
         * Private constructor
         * 
         * @param id unique ID for workout state.
         */
        private RecordingCommand(int id) {
        	mId = id;
        }

        /**
         * 
         * Returns the unique ID for this workout state.
         * 
         * @return Unique ID for this workout state.
         */
        public int getId() {
            return mId;
        }
        
        /**
         * 
         * Returns the RecordingCommand associated with the given unique ID.
         * 
         * @param id Unique ID for workout state.
         * @return RecordingCommand associated with given unique ID.
         */
        public static RecordingCommand getStateFromId(int id) {
        	// An unknown id yields null, which handleMessage reports as not handled.
        	return (id == START_RECORDING.mId)  	? START_RECORDING : 
        		   (id == PAUSE_RECORDING.mId)  	? PAUSE_RECORDING : 
        		   (id == RESUME_RECORDING.mId) 	? RESUME_RECORDING : 
        		   (id == STOP_RECORDING.mId)		? STOP_RECORDING : 
        			null;
        }
    }
    
	protected static class RecordWorkoutThread extends BackgroundThread {
		
		/**
		 * Created lazily by getInstance and shared by every service instance in the process.
		 */
		static RecordWorkoutThread sInstance;
		
		private Handler.Callback mCallback;
		
		private RecordWorkoutThread() {
		}
		
	    public static synchronized RecordWorkoutThread getInstance() {
	        if(sInstance == null) {
	        	sInstance = new RecordWorkoutThread();
	        	sInstance.setPriority(Thread.MAX_PRIORITY);
	        	sInstance.start();
	        }
	        return sInstance;
	    }
	    
	    /**
	     * Senders use this entry point: it gets or starts the thread and posts the command id. The
	     * result is false if the handler does not accept the message.
	     */
	    public static boolean sendMessage(int what) {
	    	RecordWorkoutThread me = RecordWorkoutThread.getInstance();
	    	boolean result = false;
	    	
	    	if(me != null) {
	        	// me is the singleton, so the inner callback belongs to the same thread object
	        	// whose mCallback it reads.
	        	Handler handler = me.createHandler(sInstance.new MyHandlerCallback());
	    		Message message = new Message();
	    		message.what = what;
	    		result = handler.sendMessage(message);
	    	}
	        
	        return result;
	    }
	    
	    private void setHandlerCallback(Handler.Callback callback) {
	    	mCallback = callback;
	    }
	    
	    private class MyHandlerCallback implements Handler.Callback {
			@Override
			public boolean handleMessage(Message msg) {
				// When no service has registered a callback, messages are dropped and reported as
				// unhandled.
				return mCallback != null ? mCallback.handleMessage(msg) : false;
			}
	    }
	}
	   
    /**
     * Create and return the object that handles GPS data.
     * @return Object that handles GPS data.
     */
    protected RecordObjectGps createGpsObject() {
    	Context context = getApplicationContext();
    	return new RecordObjectGps(context); 
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        // From this point on, commands sent through RecordWorkoutThread reach this service.
        RecordWorkoutThread.getInstance().setHandlerCallback(this);
        
        
        // The event receiver is built with the save info that the DAO currently reports as active.
        Mmdk31_SaveInfoDao dao = new Mmdk31_SaveInfoDao(getApplicationContext());
        Mmdk31_SaveInfo info = dao.getActiveInfo();

        mEventReceiver = new Mmdk31_RecordEventReceiver(getApplicationContext(), info);
        mBus.registerReceiver(mEventReceiver);
        mBus.post(new ServiceEvent(System.currentTimeMillis(), ServiceEvent.ServiceState.SERVICE_STARTED));
        create();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it has been killed.
        return Service.START_STICKY;
    }
    
    @Override
    public void onDestroy() {
        // Recording is torn down first, and the stopped event is posted while the receiver is
        // still registered. The callback is cleared last, so no further commands reach a destroyed
        // service.
        destroyRecording();
        mBus.post(new ServiceEvent(System.currentTimeMillis(), ServiceEvent.ServiceState.SERVICE_STOPPED));
        mBus.unregisterReceiver(mEventReceiver);
        
        RecordWorkoutThread.getInstance().setHandlerCallback(null);
        
        super.onDestroy();
    }
    
	@Override
	public boolean handleMessage(Message msg) {
		boolean handled = false;
		RecordingCommand state = RecordingCommand.getStateFromId(msg.what);
		
		if(state != null) {
			handled = handleRecordingCommand(state);
		}
		
		return handled;
	}
	
	protected boolean handleRecordingCommand(RecordingCommand state) {
		boolean result = true;
		// Each command acts only from its valid source state; commands in any other state are
		// ignored but still return true. handleMessage filters out null, so state is never null
		// here.
		switch(state) {
			case START_RECORDING:
	        	if(mState == RecordState.STOPPED) {
	        		mSaveId = Utility.generateId();
	        		mState = RecordState.RECORDING;
	        		start();
	        	}
				break;
				
			case PAUSE_RECORDING:
	        	if(mState == RecordState.RECORDING) {
	        		mState = RecordState.PAUSED;
	        		pause();
	        	}
				break;
			
			case RESUME_RECORDING:
	        	if(mState == RecordState.PAUSED) {
	        		mState = RecordState.RECORDING;
	        		resume();
	        	}
	        	break;
				
			case STOP_RECORDING:
	        	if(mState == RecordState.RECORDING || mState == RecordState.PAUSED) {
	        		mState = RecordState.STOPPED;
	        		mSaveId = null;
	        		stop();
	        	}
				break;

			default:
				result = false;
				break;
        }
		return result;
	}
    
    protected void create() {
    	// Location updates begin as soon as the service is created, independent of the recording
    	// commands.
    	mGps = createGpsObject();
    	mGps.startLocationUpdates();
    	mTimer = new RecordObjectTimer();
    	// As a registered producer, the timer hands its last TimeEvent to each new subscriber as
    	// soon as it registers.
    	mBus.registerProducer(mTimer);
    }
    
    /**
     * Cleanup after the service is finished.
     */
    protected void destroyRecording() {
    	mBus.unregisterProducer(mTimer);
    	mGps.stopLocationUpdates();
    }
    
    protected void start() {
    	// The save id must be set before mTimer.start, because start posts the first TimeEvent,
    	// which carries it.
    	mTimer.setSaveId(mSaveId);
    	mTimer.start();
    	mGps.start();
    }
    
    protected void pause() {
    	mTimer.pause();
    	mGps.pause();
    }
    
    protected void resume() {
    	mTimer.resume();
    	mGps.resume();
    }
    
    protected void stop() {
    	mTimer.stop();
    	mGps.stop();
    }
}
