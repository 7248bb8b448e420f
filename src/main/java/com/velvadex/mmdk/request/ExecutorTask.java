package com.velvadex.mmdk.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.velvadex.mmdk.utils.Log;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ExecutorTask is an implementation similar to AsyncTask,
 * but with additional error handling and control over task execution.
 *
 * This class allows you to run tasks on a background thread while
 * publishing updates on the UI thread. An asynchronous task is defined
 * by a computation and result which runs on a background thread and publishes
 * progress of the computation to the UI thread.
 */
public abstract class ExecutorTask<Params, Progress, Result> {
	
	private static final String LOG_TAG = "ExecutorTask";

	// Handler messages.
	private static final int MESSAGE_POST_RESULT = 0x1;
	private static final int MESSAGE_POST_PROGRESS = 0x2;
	
    private static final int DEFAULT_CORE_POOL_SIZE = 5;
    private static final int DEFAULT_KEEP_ALIVE = 1;
    private static final int DEFAULT_MAXIMUM_POOL_SIZE = 128;
	
	// Executor.
	private static final Object LOCK = new Object();
	/**
	 * The queue holds at most 10 tasks, so the pool only grows past its 5 core threads once the
	 * queue is full.
	 */
	private static final BlockingQueue<Runnable> DEFAULT_WORK_QUEUE = new LinkedBlockingQueue<Runnable>(10);
	private static final ThreadFactory DEFAULT_THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(0);

