package com.velvera.ipmi.task.mbtauto;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The boards that have an update, one per line: board ID (4 hex digits), ECO number, BIOS file,
 * BMC file, script, and a note to the end of the line. Lines starting with # are comments.
 */
public class ECOInfoList {
	final List<ECOInfo> list = new ArrayList<>();

	public void load(String file) throws IOException {
		for (String line : Files.readAllLines(Paths.get(file))) {
			// The limit of 6 keeps the spaces inside the note.
			String[] f = line.trim().split("\\s+", 6);
			// Lines with fewer than five fields, blank lines among them, are skipped without a
			// message.
			if (f.length < 5 || f[0].startsWith("#"))
				continue;
			ECOInfo info = new ECOInfo();
			info.boardID = f[0];
			info.ecoNumber = f[1];
			info.biosFile = f[2];
			info.bmcFile = f[3];
			info.script = f[4];
			info.note = f.length > 5 ? f[5] : "";
			list.add(info);
		}
	}

	/** null when the board is not listed */
	public ECOInfo getECOInfo(String boardID) {
		// With duplicate board IDs the first line wins. A null boardID matches nothing.
		for (ECOInfo info : list)
			if (info.boardID.equalsIgnoreCase(boardID))
				return info;
		return null;
	}
}
