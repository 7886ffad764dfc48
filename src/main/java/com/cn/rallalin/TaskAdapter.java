package com.cn.rallalin;

/**
 * TaskListener with empty callbacks, so a listener overrides only what it needs.
 */
public abstract class TaskAdapter implements TaskListener {

	@Override
	public String getName() {
		return getClass().getName();
	}

	@Override
	public void onPreExecute(GenericTask task) {
	}

	@Override
	public void onPostExecute(GenericTask task, TaskResult result) {
	}

	@Override
	public void onProgressUpdate(GenericTask task, Object param) {
	}

	@Override
	public void onCancelled(GenericTask task) {
	}
}
