package com.lanveria.update;

import io.sigpipe.jbsdiff.Patch;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Applies a bsdiff patch to the installed APK.
 */
public class PatchUpdate {

	/** @return 0 when newApkPath holds the patched APK, -1 on any failure */
	public static int patch(String oldApkPath, String newApkPath, String patchPath) {
		// The output file is created first, so a failed patch can leave an empty or partial file
		// here.
		try (OutputStream out = new FileOutputStream(newApkPath)) {
			// Both files are read whole into memory, so memory use grows with the size of the APK
			// and the patch.
			Patch.patch(Files.readAllBytes(Paths.get(oldApkPath)), Files.readAllBytes(Paths.get(patchPath)), out);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
