/*
 * Lifecycle callbacks for a GenericTask: before execution, on progress, on a TaskResult and on
 * cancellation, plus a listener name.
 */
package com.cn.rallalin;

public interface TaskListener {
	public String getName();

	public void onPreExecute(GenericTask task);
	public void onPostExecute(GenericTask task, TaskResult result);
	public void onProgressUpdate(GenericTask task, Object param);
	public void onCancelled(GenericTask task);
}
