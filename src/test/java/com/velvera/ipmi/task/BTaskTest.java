/*
 * Runs background tasks through the BTaskManager singleton and checks their states, exit codes and
 * recorded output. Each test builds a BTask or BTaskFlow and hands it to run, which polls until
 * the task reaches STATE_END; the test then reads the display methods. A flow's variables are
 * registered under its taskID before it runs.
 */
package com.velvera.ipmi.task;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.StandIn;

class BTaskTest {

	/**
	 * Polls every 100 ms for at most 100 rounds, about 10 seconds; a task that has not ended by
	 * then fails the END assertion instead of hanging the test.
	 */
	static BTask run(BTask task) throws Exception {
		BTaskManager.getInstance().execute(task);
		for (int i = 0; i < 100 && task.status != BTask.STATE_END; i++)
			Thread.sleep(100);
		assertEquals("END", task.getStateString());
		return task;
	}

	@Test
	void taskRunsInTheBackgroundAndKeepsItsOutput() throws Exception {
		StandIn.device("127.0.0.1");
		BTask task = new BTask("127.0.0.1", "ADMIN", "ADMIN", new String[] { "ipmi", "sensor" });
		// Before execute the task is waiting and has no exit code to show.
		assertEquals("WAIT", task.getStateString());
		assertEquals("No Exit Code", task.getExitCodeDisplay());
		run(task);
		assertNotNull(task.taskID);
		assertEquals("0", task.getExitCodeDisplay());
		// The recorded command line shows the password as *****.
		assertTrue(task.getMessageDisplay(true).contains("[Command : 127.0.0.1 ADMIN ***** ipmi sensor ]"));
		assertTrue(task.getMessageDisplay(false).contains("  OK     | (5) FAN1                 |     6000 RPM"));
		assertTrue(task.getElapseTimeDisplay().matches("\\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	void unknownAndForegroundOnlyCommandsAreRefused() throws Exception {
		assertEquals(180, run(new BTask("127.0.0.1", "ADMIN", "ADMIN", new String[] { "ipmi", "fan" })).exitCode);
		assertEquals(154, run(new BTask("127.0.0.1", "ADMIN", "ADMIN", new String[] { "ikvm" })).exitCode);
		StandIn.device("127.0.0.1");
		assertEquals(149, run(new BTask("127.0.0.1", "ADMIN", "wrong", new String[] { "ipmi", "sensor" })).exitCode);
		assertEquals(149, run(new BTaskFlow("127.0.0.1", "ADMIN", "wrong", new String[][] { { "ipmi", "sensor" } })).exitCode,
				"a step that throws fails the flow");
	}

	@Test
	void flowReplacesVariablesAndStopsAtTheFirstFailingStep() throws Exception {
		StandIn.device("127.0.0.1");
		BTaskFlow flow = BTaskFactory.createMBTTaskFlow("127.0.0.1", "ADMIN", "ADMIN",
				new String[][] { { "ipmi", "sensor" }, { "rsc", "$BOARD_ID_$DATETIME.jpg" }, { "ipmi", "sensor" } });
		BTaskVariable variables = new BTaskVariable();
		variables.put("$BOARD_ID", "0952");
		// The variables must be registered under the flow's taskID before execute. Step 2 then
		// sees $BOARD_ID replaced by 0952, and $DATETIME replaced by text that starts with the
		// date read here beforehand.
		BTaskManager.getInstance().putBTaskVariable(flow.taskID, variables);
		String date = ByteUtility.getDateShortString();
		String out = run(flow).getMessageDisplay(true);
		assertTrue(out.contains("2 >127.0.0.1 ADMIN ***** rsc 0952_" + date), out);
		assertTrue(out.contains("[Exit Code =155]"), out);
		assertFalse(out.contains("3 >"), "the flow stops at the failing step");
		assertEquals(155, flow.exitCode);

		// With no registered variables nothing is replaced, so the step runs with the literal
		// $DATE.jpg, and its exit code 155 becomes the flow's.
		BTaskFlow plain = new BTaskFlow("127.0.0.1", "ADMIN", "ADMIN", new String[][] { { "rsc", "$DATE.jpg" }, { "kvm" } });
		String unreplaced = run(plain).getMessageDisplay(false);
		assertTrue(unreplaced.contains("rsc $DATE.jpg"), "no variables, no date either");
		assertEquals(155, plain.exitCode);
	}
}
