/*
 * Runs each client job against the server that TestServer starts once in this JVM. The jobs are
 * uploads of a 250000-byte block, whole and part-wise downloads, seeks, copies, deletes, path
 * lookups and budget queries. Rate and session counters, the GC list and error reports are covered
 * too. All tests share one server and one storage root, so budget checks compare values before and
 * after a job instead of absolute values. Each test uses its own uuid.
 */
package com.draledex.transfer.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import com.draledex.transfer.common.msg.FullStreamPacket;
import com.draledex.transfer.common.msg.MainMessage;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each job of the client library against the server that ServerLauncher starts.
 */
public class JobsTest {

	private static final String IP = TestServer.IP;
	private static final int PORT = TestServer.PORT;
	/** More than two of the part readers' 100 KB buffers. */
	private static final byte[] DATA = new byte[250000];

	@BeforeClass
	public static void startServer() throws IOException {
		// A fixed seed gives the same bytes every run, so a failure repeats.
		new Random(7).nextBytes(DATA);
		TestServer.start();
	}

	private static void upload(String dir, String uuid, String name) throws Exception {
		// A null name stores the file at dir/uuid; a name stores it at dir/uuid/name.
		new FileWriter(new ByteArrayInputStream(DATA), dir, uuid, name, new String[] { IP }, new int[] { PORT }).sendMessage();
	}

