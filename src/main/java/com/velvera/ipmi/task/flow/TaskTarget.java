package com.velvera.ipmi.task.flow;

/** A device a task works on, and the task that runs for it. */
public class TaskTarget {
	public String ip;
	public String mac;
	/**
	 * InitialTaskRunner reads this after the initial task, to find the task it started.
	 */
	public String taskID;

	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}
}