        public Thread newThread(Runnable r) {
            return new Thread(r, "Mmdk task #" + counter.incrementAndGet());
        }
    };
    
	private static volatile Executor theExecutor;
	
	// Handler.
	private static final InternalHandler sHandler = new InternalHandler();
	
	/** 
	 * Initializes the handler. This should be called from the UI thread.
	 */
	public static void init() {
		// Touching the handler makes sure its class is loaded, so the static handler binds to the
		// calling thread's looper; call this from the UI thread first.
		sHandler.getLooper();
	}
	
	/**
	 * Indicates the current status of the task. Each status will be set only once
	 * during the lifetime of a task.
	 */
	public enum Status {
		/**
		 * Indicates that the task has not been executed yet.
		 */
		PENDING,
		
		/**
		 * Indicates that the task is running.
		 */
		RUNNING,
		
		/**
		 * Indicates that the task has finished.
		 */
		FINISHED,
		
	}

	// Record the current status of the task. Used as a safety precaution.
	private volatile Status mStatus = Status.PENDING;
	
	// The worker to be run in the background.
	private final WorkerRunnable<Params, Result> mWorker;
	private final AtomicBoolean mCancelled = new AtomicBoolean();
	private final AtomicBoolean mTaskInvoked = new AtomicBoolean();
	
	// The future task.
	private final FutureTask<Result> mFuture;
	
	/**
	 * Creates a new asynchronous task.
	 */
	public ExecutorTask() {		
		mWorker = new WorkerRunnable<Params, Result>() {
			public Result call() throws Exception {
				// Set before the work starts, so done() knows this worker will post its own result
				// and doesn't post a second one.
				mTaskInvoked.set(true);
				Result result = null;
				// Lowers the priority of the pooled thread that runs this task, not of the caller.
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				Exception exception = null;
				try {
					result = onExecute(mParams);
				} catch (Exception e) {
					Log.exception(e);
					exception = e;					
				}
				// Exceptions from onExecute are not rethrown; they travel with the result message,
				// so the future completes normally with a null result.
				return postResult(result, exception);
			};
		};
		
		mFuture = new FutureTask<Result>(mWorker) {
			@Override
			protected void done() {				
				try {
					// Only posts when the worker never ran, for example when it was cancelled
					// before it started.
					postResultIfNotInvoked(get(), null);
				} catch (InterruptedException e) {
					postResultIfNotInvoked(null, e);
				} catch (ExecutionException e) {
					Exception wrappedEx = 
						new RuntimeException("An error occured while executing onExecute()", e.getCause());
					postResultIfNotInvoked(null, wrappedEx);
				} catch (CancellationException e) {
					postResultIfNotInvoked(null, e);
				} catch (Exception e) {
					postResultIfNotInvoked(null, e);
				}
			}
		};
	}
	
	/**
	 * The exception is dropped when posting, so a task cancelled before running is finished
	 * through onCancelled, not onException.
	 */
	private void postResultIfNotInvoked(Result result, Exception exception){
		final boolean wasTaskInvoked = mTaskInvoked.get();
		if (!wasTaskInvoked) {
			// The result is null in every call from done(), so finish() receives null.
			postResult(result, null);
		}
	}
	
	/**
	 * Posts to the handler thread; the result is returned unchanged so the future still holds it.
	 */
	private Result postResult(Result result, Exception e) {
		Message message = sHandler.obtainMessage(MESSAGE_POST_RESULT,
				new ExecutorTaskResult<Result>(this, e, result));
		message.sendToTarget();
		return result;
	}
	
	/**
	 * @return The status of this task.
	 */
	public final Status getStatus() {
		return mStatus;
	}

	/**
	 * Runs on the UI thread before onExecute(Object...).
	 */
	protected void onPreExecute() {}
	
	/**
	 * Runs on the UI thread after onExecute(Object...). The specified
	 * result is the value returned by onExecute(Object...). 
	 * @param result The result of the operation computed by onExecute(Object...).
	 */
	protected void onPostExecute(Result result) {}
	
	/**
	 * Runs on the UI thread after publishProgress(Object...) is invoked.
	 * The specified values are the values passed to publishProgress(Object...)
	 * @param values The values indicating progress.
	 */
	protected void onProgressUpdate(Progress... values) {}
	
	/**
	 * Runs on the UI thread after cancel(boolean) is invoked.
	 * @param result The computed result.
	 */
	protected void onCancelled(Result result) {
		onCancelled();
	}
	
	/**
	 * Runs on the UI thread after cancel(boolean) is invoked.
	 */
	protected void onCancelled() {}
	
	/**
	 * @return true if this task was cancelled before it completed normally.
	 */
	public final boolean isCancelled() {
		return mCancelled.get();
	}

	/**
	 * Runs on the UI thread if there are any uncaught exceptions.
	 */
	protected void onException(Exception e) {
		Log.exception("Caught unhandled ExecutorTask exception", e);
	}

	/**
	 * Runs on the UI thread after onPostExecute (onCancelled), onProgressUpdate or onException are invoked.
	 */
	protected void onFinally() {}


	//-------------------------------------------------
	// Internal methods
	//-------------------------------------------------
	
	/**
	 * Runs on the background thread.
	 * Overridden by the developer to implement custom functionality.
	 */
	protected abstract Result onExecute(Params... params);

	private void onExceptionInternal(Exception e) {
		// Wrap in try block in case the developer throws an exception in onException.
		try {
			onException(e);
		} catch (Exception  doubleTrouble) {
			Log.exception("Exception while dispatching onException.", doubleTrouble);
		}
	}

	private void onFinallyInternal() {
		// Wrap in try block in case the developer throws an exception in onFinally.
		try {
			onFinally();
		} catch (Exception  doubleTrouble) {
			Log.exception("Exception while dispatching onFinally.", doubleTrouble);
		}
	}

	/**
	 * Attempts to cancel execution of this task. The call will
     * fail if the task has already completed normally. If you would like to
     * clean up resources when a task is cancelled, override onCancelled().
	 * @return False if the task could not be cancelled, 
	 * otherwise true if the cancellation was a success.
	 */
	public final boolean cancel(boolean interrupt) {
		// The flag is set even when the future can't be cancelled, so finish() may call
		// onCancelled for a task that actually completed.
		mCancelled.set(true);
		final boolean isCancelled = mFuture.cancel(interrupt);
		return isCancelled;
	}
	
	/**
     * Waits if necessary for the computation to complete, and
     * then retrieves its result.
	 * @return The computed result.
	 * @throws InterruptedException
	 * @throws ExecutionException
	 */
	public final Result get() throws InterruptedException, ExecutionException {
		return mFuture.get();
	}
	
	/**
     * Waits, at most, the given time for the computation
     * to complete, and then retrieves its result, if available.
	 * @param timeout The maximum time to wait.
	 * @param unit The time unit of timeout.
	 * @return The computed result.
	 * @throws InterruptedException If the current thread was interrupted
     * while waiting.
     * @throws ExecutionException If the computation threw an exception.
     * @throws TimeoutException If the wait timed out.
	 */
	public final Result get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		return mFuture.get(timeout, unit);
	}
	
	/**
	 * Executes the task with the specified parameters on the default 
	 * executor.
	 * @param params Parameters to pass to onExecute(Object...).
	 * @return This instance of ExecutorTask.
	 */
	public final ExecutorTask<Params, Progress, Result> execute(Params... params) {
		return execute(getExecutor(), params);
	}
	
	/**
	 * Executes the task with the specified parameters on the executor
	 * provided by the developer.
	 * @param exec The executor on which to run this task.
	 * @param params Parameters to pass to onExecute(Object...).
	 * @return This instance of ExecutorTask.
	 */
	public final ExecutorTask<Params, Progress, Result> execute(Executor exec, Params... params) {

		// A task runs at most once: a second execute() throws instead of queueing the same future
		// again.
		if (mStatus != Status.PENDING) {
            switch (mStatus) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task: the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }

		mStatus = Status.RUNNING;

		try {
			// Runs on the calling thread, before the params are stored and the task is submitted.
			onPreExecute();
			mWorker.mParams = params;
			exec.execute(mFuture);
		} catch (Exception e) {
			// If onPreExecute or the executor throws, the task is marked finished and the error
			// goes to onException, never to onPostExecute.
			mStatus = Status.FINISHED;
			onExceptionInternal(e);
		}
		
		return this;
	}
	
	/**
	 * This method can be invoked from onExecute(Object...) to
     * publish updates on the UI thread while the background computation is
     * still running. Each call to this method will trigger the execution of
     * onProgressUpdate(Progress...) on the UI thread.
	 * @param values The progress values to update the UI with.
	 */
	protected final void publishProgress(Progress... values) {
		// Once cancelled, further progress updates are silently dropped.
		if (!isCancelled()) {
			sHandler.obtainMessage(MESSAGE_POST_PROGRESS,
					new ExecutorTaskResult<Progress>(this, null, values)).sendToTarget();
		}
	}
	
	/**
	 * Finishes the task.
	 * @param result The result of the task.
	 */
	private void finish(Result result) {
		if (isCancelled()) {
			onCancelled(result);
		} else {
			onPostExecute(result);
		}
		// The status becomes FINISHED only after the callback returns; if the callback throws, the
		// status stays RUNNING.
		mStatus = Status.FINISHED;
	}
	
	//-------------------------------------------------
	// Static methods
	//-------------------------------------------------

	/**
	 * @return The executor on which ExecutorTasks should be executed.
	 * This method is thread-safe, and will create the default executor if the 
	 * executor has not yet been set.
	 */
	public static Executor getExecutor() {
		// The lock makes sure only one executor is ever created and stored, even when several
		// threads call this at once.
		synchronized(LOCK){
			if (theExecutor == null) {
				Executor newExecutor = stealAsyncTaskExecutor();
				if (newExecutor == null) {
					// Fallback pool: 5 core threads, up to 128, idle extra threads stop after 1
					// second.
					newExecutor = new ThreadPoolExecutor(DEFAULT_CORE_POOL_SIZE,
							DEFAULT_MAXIMUM_POOL_SIZE, DEFAULT_KEEP_ALIVE, TimeUnit.SECONDS,
							DEFAULT_WORK_QUEUE, DEFAULT_THREAD_FACTORY);
				}

				theExecutor = newExecutor;
			}
		}

		return theExecutor;
	}
	
	@SuppressWarnings("unchecked")
	protected static Executor stealAsyncTaskExecutor() {
		try {
            // Steal the executor
            final Field executorField = AsyncTask.class.getField("THREAD_POOL_EXECUTOR");

            if (executorField == null) {
            	return null;
            }
            
            try {
            	final Object executorObj = executorField.get(null);
            	if (executorObj == null) {
            		return null;
            	} else if (executorObj instanceof Executor) {
            		return (Executor) executorObj; 
            	} else {
            		return null;
            	}
            	
            } catch (IllegalAccessException e) {
            	return null;
            }
	                            
		} catch (NoSuchFieldException e) {
			// The field is not available, so return null.
            return null;
		}
	}
	
	/**
	 * Result class returned by the handler.
	 * @param <Data> The type of the data returned by the handler.
	 */
	private static class ExecutorTaskResult<Data> {
		final ExecutorTask mTask;
		final Data[] mData;
		final Exception mException;
		ExecutorTaskResult(ExecutorTask task, Exception exception, Data... data) {
			mTask = task;
			mData = data;
			mException = exception;
		}
	}
	
	/**
	 * Internal worker class.
	 * @param <Params> Task parameters.
	 * @param <Result> Result type.
	 */
	abstract static private class WorkerRunnable<Params, Result> implements Callable<Result> {
		Params[] mParams;
	}
	
	/**
	 * The handler.
	 */
	private static class InternalHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// The object is typed only by the message code: a result message carries a single
			// value, a progress message carries the progress values.
			ExecutorTaskResult result = (ExecutorTaskResult) msg.obj;
			if (result.mException != null){
				
				// An exception message runs onException and then onFinally, and skips finish(), so
				// the status is never set to FINISHED.
				result.mTask.onExceptionInternal(result.mException);

				result.mTask.onFinallyInternal();
			} else {

				switch (msg.what) {
				case MESSAGE_POST_RESULT:
					// There is only one result
				{
					try {
						// The result was wrapped as a one-element array, so element 0 is the whole
						// result.
						result.mTask.finish(result.mData[0]);
					} catch (Exception e){

						result.mTask.onExceptionInternal(e);
					} finally {

						result.mTask.onFinallyInternal();
					}
				}
				break;

				case MESSAGE_POST_PROGRESS:
				{
					try {
						result.mTask.onProgressUpdate(result.mData);
					} catch (Exception e){

						result.mTask.onExceptionInternal(e);
					} finally {

						// onFinally runs after every progress update too, not only at the end.
						result.mTask.onFinallyInternal();
					}
				}
				break;

				} //switch
			} // if-else
		} //handleMessage
	}
}
