package com.velvadex.mmdk.request;

import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Request is based on the ExecutorTask class provided by Mmdk.
 * 
 * It should be noted that this task performs much like ExecutorTask, which is similar to AsyncTask.
 * 
 * This class allows you to run tasks on a background thread while publishing updates on the UI thread.
 * When the request is synchronous, or the calling thread has no Looper, it runs on the calling thread.
 */
public abstract class Request<Params, Progress, Result> {
	
	private ExecutorTask<Params, Progress, Result> async;
	protected boolean mSynchronous;
	
	
	private static class SynchronousExecutor implements Executor {
		public void execute(Runnable r) {
			// Runs the task on the caller's thread before execute returns.
			r.run();
		}
	}
	
	/**
	 * @return The generic "synchronous execution" implementation
	 */
	public static Executor getSynchronousExecutor() {
		return new SynchronousExecutor();
	}
	
	
	/**
	 * @return Tries to steal android's background-threaded AsyncTask executor.
	 */
	public static Executor getAsyncTaskExecutor() {
		return ExecutorTask.stealAsyncTaskExecutor();
	}
	
	
	public Request() {
		this(0);
	}
	
	/**
	 * @param flags - bitmask of flags; bit 1 makes the request synchronous.
	 */
	public Request(int flags){
		// Only the lowest bit is read; for example, flags 3 make the request synchronous, and
		// flags 2 don't.
		mSynchronous = (flags & 1) > 0;
	}
	
	
	public boolean cancel() {
		// There is nothing to cancel when the request ran synchronously, has already finished, or
		// was never started.
		if (async == null || async.isCancelled()) {
			return false;
		}
		return async.cancel(true);
	}
	
	public boolean isCancelled() {
		return async == null ? false : async.isCancelled();
	}
	
	public boolean isRunning() {
		return (async != null && (async.getStatus() == ExecutorTask.Status.RUNNING));
	}

	/**
	 * Runs on the UI thread before execution.
	 */
	protected void onPreExecute() { }
	
	/**
	 * Runs on the UI thread after execution.
	 * @param result The result of the execution.
	 */
	protected void onPostExecute(Result result) { }
	
	/**
	 * Executes the given command on background thread.
	 * 
	 * @param params - list of the parameters to run the command with. 
	 */
	protected abstract Result onExecute(Params... params);
		
	
	/**
	 * Runs on the UI thread after cancel(boolean) is invoked.
	 */
	protected void onCancelled() {}

	
	/**
	 * @return This instance of Request.
	 */
	
	public final Request<Params, Progress, Result> execute(Params... params){
		// A thread with no Looper can't take the handler's callbacks, so the request runs inline
		// instead.
		if(mSynchronous || Looper.myLooper() == null) {
			// We're running in the context of a thread that can't run an AsyncTask thread,
			// probably a background thread.
			executeSync(params);
		} else {
			// Only the async path keeps a task; a sync run leaves async null, so cancel() and
			// isRunning() see nothing.
			async = executeAsync(params);
		}
		return this;
	}
	
	
	@SuppressWarnings("unchecked")
	public final ExecutorTask<Params, Progress, Result> executeAsync(Params... params) {
		return executeTask(params);
	}
	
	
	public final Result executeSync(Params...params){
		onPreExecute();
		Result result = onExecute(params);
		onPostExecute(result);
		return result;
	}
	
	protected final ExecutorTask<Params, Progress, Result> executeTask(Params... params) {
		return new RequestAsyncTask().execute(params);
	}
	
	protected final ExecutorTask<Params, Progress, Result> executeTask(Executor exec, Params... params) {
		return new RequestAsyncTask().execute(exec, params);
	}
	
	
	/**
	 * Helper class to execute the request in the background thread using an ExecutorTask.
	 */
	protected class RequestAsyncTask extends ExecutorTask<Params, Progress, Result> {
		
		@Override
		protected void onPreExecute() {
			Request.this.onPreExecute();
		}
		
		@Override
		protected Result onExecute(Params... params) {
			return Request.this.onExecute(params);
		}
		
		@Override
		protected void onPostExecute(Result result) {
			Request.this.onPostExecute(result);
			// Clearing the task after a normal finish makes isRunning() and cancel() treat the
			// request as idle again.
			async = null;
		}
		@Override
		protected void onCancelled() {
			Request.this.onCancelled();
		}	
	}
}
