/*
 * Keeps the latest state of a MicroBlade chassis in fixed arrays and refreshes it from the CMM.
 * poll opens a session, asks for each blade's presence and the four nodes of each present blade,
 * then power supplies, switches and the CMM pair, and closes the session on every path; only a
 * complete pass notifies observers. startPooling loops poll on a daemon thread that runs while it
 * is still the thread in poller, and stopPooling clears that field and interrupts the thread. The
 * constructor fills every slot from NONE, so the getters never return null entries.
 */
package com.velvera.ipmi.microblade;

import java.util.Observable;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;

/**
 * A MicroBlade chassis as its CMM reports it: 28 blades of 4 nodes, 8 power supplies, 4 switches
 * and the CMM pair. While started it polls the CMM on its own thread and notifies its observers
 * after each poll.
 */
public class MicroBladeEntity extends Observable {
	public static final int BLADES = 28, NODES = BLADES * 4, POWER_SUPPLIES = 8, SWITCHES = 4;
	/**
	 * 34 zero bytes, the raw data of every record not yet read.
	 */
	static final byte[] NONE = new byte[34];

	final IPMIInterfaceConfig config;
	final int intervalMs;
	/**
	 * Node arrays are indexed blade * 4 + node; e.g. blade 3, node 2 is entry 14.
	 */
	final NodeSensorInfo[] nodeSensorInfos = new NodeSensorInfo[NODES];
	final NodeStatusInfo[] nodeStatusInfos = new NodeStatusInfo[NODES];
	final BladeRemoteInfo[] bladeRemoteInfos = new BladeRemoteInfo[BLADES];
	final PowerSupplyInfo[] powerSupplyInfos = new PowerSupplyInfo[POWER_SUPPLIES];
	final SwitchInfo[] switchInfos = new SwitchInfo[SWITCHES];
	CMM2CMMInfo cmm2CMMInfo = new CMM2CMMInfo(NONE);
	RedundantCMMInfo redundantCMMInfo = new RedundantCMMInfo(NONE);
	final SystemMiscInfo systemMiscInfo = new SystemMiscInfo();
	/**
	 * Volatile because the polling thread compares it with itself on each loop.
	 */
	volatile Thread poller;

	public MicroBladeEntity(IPMIInterfaceConfig config, int intervalMs) {
		this.config = config;
		this.intervalMs = intervalMs;
		for (int blade = 0; blade < BLADES; blade++)
			setBlade(blade, false);
		for (int i = 0; i < POWER_SUPPLIES; i++)
			powerSupplyInfos[i] = new PowerSupplyInfo(NONE);
		for (int i = 0; i < SWITCHES; i++)
			switchInfos[i] = new SwitchInfo(NONE);
	}

	/**
	 * Resets the blade's four nodes to empty records, so an absent blade keeps no stale node data.
	 */
	void setBlade(int blade, boolean present) {
		bladeRemoteInfos[blade] = new BladeRemoteInfo(present);
		for (int node = 0; node < 4; node++) {
			nodeSensorInfos[blade * 4 + node] = new NodeSensorInfo(blade, node, NONE);
			nodeStatusInfos[blade * 4 + node] = new NodeStatusInfo(false);
		}
	}

	/**
	 * Reads the whole chassis once over a session of its own and notifies the observers. Returns
	 * false when the CMM cannot be reached.
	 */
	public boolean poll() {
		IPMIMicroBladeOEMCommand command = new IPMIMicroBladeOEMCommand(null);
		ISessionController session = SessionControllerFactory.createSessionController(config, command);
		if (session == null)
			return false;
		try {
			for (int blade = 0; blade < BLADES; blade++) {
				// A nonzero first reply byte means present; absent blades skip the node queries.
				boolean present = command.query(IPMIMicroBladeOEMCommand.BLADE, blade)[0] != 0;
				setBlade(blade, present);
				for (int node = 0; present && node < 4; node++) {
					NodeSensorInfo info = new NodeSensorInfo(blade, node, command.query(IPMIMicroBladeOEMCommand.NODE, blade, node));
					nodeSensorInfos[blade * 4 + node] = info;
					nodeStatusInfos[blade * 4 + node] = new NodeStatusInfo(info.initialized());
				}
			}
			for (int i = 0; i < POWER_SUPPLIES; i++)
				powerSupplyInfos[i] = new PowerSupplyInfo(command.query(IPMIMicroBladeOEMCommand.POWER_SUPPLY, i));
			for (int i = 0; i < SWITCHES; i++)
				switchInfos[i] = new SwitchInfo(command.query(IPMIMicroBladeOEMCommand.SWITCH, i));
			cmm2CMMInfo = new CMM2CMMInfo(command.query(IPMIMicroBladeOEMCommand.CMM2CMM));
			redundantCMMInfo = new RedundantCMMInfo(command.query(IPMIMicroBladeOEMCommand.REDUNDANT_CMM));
		} catch (IPMIException ex) {
			return false;
		} finally {
			session.closeSession();
		}
		// Without setChanged, notifyObservers does nothing.
		setChanged();
		notifyObservers();
		return true;
	}

	/** Polls every intervalMs on a thread of its own until stopPooling. */
	public void startPooling() {
		Thread thread = new Thread(() -> {
			// Ends when stopPooling or a later startPooling replaces poller; a failed poll is
			// simply retried after the interval.
			while (poller == Thread.currentThread()) {
				poll();
				try {
					Thread.sleep(intervalMs);
				} catch (InterruptedException ex) {
					return;
				}
			}
		}, "MicroBlade polling " + config.getIp());
		// A daemon thread does not keep the JVM running.
		thread.setDaemon(true);
		// Set before start so the loop condition holds on its first check.
		poller = thread;
		thread.start();
	}

	public void stopPooling() {
		Thread thread = poller;
		// Cleared first so the thread also stops when the interrupt lands during a poll rather
		// than the sleep.
		poller = null;
		if (thread != null)
			thread.interrupt();
	}

	public NodeSensorInfo[] getNodeSensorInfos() { return nodeSensorInfos; }
	public NodeStatusInfo[] getNodeStatusInfos() { return nodeStatusInfos; }
	public BladeRemoteInfo[] getBladeRemoteInfos() { return bladeRemoteInfos; }
	public PowerSupplyInfo[] getPowerSupplyInfos() { return powerSupplyInfos; }
	public SwitchInfo[] getSwitchInfos() { return switchInfos; }
	public CMM2CMMInfo getCMM2CMMInfo() { return cmm2CMMInfo; }
	public RedundantCMMInfo getRedundantCMMInfo() { return redundantCMMInfo; }
	public SystemMiscInfo getSystemMiscInfo() { return systemMiscInfo; }
}
