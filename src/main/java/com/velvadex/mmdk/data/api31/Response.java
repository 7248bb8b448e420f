package com.velvadex.mmdk.data.api31;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class to retrieve server responses for API 3.1
 */
public class Response<T> {
	/**
	 * The data resulting from the request
	 */
	@SerializedName("result")
	protected Result<T> result = new Result<T>();

	/**
	 * @return The result from the request
	 */
	public T getData() {
		return result.output;
	}

	/**
	 * @return A list of error messages from the server in response to the request
	 */
	public List<String> getErrors() {
		return result.getErrors();
	}

	/**
	 * Sets the error message
	 */
	protected void setError(String error) {
		// Replaces any existing messages with this single one.
		result.clearErrors();
		result.addErrors(error);
	}

	/**
	 * @return A status code for the request result
	 */
	public Integer getResultStatus() {
		return result.getStatus();
	}

	/**
	 * Set the result status code
	 */
	protected void setResultStatus(Integer status) {
		result.setStatus(status);
	}

	/**
	 * Class to hold the status code and errors for a response
	 */
	public static class Status {

		/**
		 * The status code returned by the server
		 */
		@SerializedName("status")
		private Integer mStatus;

		/**
		 * A list of error messages in response to the request
		 */
		@SerializedName("errors")
		private List<String> mErrors;

		/**
		 * @return A list of error messages in response to the request
		 */
		public List<String> getErrors() {
			// May be null when the server sent no "errors" field and none were added.
			return mErrors;
		}

		/**
		 * @return The status result of the request
		 */
		public Integer getStatus() {
			return mStatus;
		}

		/**
		 * Adds an error message for the request
		 * @param error	New error message
		 */
		protected void addErrors(String error) {
			if (mErrors == null) {
				mErrors = new ArrayList<String>();
			}
			mErrors.add(error);
		}

		/**
		 * Clear the error message
		 */
		protected void clearErrors() {
			if (mErrors != null) {
				mErrors.clear();
			}
		}

		/**
		 * Sets the request error messages
		 * @param errors	New error messages
		 */
		protected void setErrors(List<String> errors) {
			// Keeps the given list itself, so later changes through addErrors or clearErrors
			// affect it.
			this.mErrors = errors;
		}

		/**
		 * Sets status for the request
		 * @param status	New status
		 */
		protected void setStatus(Integer status) {
			this.mStatus = status;
		}
	}

	/**
	 * The result for a request
	 *
	 */
	protected static class Result<T> extends Status {
		/**
		 * The data resulting from the request
		 */
		@SerializedName("output")
		public T output;
	}
}
