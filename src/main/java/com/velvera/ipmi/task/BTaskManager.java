package com.velvera.ipmi.task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** Runs tasks in the background, each on a thread of its own, and keeps their variables. */
public class BTaskManager {
	static final BTaskManager INSTANCE = new BTaskManager();

	final AtomicInteger lastID = new AtomicInteger();
	final Map<String, BTask> tasks = new ConcurrentHashMap<>();
	final Map<String, BTaskVariable> variables = new ConcurrentHashMap<>();

	public static BTaskManager getInstance() {
		return INSTANCE;
	}

	/** hh:mm:ss */
	public static String printTimeString(long ms) {
		long s = ms / 1000;
		// Hours do not wrap. E.g. 3,725,000 ms is 3725 s, which gives "01:02:05".
		return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	String newTaskID() {
		// T1, T2, ...: unique for the life of the process, even when callers run at the same time.
		return "T" + lastID.incrementAndGet();
	}

	/** null when there are none */
	public BTaskVariable getBTaskVariable(String taskID) {
		// ConcurrentHashMap.get throws on a null key, hence the check.
		return taskID == null ? null : variables.get(taskID);
	}

	public void putBTaskVariable(String taskID, BTaskVariable variable) {
		// ConcurrentHashMap rejects a null taskID or a null variable.
		variables.put(taskID, variable);
	}

	public BTask getBTask(String taskID) {
		return tasks.get(taskID);
	}

	/** Gives the task an ID when it has none and starts it. */
	public void execute(BTask task) {
		if (task.taskID == null)
			task.taskID = newTaskID();
		// Registered before the thread starts, so getBTask finds the task while it runs. Tasks are
		// never removed.
		tasks.put(task.taskID, task);
		// Each task gets a new thread. Nothing limits how many run at once.
		new Thread(task, "task " + task.taskID).start();
	}
}
