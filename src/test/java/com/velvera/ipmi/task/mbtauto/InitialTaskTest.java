/*
 * Runs the initial task, which logs in to a board, gets its product key and looks the board up in
 * an ECO list. The tests check the message for each failure and the flow that the ECO script
 * becomes. The tests that need a key server share one server thread. Property, list and script
 * files are written into the working directory.
 */
package com.velvera.ipmi.task.mbtauto;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import com.velvera.ipmi.StandIn;
import com.velvera.ipmi.task.BTask;
import com.velvera.ipmi.task.BTaskFactory;
import com.velvera.ipmi.task.BTaskFlow;
import com.velvera.ipmi.task.BTaskManager;
import com.velvera.ipmi.task.BTaskVariable;
import com.velvera.ipmi.task.flow.TaskTarget;

import standin.KeyServer;

class InitialTaskTest {
	static Thread keyServer;

	/**
	 * Synchronized and null-checked so the server thread starts once however many tests call it;
	 * as a daemon it does not keep the JVM alive after the tests.
	 */
	static synchronized void startKeyServer() throws Exception {
		if (keyServer == null) {
			keyServer = new Thread(new KeyServer("127.0.0.1"));
			keyServer.setDaemon(true);
			keyServer.start();
		}
	}

	@Test
	void eachTargetEndsWithItsOutcome() throws Exception {
		startKeyServer();
		for (String ip : new String[] { "127.0.0.1", "127.0.0.2", "127.0.0.3" })
			StandIn.device(ip);
		// Without the basedir property, the config directory is looked for one level above the
		// working directory.
		String base = System.getProperty("basedir", "..") + "/config/";
		String out = StandIn.output(() -> InitialTaskRunner.main(
				new String[] { base + "mbt.properties", base + "eco-list.txt", "127.0.0.1", "127.0.0.2", "127.0.0.3" }));
		assertTrue(out.contains("Get Product Key error\n"), out);
		assertTrue(out.contains("IP = 127.0.0.2 (02:00:00:00:02:01) (087A) is not in ECO list\n"), out);
		assertTrue(out.contains("OOB is not supported\n"), out);
		assertFalse(out.contains("started task"), "the key server refuses, so no script starts");
	}

	@Test
	void wrongPasswordFailsTheLogin() throws Exception {
		StandIn.device("127.0.0.1");
		// Both accounts carry the wrong password, so no login can succeed.
		Files.writeString(Paths.get("wrong.properties"), "account.1 = ADMIN wrong\naccount.2 = OPER wrong\nproductKeyServer = 127.0.0.1\n");
		MBTConfig config = new MBTConfig();
		config.load("wrong.properties");
		assertEquals(2, config.ipmiAccounts.size());
		Exception ex = assertThrows(Exception.class, () -> new InitialTask("127.0.0.1", new TaskTarget(), new ECOInfoList(), config).doInitialTask());
		assertEquals("IP = 127.0.0.1 login failed", ex.getMessage());
	}

	@Test
	void behindTheKeyCheckTheEcoScriptRunsAsAFlow() throws Exception {
		StandIn.device("127.0.0.1");
		// After the header comment, the columns are board ID, ECO number, BIOS and BMC files,
		// script, and a note that takes the rest of the line, spaces included.
		Files.writeString(Paths.get("eco.txt"), "# board ECO BIOS BMC script note\n0952 ECO-7 B.bin M.bin update.txt spring refresh\n");
		// The comment and the blank line give no steps, which leaves two: the sensor list and a
		// capture named from the two variables.
		Files.writeString(Paths.get("update.txt"), "# steps\nipmi sensor\n\nrsc $BMC_ECO_NUMBER-$IP_ADDRESS\n");
		ECOInfoList list = new ECOInfoList();
		list.load("eco.txt");
		assertNull(list.getECOInfo("0953"));
		ECOInfo eco = list.getECOInfo("0952");
		assertEquals("spring refresh", eco.note);
		BatchCommand batch = new BatchCommand();
		batch.load(eco.script);
		BTaskFlow flow = BTaskFactory.createMBTTaskFlow("127.0.0.1", "ADMIN", "ADMIN", batch.toStringArray());
		BTaskVariable variables = new BTaskVariable();
		variables.put("$IP_ADDRESS", "127.0.0.1");
		variables.put("$BMC_ECO_NUMBER", eco.ecoNumber);
		BTaskManager.getInstance().putBTaskVariable(flow.taskID, variables);
		BTaskManager.getInstance().execute(flow);
		// The manager finds the running flow by the taskID it was created with.
		assertSame(flow, BTaskManager.getInstance().getBTask(flow.taskID));
		for (int i = 0; i < 100 && flow.status != BTask.STATE_END; i++)
			Thread.sleep(100);
		String out = flow.getMessageDisplay(true);
		assertTrue(out.contains("1 >127.0.0.1 ADMIN ***** ipmi sensor") && out.contains("[Exit Code =0]"), out);
		assertTrue(out.contains("2 >127.0.0.1 ADMIN ***** rsc ECO-7-127.0.0.1"), out);
	}
}
