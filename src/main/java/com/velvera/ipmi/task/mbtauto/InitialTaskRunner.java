package com.velvera.ipmi.task.mbtauto;

import java.util.ArrayList;
import java.util.List;

import com.velvera.ipmi.task.BTask;
import com.velvera.ipmi.task.BTaskManager;
import com.velvera.ipmi.task.flow.TaskTarget;

/**
 * The automatic update start: java com.velvera.ipmi.task.mbtauto.InitialTaskRunner <settings>
 * <ECO list> <ip>... runs the initial task for each address and prints how it ended; a task it
 * starts is printed when it ends.
 */
public class InitialTaskRunner {
	public static void main(String[] args) throws Exception {
		MBTConfig config = new MBTConfig();
		// The settings file and the ECO list are required; with fewer than two arguments this
		// throws.
		config.load(args[0]);
		ECOInfoList ecoInfoList = new ECOInfoList();
		ecoInfoList.load(args[1]);
		List<BTask> started = new ArrayList<>();
		for (int i = 2; i < args.length; i++) {
			TaskTarget target = new TaskTarget();
			try {
				new InitialTask(args[i], target, ecoInfoList, config).doInitialTask();
				System.out.println("IP = " + args[i] + " (" + target.mac + ") started task " + target.taskID);
				started.add(BTaskManager.getInstance().getBTask(target.taskID));
			} catch (Exception ex) {
				// A failing address prints its message, and the other addresses still run.
				System.out.println(ex.getMessage());
			}
		}
		// Results are printed in start order, not in the order tasks end.
		for (BTask task : started) {
			// Polled every 200 ms with no time limit, so main returns only when every started task
			// has ended.
			while (task.status != BTask.STATE_END)
				Thread.sleep(200);
			System.out.print(task.getMessageDisplay(true));
		}
	}
}
