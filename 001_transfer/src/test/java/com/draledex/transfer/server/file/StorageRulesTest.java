/*
 * Tests a Directory's byte budget, its refusal of paths that climb out of its root, and how
 * StreamStorage picks a directory for a writer. writeHome runs once before the tests and writes a
 * settings home whose storage lists three directories out of priority order. Each budget test
 * builds its own Directory on an emptied root, so charges from one test don't reach another.
 */
package com.draledex.transfer.server.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hcm.lib.exception.LDException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The space budget, the root check and the storage's directory order.
 */
public class StorageRulesTest {

	private static final File HOME = new File("target/rules-home").getAbsoluteFile();

	/**
	 * A settings home whose storage lists its directories out of priority order; the roots are
	 * made empty.
	 */
	@BeforeClass
	public static void writeHome() throws IOException {
		new File(HOME, "conf").mkdirs();
		Files.copy(new File("conf/Log.xml").toPath(), new File(HOME, "conf/Log.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The maxes are second 5000, last 100000 and first 1000, each with min 0, and "last" has
		// no priority attribute.
		Files.write(new File(HOME, "conf/file_transfer.xml").toPath(), ("<config><file-transfer><storage id=\"rules\"><space>"
			+ "<public><root>/pub</root></public>"
			+ directory("second", " priority=\"2\"", 5000)
			+ directory("last", "", 100000)
			+ directory("first", " priority=\"1\"", 1000)
			+ "</space></storage></file-transfer></config>").getBytes("UTF-8"));
		// The settings are looked up under this home through EZPDF_CMS_HOME, so it must point here
		// before storage is first used.
		System.setProperty("EZPDF_CMS_HOME", HOME.getPath());
	}

	private static String directory(String name, String priority, long max) {
		return "<directory name=\"" + name + "\" sharable=\"false\"" + priority + "><root>" + emptyRoot(name)
			+ "</root><public>/" + name + "</public><size><max>" + max + "</max><min>0</min></size></directory>";
	}

	/**
	 * Clears files left in the root by earlier runs, then makes sure the root exists.
	 */
	private static String emptyRoot(String name) {
		File root = new File(HOME, name);
		File[] children = root.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			children[i].delete();
		}
		root.mkdirs();
		return root.getPath();
	}

	private static Directory budgetDirectory(String name, long max, long min, boolean sharable) throws LDException {
		Directory directory = new Directory(name, "/pub", emptyRoot(name), max, min, sharable);
		directory.init();
		return directory;
	}

	/**
	 * Charges the budget first, the way a real upload is charged, then writes size zero bytes
	 * under path/uuid.
	 */
	private static void store(Directory directory, String path, String uuid, int size) throws Exception {
		directory.onRemoveByte(size);
		OutputStream out = directory.getFileOutputStream(path, uuid);
		out.write(new byte[size]);
		out.close();
	}

	@Test
	public void budgetIsChargedRefusedPastItsEndAndReleased() throws Exception {
		// With max 1000 and min 100 the room starts at 900, which is max minus min. Charging 600
		// leaves 300, so a charge of 500 is refused and leaves 300 untouched. Releasing the 600
		// brings it back to 900.
		Directory directory = budgetDirectory("budget", 1000, 100, false);
		assertEquals(900, directory.freeSpace());
		directory.onRemoveByte(600);
		assertEquals(300, directory.freeSpace());
		try {
			directory.onRemoveByte(500);
			fail("charged past the budget");
		} catch (LDException expected) {
		}
		assertEquals(300, directory.freeSpace());
		directory.onAddByte(600);
		assertEquals(900, directory.freeSpace());
	}

	@Test
	public void sharableRootHasTheFileSystemsFreeSpace() throws Exception {
		Directory directory = budgetDirectory("sharable", 1000, 0, true);
		// Even a Long.MAX_VALUE charge is accepted here; no temp.dat is written, and free space
		// follows the file system, within 100 MB for other writers.
		directory.onRemoveByte(Long.MAX_VALUE);
		assertFalse(new File(directory.getRoot(), "temp.dat").exists());
		assertEquals(new File(directory.getRoot()).getUsableSpace(), directory.freeSpace(), 100L * 1024 * 1024);
	}

	@Test
	public void copyChargesAndDeleteReleases() throws Exception {
		Directory directory = budgetDirectory("copies", 1000, 0, false);
		store(directory, "/p", "u", 300);
		// The copy is charged like the original: 1000 - 300 - 300 = 400, and both deletes bring
		// the room back to 1000.
		directory.copy("/p", "u", "/p", "copy", true);
		assertEquals(400, directory.freeSpace());
		directory.delete("/p", "copy");
		directory.delete("/p", "u");
		assertFalse(directory.hasFile("/p", "u"));
		assertEquals(1000, directory.freeSpace());
	}

	@Test
	public void pathsClimbingOutOfTheRootAreRefused() throws Exception {
		Directory directory = budgetDirectory("inside", 1000, 0, false);
		try {
			// "/.." would resolve to HOME/outside; it must throw LDException and leave nothing
			// there.
			directory.getFileOutputStream("/..", "outside");
			fail("wrote outside the root");
		} catch (LDException expected) {
		}
		assertFalse(new File(HOME, "outside").exists());
		// HOME/conf/Log.xml exists, yet a lookup that climbs to it reports no file, while temp.dat
		// in the root itself is found.
		assertFalse(directory.hasFile("/../conf", "Log.xml"));
		assertTrue(directory.hasFile("", "temp.dat"));
	}

	@Test
	public void writerGetsTheFirstDirectoryByPriorityWithRoom() throws Exception {
		StreamStorage storage = StreamStorage.getInstatnce();
		// A request of 500 fits first. A request of 1000, equal to first's max, goes to second.
		// 5000, equal to second's max, goes to last, and 100000, equal to last's max, finds none.
		// The directory with no priority comes after those with one, and the total is 1000 + 5000
		// + 100000 = 106000.
		assertEquals("first", storage.getDirectory4Writer(500).getName());
		assertEquals("second", storage.getDirectory4Writer(1000).getName());
		assertEquals("last", storage.getDirectory4Writer(5000).getName());
		assertNull(storage.getDirectory4Writer(100000));
		assertEquals(106000, storage.freeSpace());
	}
}
