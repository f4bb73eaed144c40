package com.draledex.transfer.client;

import com.draledex.transfer.server.main.ServerLauncher;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Settings homes under target/ and the servers that run on them: one in this JVM on port 6001,
 * and others in child JVMs.
 */
class TestServer {

	static final String IP = "127.0.0.1";
	static final int PORT = 6001;
	/** A port that no server listens on. */
	static final int CLOSED_PORT = 1;
	/** Budget of the one storage root. */
	static final long MAX = 10 * 1024 * 1024;
	static final File HOME = home("server");
	private static boolean started = false;

	/** Starts the server in this JVM as ServerLauncher does, once, with a GC ticking every second. */
	static synchronized void start() throws IOException {
		if (!started) {
			writeHome(HOME, PORT);
			System.setProperty("EZPDF_CMS_HOME", HOME.getPath());
			ServerLauncher.start();
			started = true;
		}
	}

	static File home(String name) {
		return new File("target/" + name + "-home").getAbsoluteFile();
	}

	static File store(File home) {
		return new File(home, "store");
	}

	static File gcList(File home) {
		return new File(home, "gc-list.txt");
	}

	/**
	 * A fresh home: an empty storage root, an empty GC list, and conf/ with the shipped Log.xml
	 * and engine.properties.
	 */
	static void writeHome(File home, int port) throws IOException {
		deleteTree(home);
		store(home).mkdirs();
		new File(home, "conf").mkdirs();
		gcList(home).createNewFile();
		copy("Log.xml", home);
		copy("engine.properties", home);
		String xml = "<config><file-transfer><storage id=\"test\"><space>"
			+ "<public><root>/edv</root></public>"
			+ "<directory name=\"store\" sharable=\"false\" priority=\"1\"><root>" + store(home).getPath() + "</root>"
			+ "<public>/store</public><size><max>" + MAX + "</max><min>0</min></size></directory>"
			+ "</space></storage><method><socket><port>" + port + "</port></socket></method></file-transfer>"
			+ "<GC><cron>* * * * * ?</cron><pool><size>2</size><idleMax>2</idleMax><idleMin>1</idleMin><wait>1000</wait></pool>"
			+ "<queueSize>10</queueSize><serverType>weblogic</serverType><serverURL>" + gcList(home).getPath() + "</serverURL></GC>"
			+ "</config>";
		Files.write(new File(home, "conf/file_transfer.xml").toPath(), xml.getBytes("UTF-8"));
	}

	private static void copy(String name, File home) throws IOException {
		Files.copy(new File("../001_transfer/conf/" + name).toPath(), new File(home, "conf/" + name).toPath());
	}

	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteTree(children[i]);
		}
		file.delete();
	}

	/** Starts mainClass in a child JVM on a fresh home that listens on port. */
	static Process startChild(File home, int port, String mainClass, String... args) throws IOException {
		writeHome(home, port);
		String[] command = new String[5 + args.length];
		command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		command[1] = "-DEZPDF_CMS_HOME=" + home.getPath();
		command[2] = "-cp";
		command[3] = System.getProperty("java.class.path");
		command[4] = mainClass;
		System.arraycopy(args, 0, command, 5, args.length);
		return new ProcessBuilder(command).redirectErrorStream(true)
			.redirectOutput(new File(home, "server.log")).start();
	}

	/** Polls condition until it holds or seconds pass; returns whether it held. */
	static boolean waitFor(int seconds, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(seconds);
		while (System.currentTimeMillis() < end) {
			try {
				if (condition.call()) {
					return true;
				}
			} catch (Exception notYet) {
			}
			Thread.sleep(200);
		}
		return false;
	}
}
