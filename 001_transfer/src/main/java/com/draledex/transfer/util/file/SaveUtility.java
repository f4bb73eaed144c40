package com.draledex.transfer.util.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;

/**
 * File layout of a storage root: a file is stored at root/path/uuid, or at root/path/uuid/name
 * when it is stored under a name.
 */
public class SaveUtility {

	/** Targets being written now, as root/path/uuid. */
	private static Set locks = new HashSet();

	public static String getFilePath(String root, String path, String uuid) {
		return combinePath(combinePath(root, path), uuid);
	}

	public static String getFilePath(String root, String path, String uuid, boolean makeDirs) {
		return makeParentDirs(getFilePath(root, path, uuid), makeDirs);
	}

	public static String getFilePath(String root, String path, String uuid, String name, boolean makeDirs) {
		return makeParentDirs(combinePath(getFilePath(root, path, uuid), name), makeDirs);
	}

	private static String makeParentDirs(String filePath, boolean makeDirs) {
		if (makeDirs) {
			File parent = new File(filePath).getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
		}
		return filePath;
	}

	/**
	 * The path of the stored file or uuid folder; FileNotFoundException when there is none.
	 */
	public static String findFile(String root, String path, String uuid) throws FileNotFoundException {
		String filePath = getFilePath(root, path, uuid);
		if (!new File(filePath).exists()) {
			throw new FileNotFoundException(filePath + " is not found");
		}
		return filePath;
	}

	/**
	 * Fails when the target is locked already.
	 */
	public static void lock(String root, String path, String uuid) throws IOException {
		String key = getFilePath(root, path, uuid);
		synchronized (locks) {
			if (!locks.add(key)) {
				throw new IOException(key + " is being written already");
			}
		}
	}

	public static void unLock(String root, String path, String uuid) throws IOException {
		synchronized (locks) {
			locks.remove(getFilePath(root, path, uuid));
		}
	}

	/**
	 * Deletes the stored file, or the uuid folder with the files in it.
	 */
	public static void delete(String root, String path, String uuid) throws IOException {
		File target = new File(findFile(root, path, uuid));
		File[] children = target.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteFile(children[i]);
		}
		deleteFile(target);
	}

	private static void deleteFile(File file) throws IOException {
		if (!file.delete()) {
			throw new IOException("can't delete " + file.getPath());
		}
	}

	/**
	 * Copies the stored file, or the uuid folder with the files in it, to targetRoot/tpath/tuuid.
	 */
	public static void copy(String root, String path, String uuid, String targetRoot, String tpath, String tuuid) throws IOException {
		File source = new File(findFile(root, path, uuid));
		File target = new File(getFilePath(targetRoot, tpath, tuuid, true));
		File[] children = source.listFiles();
		if (children == null) {
			copyFile(source, target);
			return;
		}
		if (!target.isDirectory() && !target.mkdir()) {
			throw new IOException("can't make " + target.getPath());
		}
		for (int i = 0; i < children.length; i++) {
			copyFile(children[i], new File(target, children[i].getName()));
		}
	}

	private static void copyFile(File source, File target) throws IOException {
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Joins a and b with one "/" between them; an empty b gives a.
	 */
	public static String combinePath(String a, String b) {
		if (b == null || b.length() == 0) {
			return a;
		}
		while (a.endsWith("/") && a.length() > 1) {
			a = a.substring(0, a.length() - 1);
		}
		while (b.startsWith("/")) {
			b = b.substring(1);
		}
		return a.endsWith("/") ? a + b : a + "/" + b;
	}
}
