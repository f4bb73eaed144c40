/*
 * Accepts TCP connections on one port and answers one request on each. init opens the server
 * socket and the pool, then queues the accept loop as the pool's first task. Each accepted socket
 * goes to a task of its own, which reads a MainMessage. It wraps that message, the socket and the
 * socket's streams in a MsgContext and hands it to the MessageDispatcher. stop clears the running
 * flag, closes the socket and shuts the pool down.
 */
package com.draledex.transfer.server.common;

import com.draledex.transfer.common.msg.MainMessage;
import com.draledex.transfer.log.Logger;
import com.draledex.transfer.server.core.MsgContext;
import com.draledex.transfer.server.dispatch.MessageDispatcher;
import com.draledex.transfer.util.Property;
import com.draledex.transfer.util.threads.ThreadPool;
import com.draledex.transfer.util.threads.ThreadPoolRunnable;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens on the port. A SocketAcceptor holds one pool thread and hands each connection to
 * another, which reads one MainMessage, dispatches it and closes the connection.
 */
public class ChannelSocket {

	private int port;
	private ServerSocket serverSocket = null;
	private ThreadPool threadPool = null;
	/**
	 * volatile because stop writes it on the caller's thread while the accept loop reads it on a
	 * pool thread.
	 */
	private volatile boolean running = false;

	public ChannelSocket(int port) {
		this.port = port;
	}

	public void init() throws IOException {
		serverSocket = new ServerSocket(port);
		threadPool = new ThreadPool(Property.getMaxThreads());
		// Set before the acceptor is queued, so its first loop check already sees true.
		running = true;
		threadPool.runIt(new SocketAcceptor(this));
		Logger.info(Logger.StartupLog, "ChannelSocket is listening on port " + port);
	}

	public void stop() throws IOException {
		// Cleared before the close, because closing makes the blocked accept throw; the catch then
		// sees false, logs nothing, and the loop ends.
		running = false;
		serverSocket.close();
		threadPool.shutdown();
	}

	public ThreadPool getThreadPool() {
		return threadPool;
	}

	void acceptConnections() {
		while (running) {
			try {
				final Socket socket = serverSocket.accept();
				// The acceptor holds one of the maxThreads threads, so at most maxThreads - 1
				// connections are served at once; the rest wait in the pool's unbounded queue.
				threadPool.runIt(new ThreadPoolRunnable() {
					public Object[] getInitData() {
						return null;
					}

					public void runIt(Object[] thData) {
						processConnection(socket);
					}
				});
			} catch (IOException ex) {
				if (running) {
					Logger.error(Logger.TransterLog, "fail to accept a connection", ex);
				}
			}
		}
	}

	/**
	 * The output stream is the socket's own: the processors do not flush it.
	 */
	private void processConnection(Socket socket) {
		try {
			InputStream is = new BufferedInputStream(socket.getInputStream());
			MainMessage message = new MainMessage();
			message.read(is);

			MsgContext msgContext = new MsgContext();
			// Note 2 is the buffered stream the header was read through, so any bytes it buffered
			// past the header are reachable only through it.
			msgContext.setNote(1, socket);
			msgContext.setNote(2, is);
			msgContext.setNote(3, socket.getOutputStream());
			msgContext.setMainMessage(message);
			MessageDispatcher.getDispatcher().receivedMessage(msgContext);
		} catch (Exception ex) {
			Logger.error(Logger.TransterLog, "fail to process a connection from " + socket.getInetAddress(), ex);
		} finally {
			try {
				// Runs whether dispatch returned or threw, so each connection carries one message.
				socket.close();
			} catch (IOException ignore) {
			}
		}
	}
}
