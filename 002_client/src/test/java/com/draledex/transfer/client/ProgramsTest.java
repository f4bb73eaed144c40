/*
 * Runs Exiter and ServerStarter, which end their JVM, against servers in child JVMs. Each child
 * has its own port, 6002 or 6003, and its own fresh home. A finally block kills the child whether
 * the test passes or not.
 */
package com.draledex.transfer.client;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The programs that end their JVM, each run against a server in a child JVM.
 */
public class ProgramsTest {

	@Test
	public void exiterStopsTheServer() throws Exception {
		final int port = 6002;
		Process server = TestServer.startChild(TestServer.home("exit"), port, "com.draledex.transfer.server.main.ServerLauncher");
		try {
			// The server counts as up once a budget query returns more than zero; exceptions
			// before that count as not yet.
			assertTrue("server is up", TestServer.waitFor(20, () -> new RestSizeGetter(TestServer.IP, port).sendMessage() > 0));
			Exiter.main(new String[] { TestServer.IP, Integer.toString(port) });
			assertTrue("server has ended", server.waitFor(15, TimeUnit.SECONDS));
			try {
				// Once the server has ended, nothing listens on the port, so a further request
				// must fail with IOException.
				new Exiter("", "", "", "", TestServer.IP, port).sendMessage();
				fail("a server that has ended answered");
			} catch (IOException expected) {
			}
		} finally {
			server.destroyForcibly();
		}
	}

	@Test
	public void serverStarterLoadsStorageAndStopsWhenAsked() throws Exception {
		File home = TestServer.home("starter");
		Process server = TestServer.startChild(home, 6003, "com.draledex.transfer.server.main.ServerStarter", "stop");
		try {
			final File budget = new File(TestServer.store(home), "temp.dat");
			// temp.dat growing to MAX, 10 MB, shows the storage was loaded at start. The "stop"
			// argument must then end the child within 20 seconds.
			assertTrue("storage is loaded at start", TestServer.waitFor(20, () -> budget.length() == TestServer.MAX));
			assertTrue("server has ended", server.waitFor(20, TimeUnit.SECONDS));
		} finally {
			server.destroyForcibly();
		}
	}
}
