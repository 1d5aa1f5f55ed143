// Stand-in for Google Play services' Task: a task that is already complete, with a result or an
// exception, and calls each listener at once.
package com.google.android.gms.tasks;

import android.app.Activity;

public final class Task<T> {
	private final T result;
	private final Exception exception;

	private Task(T result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public static <T> Task<T> forResult(T result) {
		return new Task<>(result, null);
	}

	public static <T> Task<T> forException(Exception exception) {
		return new Task<>(null, exception);
	}

	public boolean isSuccessful() {
		return exception == null;
	}

	/**
	 * On a failed task this stub returns null, unlike Play services, whose getResult throws a
	 * RuntimeExecutionException.
	 */
	public T getResult() {
		return result;
	}

	public Exception getException() {
		return exception;
	}

	public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
		listener.onComplete(this);
		return this;
	}

	public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
		if (isSuccessful()) {
			listener.onSuccess(result);
		}
		return this;
	}

	public Task<T> addOnFailureListener(OnFailureListener listener) {
		if (!isSuccessful()) {
			listener.onFailure(exception);
		}
		return this;
	}

	public interface OnCompleteListener<T> {
		void onComplete(Task<T> task);
	}

	public interface OnSuccessListener<T> {
		void onSuccess(T result);
	}

	public interface OnFailureListener {
		void onFailure(Exception e);
	}
}
