/*
 * Stand-in for the CMS repository server, which commands this transfer server to delete files
 * and is reached over RMI in production. Here the repository is a text file: one "id:uuid" line
 * for each file that is to be deleted from storage.
 */
package com.draledex.cms.driver;

import com.draledex.cms.RepositoryException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public class RespositoryImpl {

	/** Workers report from several threads; the file is read and rewritten under this lock. */
	private static final Object LOCK = new Object();

	private File listFile;

	RespositoryImpl(String listFile) {
		this.listFile = new File(listFile);
	}

	/**
	 * The first n lines joined by ";", or "" when the file holds none.
	 */
	public String getDeletedFileList(int n) throws RemoteException, RepositoryException {
		synchronized (LOCK) {
			List lines = readLines();
			StringBuffer result = new StringBuffer();
			for (int i = 0; i < lines.size() && i < n; i++) {
				if (i > 0) {
					result.append(';');
				}
				result.append(lines.get(i));
			}
			return result.toString();
		}
	}

	/**
	 * Drops the line of the given id; true when there was one.
	 */
	public boolean onDeleteFile(String storageId, int resultCode, int id) throws RemoteException, RepositoryException {
		synchronized (LOCK) {
			List lines = readLines();
			boolean found = false;
			for (int i = lines.size() - 1; i >= 0; i--) {
				String line = (String) lines.get(i);
				if (line.startsWith(id + ":")) {
					lines.remove(i);
					found = true;
				}
			}
			if (found) {
				writeLines(lines);
			}
			return found;
		}
	}

	private List readLines() throws RemoteException {
		List lines = new ArrayList();
		if (!listFile.exists()) {
			return lines;
		}
		try {
			List all = Files.readAllLines(listFile.toPath(), StandardCharsets.UTF_8);
			for (int i = 0; i < all.size(); i++) {
				String line = ((String) all.get(i)).trim();
				if (line.length() > 0) {
					lines.add(line);
				}
			}
			return lines;
		} catch (IOException e) {
			throw new RemoteException("can't read " + listFile, e);
		}
	}

	private void writeLines(List lines) throws RemoteException {
		try {
			Files.write(listFile.toPath(), lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RemoteException("can't write " + listFile, e);
		}
	}
}
