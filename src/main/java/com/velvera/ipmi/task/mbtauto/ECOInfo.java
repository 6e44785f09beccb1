package com.velvera.ipmi.task.mbtauto;

/** The update of one board: the engineering change order, its files and its script. */
public class ECOInfo {
	/**
	 * Matched against lookups without regard to case.
	 */
	public String boardID;
	public String ecoNumber;
	public String biosFile;
	public String bmcFile;
	public String script;
	public String note;
}
