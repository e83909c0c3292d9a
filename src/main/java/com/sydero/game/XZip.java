package com.sydero.game;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Lists and unpacks the game's zip files. */
public class XZip {

	/** The zip's entries as Files: its folders, its files, or both, as asked. */
	public static List<File> GetFileList(String zipFileString, boolean bContainFolder,
			boolean bContainFile) throws IOException {
		List<File> fileList = new ArrayList<File>();
		try (ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString))) {
			ZipEntry entry;
			while ((entry = inZip.getNextEntry()) != null) {
				if (entry.isDirectory() ? bContainFolder : bContainFile) {
					fileList.add(new File(entry.getName()));
				}
			}
		}
		return fileList;
	}

	/**
	 * Writes every entry under outPathString, creating its folders, and reports through
	 * game.setPercent the share of the total files written after each file.
	 */
	public static void UnZipFolder(String zipFileString, String outPathString, int total)
			throws IOException {
		int count = 0;
		byte[] buf = new byte[1024 * 4];
		try (ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString))) {
			ZipEntry entry;
			while ((entry = inZip.getNextEntry()) != null) {
				File outFile = new File(outPathString, entry.getName());
				if (entry.isDirectory()) {
					outFile.mkdirs();
					continue;
				}
				outFile.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(outFile)) {
					int len;
					while ((len = inZip.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				}
				count++;
				game.setPercent(game.s_percent = (int) ((count * 1.0) / total * 100.0));
			}
		}
	}
}
