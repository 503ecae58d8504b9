package com.ibm.sklm.common.installer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class PermissionCheckUtil {

	private static final String PROBE_TEXT = "read-write check";

	/**
	 * Creates the folder with its parents when missing, then writes a probe file in it and reads
	 * it back; the probe is removed again. Returns true only when both worked. When
	 * deleteCreatedFolder is true, the folders that this call created are removed afterwards.
	 */
	public static boolean createAndCheckReadWrite(String path, boolean deleteCreatedFolder) {
		File folder = new File(path).getAbsoluteFile();
		File topCreated = null;
		for (File f = folder; f != null && !f.exists(); f = f.getParentFile()) {
			topCreated = f;
		}
		if (topCreated != null && !folder.mkdirs()) {
			return false;
		}
		boolean readWrite = false;
		try {
			File probe = File.createTempFile("probe", ".tmp", folder);
			try {
				Files.writeString(probe.toPath(), PROBE_TEXT);
				readWrite = PROBE_TEXT.equals(Files.readString(probe.toPath()));
			} finally {
				probe.delete();
			}
		} catch (IOException e) {
			readWrite = false;
		}
		if (deleteCreatedFolder && topCreated != null) {
			for (File f = folder; f.delete() && !f.equals(topCreated); f = f.getParentFile()) {
			}
		}
		return readWrite;
	}
}
