package com.velvera.ipmi.microblade;

/** Whether a blade sits in its slot. */
public class BladeRemoteInfo {
	/**
	 * Fixed when built; each poll replaces the object.
	 */
	final boolean present;

	BladeRemoteInfo(boolean present) {
		this.present = present;
	}

	public boolean isPresent() {
		return present;
	}
}