	private static byte[] download(String dir, String uuid) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Only the constructor is called; the test relies on it alone to fill out.
		new FileRequester(dir, uuid, IP, PORT, out);
		return out.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[64 * 1024];
		int cnt;
		// Loops until -1 because one read may return fewer bytes than the buffer holds.
		while ((cnt = in.read(buffer)) != -1) {
			out.write(buffer, 0, cnt);
		}
		in.close();
		return out.toByteArray();
	}

	private static long restSize() throws IOException {
		return new RestSizeGetter(IP, PORT).sendMessage();
	}

	@Test
	public void uploadedFileComesBackWhole() throws Exception {
		upload("/jobs", "whole", null);
		assertArrayEquals(DATA, download("/jobs", "whole"));

		// available() of this stream is only its first part.
		InputStream parts = new SequenceInputStream(new ByteArrayInputStream(DATA, 0, 1000), new ByteArrayInputStream(DATA, 1000, DATA.length - 1000));
		// The upload must carry all 250000 bytes, even though this stream's available() reports
		// only the first 1000.
		new FileWriter(parts, "/jobs", "sequence", new String[] { IP }, new int[] { PORT }).sendMessage();
		assertArrayEquals(DATA, download("/jobs", "sequence"));
	}

	@Test
	public void failedUploadGivesItsBudgetBack() throws Exception {
		long before = restSize();
		Socket socket = new Socket(IP, PORT);
		// The header promises all of DATA; the connection ends after 1000 bytes of it.
		new MainMessage("FILE_SEND_STREAM", "/jobs", "cut", "", new FullStreamPacket(new ByteArrayInputStream(DATA, 0, 1000), DATA.length))
			.write(new OutputStream[] { socket.getOutputStream() });
		// Ends the outgoing half only, so the reply can still be read. The server sees end of
		// input 1000 bytes into a promised 250000. An equal budget afterwards shows the charge was
		// given back.
		socket.shutdownOutput();
		MainMessage reply = new MainMessage();
		reply.read(socket.getInputStream());
		socket.close();
		assertEquals("SERVER_EXCEPTION", reply.getCommand());
		assertEquals(before, restSize());
	}

	@Test
	public void fileIsReadInParts() throws Exception {
		upload("/jobs", "parts", null);
		// 250000 bytes take three 100 KB parts, 102400 + 102400 + 45200, so the last part is
		// short.
		assertArrayEquals(DATA, readAll(new FileRequester("/jobs", "parts", IP, PORT).getStream()));
		assertArrayEquals(DATA, readAll(new BufferedFileTransferInputStream("/jobs", "parts", IP, PORT)));
	}

	@Test
	public void seekReadsFromThereToTheEnd() throws Exception {
		upload("/jobs", "seek", null);
		BufferedFileRandomTransferInputStream in = (BufferedFileRandomTransferInputStream) new FileRequester("/jobs", "seek", IP, PORT).getStream();
		// From 249900 only 100 bytes remain: a read of 1000 returns 100, then -1. Later seeks must
		// undo that end state, a seek to the length reads -1, and a seek to 1000 then yields the
		// remaining 249000 bytes.
		in.seek(DATA.length - 100);
		byte[] tail = new byte[1000];
		assertEquals(100, in.read(tail));
		assertArrayEquals(Arrays.copyOfRange(DATA, DATA.length - 100, DATA.length), Arrays.copyOf(tail, 100));
		assertEquals(-1, in.read(tail));
		in.seek(1000);
		assertEquals(DATA[1000] & 0xff, in.read());
		in.seek(DATA.length);
		assertEquals(-1, in.read());
		in.seek(1000);
		assertArrayEquals(Arrays.copyOfRange(DATA, 1000, DATA.length), readAll(in));
	}

	@Test
	public void fileUploadedUnderNameIsStoredAndServedUnderIt() throws Exception {
		upload("/jobs", "named", "report.pdf");
		assertTrue(new File(TestServer.store(TestServer.HOME), "jobs/named/report.pdf").isFile());
		assertArrayEquals(DATA, download("/jobs", "named"));
		// The public root /edv and the directory's /store come from TestServer's settings, and the
		// stored path follows them.
		assertEquals("/edv/store/jobs/named/report.pdf", new PathGetter("/jobs", "named", IP, PORT).sendMessage());
	}

	@Test
	public void multiFileWriterUploadsEachFile() throws Exception {
		MultiFileWriter writer = new MultiFileWriter();
		writer.addFileWriter(new FileWriter(new ByteArrayInputStream(DATA), "/multi", "one", new String[] { IP }, new int[] { PORT }));
		// Nothing listens on CLOSED_PORT, so this upload fails. The test expects an IOException,
		// yet also expects "two", queued after the failing writer, to arrive.
		writer.addFileWriter(new FileWriter(new ByteArrayInputStream(DATA), "/multi", "nowhere", new String[] { IP }, new int[] { TestServer.CLOSED_PORT }));
		writer.addFileWriter(new FileWriter(new ByteArrayInputStream(DATA), "/multi", "two", new String[] { IP }, new int[] { PORT }));
		try {
			writer.sendMessage();
			fail("an upload to no server went unreported");
		} catch (IOException expected) {
		}
		assertArrayEquals(DATA, download("/multi", "one"));
		assertArrayEquals(DATA, download("/multi", "two"));
	}

	@Test
	public void uploadChargesTheBudgetAndDeleteGivesItBack() throws Exception {
		long before = restSize();
		upload("/jobs", "deleted", null);
		// The budget drops by exactly DATA.length, 250000, and the delete restores it.
		assertEquals(before - DATA.length, restSize());
		new FileDeleter("/jobs", "deleted", IP, PORT).sendMessage();
		assertFalse(new File(TestServer.store(TestServer.HOME), "jobs/deleted").exists());
		assertEquals(before, restSize());
	}

	@Test
	public void copyIsServedAndCharged() throws Exception {
		upload("/jobs", "source", null);
		long before = restSize();
		assertTrue(new FileCopier("/jobs", "source", "/copies", "target", IP, PORT).sendMessage());
		// The copy is charged its full 250000 bytes as well.
		assertEquals(before - DATA.length, restSize());
		assertArrayEquals(DATA, download("/copies", "target"));
	}

	@Test
	public void pathIsThePublicRootWithTheStoredPath() throws Exception {
		upload("/jobs", "path", null);
		assertEquals("/edv/store/jobs/path", new PathGetter("/jobs", "path", IP, PORT).sendMessage());
	}

	@Test
	public void transferRatesFollowTransfers() throws Exception {
		upload("/jobs", "rate", null);
		download("/jobs", "rate");
		// Both rates must be positive once an upload and a download have run.
		assertTrue(new TransferRateGetter(TransferRateGetter.UPLOAD, 1, IP, PORT).sendMessage() > 0);
		assertTrue(new TransferRateGetter(TransferRateGetter.DOWNLOAD, 1, IP, PORT).sendMessage() > 0);
	}

	@Test
	public void sessionCountLeavesOutTheServersOwnThreads() throws Exception {
		// A connection answered just before may still hold its thread for a moment.
		assertTrue(TestServer.waitFor(5, () -> new CurrentSessionGetter(IP).sendMessage() == 0));
	}

	@Test
	public void serverIpIsTheConfiguredOne() throws Exception {
		assertEquals("127.0.0.1", new RequestIPGetter(IP, PORT).sendMessage());
	}

	@Test
	public void gcDeletesListedFileAndDropsItsLine() throws Exception {
		// An empty dir stores the file directly in the store root.
		upload("", "collected", null);
		final File stored = new File(TestServer.store(TestServer.HOME), "collected");
		final File list = TestServer.gcList(TestServer.HOME);
		assertTrue(stored.isFile());
		// Writes one line into the list file that the settings name as serverURL. The GC cron
		// fires every second, and the test waits up to 15 seconds for the file to go and the list
		// to empty.
		Files.write(list.toPath(), "42:collected\n".getBytes("UTF-8"));
		assertTrue(TestServer.waitFor(15, () -> !stored.exists() && list.length() == 0));
	}

	@Test
	public void missingFileIsReportedAsNotFound() throws Exception {
		try {
			// The job must throw FileNotFoundException itself, not just some IOException.
			new FileDeleter("/jobs", "missing", IP, PORT).sendMessage();
			fail("delete");
		} catch (FileNotFoundException expected) {
		}
		try {
			new FileCopier("/jobs", "missing", "/copies", "none", IP, PORT).sendMessage();
			fail("copy");
		} catch (FileNotFoundException expected) {
		}
		try {
			new PathGetter("/jobs", "missing", IP, PORT).sendMessage();
			fail("path");
		} catch (FileNotFoundException expected) {
		}
	}

	@Test
	public void serverExceptionReachesClientWithItsText() throws Exception {
		BufferedFileRandomTransferInputStream in = (BufferedFileRandomTransferInputStream) new FileRequester("/jobs", "missing", IP, PORT).getStream();
		try {
			in.seek(-1);
			fail("seek");
		} catch (IOException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().startsWith("invalid requested range - off : -1"));
		}
		try {
			download("/jobs", "missing");
			fail("download");
		} catch (IOException expected) {
			// The client must pass on the server's own text, not the generic message.
			assertNotEquals("Server IOException occured.", expected.getMessage());
		}
		// A uuid folder with no file in it has no public path.
		new File(TestServer.store(TestServer.HOME), "jobs/empty").mkdirs();
		try {
			new PathGetter("/jobs", "empty", IP, PORT).sendMessage();
			fail("path");
		} catch (IOException expected) {
			assertNotEquals("Server IOException occured.", expected.getMessage());
		}
	}
}
