package com.velvera.ipmi.microblade;

/** Whether a node has come up: its BMC is initialized. */
public class NodeStatusInfo {
	/**
	 * Fixed when the object is made; it does not follow later changes to the node.
	 */
	final boolean initialized;

	NodeStatusInfo(boolean initialized) {
		this.initialized = initialized;
	}

	public boolean initialized() {
		return initialized;
	}
}
