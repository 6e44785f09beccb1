/*
 * Tests MicroBladeEntity and IPMIMicroBladeOEMCommand against the StandIn CMM at 127.0.0.3. The
 * entity polls the CMM into arrays of node, blade, power supply and switch info plus one
 * redundant-CMM record, and notifies observers. Node settings written through the command are read
 * back with a new entity's poll. The constructor's second argument is 100 where background polling
 * runs and 0 where only poll is called.
 */
package com.velvera.ipmi.microblade;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.StandIn;

import standin.Device;

class MicroBladeEntityTest {

	@Test
	void pollingNotifiesChangesUntilStopped() throws Exception {
		Device cmm = StandIn.device("127.0.0.3");
		MicroBladeEntity entity = new MicroBladeEntity(StandIn.config("127.0.0.3", "ADMIN", "ADMIN"), 100);
		// poll is called by hand before polling starts, so the seeded values can be checked.
		assertTrue(entity.poll());
		assertEquals(0, entity.getNodeSensorInfos()[2].getPowerStatus());
		assertEquals("web-03", entity.getNodeSensorInfos()[2].getServerName());
		// Blade 14 is present and blade 13 is not.
		assertTrue(entity.getBladeRemoteInfos()[14].isPresent() && !entity.getBladeRemoteInfos()[13].isPresent());
		assertFalse(entity.getNodeStatusInfos()[6].initialized());
		assertEquals(5400, entity.getPowerSupplyInfos()[1].getFanSpeed());
		assertTrue(entity.getSwitchInfos()[1].getUid());
		assertEquals("02:00:00:00:03:02", entity.getRedundantCMMInfo().getMac());

		AtomicInteger notifications = new AtomicInteger();
		entity.addObserver((o, arg) -> notifications.incrementAndGet());
		entity.startPooling();
		cmm.state.get("node.0.2")[1] = 1;
		// Waits up to 5 seconds, in 100 ms steps, for a background poll to pick up the change.
		for (int i = 0; i < 50 && entity.getNodeSensorInfos()[2].getPowerStatus() != 1; i++)
			Thread.sleep(100);
		assertEquals(1, entity.getNodeSensorInfos()[2].getPowerStatus());
		entity.stopPooling();
		Thread.sleep(1500); // a poll under way when stopped still ends
		int stopped = notifications.get();
		Thread.sleep(1000);
		assertEquals(stopped, notifications.get(), "no polls after stopPooling");
		assertTrue(stopped > 0);
	}

	@Test
	void nodeControlChangesTheCMM() throws Exception {
		IPMIMicroBladeOEMCommand command = new IPMIMicroBladeOEMCommand(null);
		Device cmm = StandIn.device("127.0.0.3");
		StandIn.login("127.0.0.3", command);
		command.setNodeStatus(0, 2, 1);
		assertEquals(1, cmm.state.get("node.0.2")[1]);
		// Status 5 leaves the power byte at 0, while status 7 is rejected with an exception.
		command.setNodeStatus(0, 2, 5);
		assertEquals(0, cmm.state.get("node.0.2")[1]);
		assertThrows(IPMIException.class, () -> command.setNodeStatus(0, 2, 7));
		assertTrue(command.setNodeUIDLED(0, 0, (byte) 1));
		// UID request 1 is stored as 2.
		assertEquals(2, cmm.state.get("node.0.0")[2]);
		assertTrue(command.setNodeName(0, 0, "web-renamed"));
		assertEquals("Static", command.getNodeLanDHCP(0, 0));
		assertTrue(command.setNodeLanDHCP(0, 0, 2));
		assertEquals("DHCP", command.getNodeLanDHCP(0, 0));
		assertTrue(command.setNodeLanIP(0, 0, "10.9.8.7") && command.setNodeLanSubnetMask(0, 0, "255.255.0.0")
				&& command.setNodeLanGateway(0, 0, "10.9.0.1"));
		// A three-part address makes the setter return false rather than throw.
		assertFalse(command.setNodeLanIP(0, 0, "10.9.8"));

		// A fresh entity reads every value from the CMM, so none is carried over from the command.
		MicroBladeEntity entity = new MicroBladeEntity(StandIn.config("127.0.0.3", "ADMIN", "ADMIN"), 0);
		entity.poll();
		NodeSensorInfo node = entity.getNodeSensorInfos()[0];
		assertEquals("web-renamed", node.getServerName());
		assertEquals("10.9.8.7", node.getBMCIP());
		assertEquals("255.255.0.0", node.getBMCMask());
		assertEquals("10.9.0.1", node.getBMCGateway());
		assertEquals(2, node.getUid());
		// Arguments (5, 0) name no node on this CMM, so the call throws.
		assertThrows(IPMIException.class, () -> command.setNodeStatus(5, 0, 1), "no such node");
	}
}
