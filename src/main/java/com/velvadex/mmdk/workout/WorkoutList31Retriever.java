/*
 * Requests a page of workouts from the 3.1 get_workouts endpoint and converts the JSON response
 * into a WorkoutEntityList for the caller. Every returned workout is also written into the local
 * table with WorkoutEntityDao.createOrUpdate. When the write runs on a new BackgroundThread, the
 * caller can get the list before the cache is written.
 */
package com.velvadex.mmdk.workout;

import android.content.Context;

import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.BackgroundThread;
import com.velvadex.mmdk.data.HttpVerb;
import com.velvadex.mmdk.data.api31.Api;
import com.velvadex.mmdk.data.api31.Response;
import com.velvadex.mmdk.utils.Log;
import com.velvadex.mmdk.utils.Utility;

import java.util.List;

class WorkoutList31Retriever extends MmdkWorkoutManager.AbstractWorkoutListRetriever {
	private static final String GET_WORKOUTS_URL = "/3.1/workouts/get_workouts";

	private Context mAppContext;
	private MmdkSignature mSignature;
	
	public WorkoutList31Retriever(Context context, MmdkSignature signature, int flags) {
		super(flags);
		mAppContext = context;
		mSignature = signature;
	}

	@Override
	protected MmdkWorkoutList retrieveData(MmdkWorkoutSearch filter) {
		return getList(filter);
	}
	
	protected boolean addWorkoutsToCache(WorkoutList31TransferObject transfer) {
		boolean result = true;
		List<WorkoutList31TransferObject.WorkoutList31WorkoutTransferObject> workouts = transfer.getWorkoutList();
		// A null or empty workout list writes nothing and reports false.
		if (!Utility.isEmpty(workouts)) {
			WorkoutEntityDao dao = new WorkoutEntityDao(mAppContext);
			// With flag bit 1 set, the write finishes before this method returns. Otherwise a
			// background thread does it and this method returns at once.
			boolean synchronus = (mFlags & 1) > 0;
			if (synchronus) {
				UpdateDatabase runnable = new UpdateDatabase(dao, workouts);
				runnable.run();
			}
			else {
				BackgroundThread thread = new BackgroundThread();
				thread.start();
				thread.executeTask(new UpdateDatabase(dao, workouts));
			}
		}
		else {
			result = false;
		}
		return result;
	}
	
	protected MmdkWorkoutList getList(MmdkWorkoutSearch filter) {
		MmdkWorkoutList result = null;
		MmdkSignature.Request request = new MmdkSignature.Request("https://", "api.workouts.example", GET_WORKOUTS_URL);
		request.setVerb(HttpVerb.POST);
		request.addParam("limit", filter.getPageSize());
		// Without a page index, no start_record is sent and the list is tagged as starting at 0.
		// With page 3 and size 20, the offset is 60.
		int startRecord = 0;
		if (filter.getPageIndex() != null) {
			startRecord = filter.getPageIndex() * filter.getPageSize();
			request.addParam("start_record", startRecord);
		}
		GetListResponse response = Api.doRequestJson(this, mSignature, request, GetListResponse.class);
		if (response != null && response.getData() != null) {
			WorkoutList31TransferObject data = response.getData();
			// The offset that was sent is stored on the response data before conversion, so the
			// returned list reports it.
			data.setStartRecord(startRecord);
			addWorkoutsToCache(data);
			result = WorkoutList31TransferObject.toEntity(data);
		}
		return result;
	}
	
	protected static class GetListResponse extends Response<WorkoutList31TransferObject> {}
	

	// Update database in a static class
	private static class UpdateDatabase implements Runnable {
		private WorkoutEntityDao mDao;
		List<WorkoutList31TransferObject.WorkoutList31WorkoutTransferObject> mList;
		
		public UpdateDatabase(WorkoutEntityDao dao, List<WorkoutList31TransferObject.WorkoutList31WorkoutTransferObject> list) {
			mDao = dao;
			mList = list;
		}
		
		@Override
		public void run() {
			Log.log("Updating Workout Database Started");
			// Each workout is saved by server id: createOrUpdate reuses the local id of a row with
			// the same workout id, or generates a new one.
			for (WorkoutList31TransferObject.WorkoutList31WorkoutTransferObject workout : mList) {
				WorkoutEntity entity = Workout31TransferObject.toEntity(workout);
				mDao.createOrUpdate(entity);
			}
			Log.log("Updating Workout Database Ended");
		}
	}
}
