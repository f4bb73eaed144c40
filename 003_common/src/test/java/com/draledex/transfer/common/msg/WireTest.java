/*
 * Round-trips MainMessage and its packets through byte arrays. write serializes a message into a
 * ByteArrayOutputStream, and read parses a fresh MainMessage from those bytes. trickle wraps the
 * bytes so that each bulk read returns at most one byte. That checks readers keep reading until
 * they have what they need instead of trusting one read. The tests cover header fields, strings of
 * 256 bytes and more, messages that are cut short, and copy, part-request and full-stream packets.
 * They also cover an empty stream.
 */
package com.draledex.transfer.common.msg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;

/**
 * Messages written and read back as they cross the socket.
 */
public class WireTest {

	private static final byte[] DATA = "some stored bytes".getBytes();

	private static byte[] write(MsgInterface message) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		message.write(new OutputStream[] { out });
		return out.toByteArray();
	}

	private static MainMessage read(byte[] wire) throws IOException {
		MainMessage message = new MainMessage();
		message.read(new ByteArrayInputStream(wire));
		return message;
	}

	/** Hands out one byte a read, as a socket may. */
	private static InputStream trickle(byte[] wire) {
		return new FilterInputStream(new ByteArrayInputStream(wire)) {
			public int read(byte[] b, int off, int len) throws IOException {
				// Math.min keeps a request for zero bytes at zero while capping the others at one.
				return super.read(b, off, Math.min(len, 1));
			}
		};
	}

	@Test
	public void headerAndStringPacketComeBack() throws Exception {
		StringPacket packet = new StringPacket();
		packet.setData("12345");
		// The six-argument form carries an option ahead of dir; the five-argument forms elsewhere
		// carry none.
		MainMessage message = read(write(new MainMessage("REST_SIZE", "name=a.pdf;", "/dir", "uuid", "10.0.0.1", packet)));
		assertEquals("REST_SIZE", message.getCommand());
		assertEquals("name=a.pdf;", message.getOption());
		assertEquals("/dir", message.getDir());
		assertEquals("uuid", message.getUuid());
		assertEquals("10.0.0.1", message.getFromIp());
		assertEquals("12345", ((StringPacket) message.getData()).getData());
	}

	/** Strings of 256 bytes and more, handed over one byte a read. */
	@Test
	public void longStringsComeBackThroughPartialReads() throws Exception {
		// new char[300] is filled with '\0', which replace turns into 300 'x' characters, a length
		// too long for one byte.
		String text = new String(new char[300]).replace('\0', 'x');
		StringPacket packet = new StringPacket();
		packet.setData(text);
		MainMessage message = new MainMessage();
		message.read(trickle(write(new MainMessage("SERVER_EXCEPTION", "/" + text, "uuid", "", packet))));
		assertEquals("/" + text, message.getDir());
		assertEquals("uuid", message.getUuid());
		assertEquals(text, ((StringPacket) message.getData()).getData());
	}

	@Test
	public void cutMessageFailsAsIOException() throws Exception {
		byte[] wire = write(new MainMessage("FILE_DELETE_REQUEST", "/dir", "uuid", "", null));
		// A cut at 0 is an empty stream and the other is halfway through; both must throw
		// IOException instead of returning part of a message.
		int[] cuts = { 0, wire.length / 2 };
		for (int i = 0; i < cuts.length; i++) {
			try {
				read(Arrays.copyOf(wire, cuts[i]));
				fail("read a message cut at " + cuts[i]);
			} catch (IOException expected) {
			}
		}
	}

	@Test
	public void copyPacketComesBack() throws Exception {
		CopyPacket packet = (CopyPacket) read(write(new MainMessage("FILE_COPY", "/a", "u", "", new CopyPacket("/a", "u", "/b", "v")))).getData();
		assertEquals("/a", packet.getSourceDir());
		assertEquals("u", packet.getSourceUuid());
		assertEquals("/b", packet.getTargetDir());
		assertEquals("v", packet.getTargetUuid());
	}

	@Test
	public void requestPartPacketComesBackWithAndWithoutData() throws Exception {
		// A request carries offset 204800 and length 102400 with null data, and reads back with
		// data still null.
		RequestPartPacket request = (RequestPartPacket) read(write(new MainMessage("FILE_REQUEST_PART", "/a", "u", "", new RequestPartPacket(null, 204800, 102400)))).getData();
		assertEquals(204800, request.getOff());
		assertEquals(102400, request.getLen());
		assertNull(request.getData());

		RequestPartPacket reply = new RequestPartPacket();
		// A reply carries the bytes as well: here offset 123456 with the 17 bytes of DATA.
		reply.read(trickle(write(new RequestPartPacket(DATA, 123456, DATA.length))));
		assertEquals(123456, reply.getOff());
		assertArrayEquals(DATA, reply.getData());
	}

	@Test
	public void fullStreamPacketCarriesTheStream() throws Exception {
		FullStreamPacket packet = new FullStreamPacket();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		packet.setDataOutputStream(out);
		// The packet's body goes into the stream given to setDataOutputStream, and getLength
		// reports the declared length.
		packet.read(trickle(write(new FullStreamPacket(new ByteArrayInputStream(DATA), DATA.length))));
		assertEquals(DATA.length, packet.getLength());
		assertArrayEquals(DATA, out.toByteArray());

		// What follows the packet on the stream is left there.
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		wire.write(write(new FullStreamPacket(new ByteArrayInputStream(DATA), DATA.length)));
		// A marker byte after the packet must still be on the stream after read, so read stops at
		// the declared length.
		wire.write('n');
		InputStream in = new ByteArrayInputStream(wire.toByteArray());
		out.reset();
		packet = new FullStreamPacket();
		packet.setDataOutputStream(out);
		packet.read(in);
		assertArrayEquals(DATA, out.toByteArray());
		assertEquals('n', in.read());
	}

	@Test
	public void emptyFullStreamPacketReadsNothing() throws Exception {
		FullStreamPacket packet = new FullStreamPacket();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		packet.setDataOutputStream(out);
		// A declared length of 0 must leave the output stream empty.
		packet.read(new ByteArrayInputStream(write(new FullStreamPacket(new ByteArrayInputStream(new byte[0]), 0))));
		assertEquals(0, packet.getLength());
		assertEquals(0, out.size());
	}
}
