package com.velvera.ipmi.task;

public class BTaskFactory {
	/** A flow of tool commands against one device, with its task ID already given. */
	public static BTaskFlow createMBTTaskFlow(String ip, String user, String pw, String[][] cmds) {
		BTaskFlow flow = new BTaskFlow(ip, user, pw, cmds);
		// The ID is set here, so BTaskManager.execute keeps it and does not make a new one.
		flow.taskID = BTaskManager.getInstance().newTaskID();
		return flow;
	}
}
