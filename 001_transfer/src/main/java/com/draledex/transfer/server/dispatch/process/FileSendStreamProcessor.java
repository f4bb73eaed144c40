/*
 * Receives an uploaded file over the connection and stores it in a storage directory chosen by the
 * file's size. The packet header gives the length, StreamStorage picks a directory for that many
 * bytes, and the directory records a write start. A before-write hook deducts the length from the
 * directory and records the packet in tempHash while the body streams into a file. On success the
 * record is dropped and a FILE_TRANSFER_END reply is sent; on failure the finally block ends the
 * write and adds the deducted bytes back.
 */
package com.draledex.transfer.server.dispatch.process;

import com.draledex.transfer.common.exception.FileNotAvailableException;
import com.draledex.transfer.common.exception.ServerSideException;
import com.draledex.transfer.common.msg.BeforeWriteListener;
import com.draledex.transfer.common.msg.FullStreamPacket;
import com.draledex.transfer.common.msg.MainMessage;
import com.draledex.transfer.log.Logger;
import com.draledex.transfer.log.TransferLog;
import com.draledex.transfer.server.core.MsgContext;
import com.draledex.transfer.server.dispatch.DispatcherListener;
import com.draledex.transfer.server.file.Directory;
import com.draledex.transfer.server.file.MyFileOutputStream;
import com.draledex.transfer.server.file.StreamStorage;
import com.draledex.transfer.util.IOUtil;

import hcm.lib.exception.LDException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

public class FileSendStreamProcessor implements DispatcherListener{

	/**
	 * Packets whose length has been deducted from the directory but not yet settled, each mapped
	 * to its length as a string; compensateRecievePacket uses it to decide whether anything must
	 * be restored.
	 */
	private Hashtable tempHash = new Hashtable();
	/**
	 * Directory chosen for the upload in progress; assigned in receivedMessageByDispatcher and
	 * read by the private helpers, which therefore need it set first.
	 */
	private Directory directory;

	public String[] getCommandName() {
		return new String[] { MainMessage.FILE_SEND_STREAM };
	}

	public void receivedMessageByDispatcher(MsgContext msg) throws ServerSideException {
		long startTime = System.currentTimeMillis();
		boolean locked = false;
		boolean error = false;

		Logger.info("FileSendStreamProcessor is called.");

		MainMessage _mm = msg.getMainMessage();
		String uuid = _mm.getUuid();
		String path = _mm.getDir();
		String option = _mm.getOption();
		InputStream is = (InputStream) msg.getNote(2);
		OutputStream os = (OutputStream) msg.getNote(3);
		FullStreamPacket fsp = new FullStreamPacket();	

		try {
			Logger.info("Start receiving stream data from " + _mm.getFromIp());

			boolean update = false; 

			// The header is read before anything else because the length it carries chooses the
			// directory before any body bytes are consumed.
			fsp.readHeader(is);

			long size = fsp.getLength();
			Logger.info(Logger.DefaultlogName, "file size : " + size);
			
			//Expect directory by file size;
			try {
				directory = StreamStorage.getInstatnce().getDirectory4Writer(size);
			} catch (LDException e) {
				directory = null;
			}

			if(directory == null) {
				Logger.fatal(Logger.DefaultlogName, "There is not available directory");
				throw new ServerSideException("There is not available directory");
			}

			Logger.info(Logger.DefaultlogName, "directory : " +directory.getName());

			try {
				// locked becomes true only after onWriteStart succeeds, so the finally block calls
				// onWriteFinish only when a start was recorded.
				directory.onWriteStart(path, uuid);
				locked = true;
			} catch (LDException e1) {
				throw new ServerSideException(e1.getMessage(),e1);
			}
			Logger.info(Logger.DefaultlogName, "directory.onWriteStart(lock)");

			// The hook runs before the packet writes its data, so the length is deducted and
			// recorded before bytes reach the file, and a later failure can be compensated.
			fsp.setBeforeWriteListener(new BeforeWriteListener() {
				public void beforeWrite(FullStreamPacket fsp) throws IOException{
					onRecievePacket(fsp);
				}
			});

			MyFileOutputStream output = null;
			try{
				// The output is closed in the finally even when reading fails; any exception from
				// opening or reading becomes a ServerSideException with its cause attached.
				output = getFileOutputStream(path, uuid, option);
				fsp.setDataOutputStream(output);
				fsp.read(is);
			} catch (LDException e) {
				throw new ServerSideException(e.getMessage(),e);
			} catch (Exception e) {
				throw new ServerSideException(e.getMessage(),e);
			} finally {
				IOUtil.close(output);
			}

			Logger.info(Logger.DefaultlogName, "saving file is done.");
			// Dropping the record marks the bytes as kept, so the finally block finds nothing to
			// restore.
			removeHash(fsp);

			long endTime = System.currentTimeMillis();
			long packatsize = fsp.getLength();
			TransferLog.uploadLog(startTime,endTime,packatsize);
			Logger.info(Logger.DefaultlogName, "file receving(from " + _mm.getFromIp() + ")(" + _mm.getUuid() + ") is successed.");

			// A failed reply is only logged, so error stays false and the file and the deducted
			// byte count are kept.
			sendMessage(getSuccessMessage(uuid),os);
			Logger.info("End receiving stream data from " + _mm.getFromIp());
		}catch (IOException e) {
			error = true;
			Logger.fatal(Logger.DefaultlogName, "file receving(from " + _mm.getFromIp() + ")(" + _mm.getUuid() + ") is failed.", e);
			throw new ServerSideException(e.getMessage(),e);
		}catch (ServerSideException e) {
			error = true;
			Logger.fatal(Logger.DefaultlogName, "file receving(from " + _mm.getFromIp() + ")(" + _mm.getUuid() + ") is failed.", e);
			throw e;
		}catch (Exception e) {
			error = true;
			Logger.fatal(Logger.DefaultlogName, "file receving(from " + _mm.getFromIp() + ")(" + _mm.getUuid() + ") is failed.", e);
			throw new ServerSideException(e.getMessage(),e);
		}finally {
			try {
				if(locked)	directory.onWriteFinish(path, uuid);
			} catch (LDException e) {
				Logger.fatal(Logger.DefaultlogName, "file receving(from " + _mm.getFromIp() + ")(" + _mm.getUuid() + ") is failed.", e);
				throw new ServerSideException(e.getMessage(),e);
			}
			try {
				// Every catch branch sets error; the bytes are added back only if the hook had
				// already recorded this packet.
				if(error)	compensateRecievePacket(fsp);
			} catch (LDException e) {
				Logger.fatal(Logger.DefaultlogName, "file receving(from " + _mm.getFromIp() + ")(" + _mm.getUuid() + ") is failed.", e);
				throw new ServerSideException(e.getMessage(),e);
			}
		}
	}

	/**
	 * Uses the named variant when the option string has a "name" entry; otherwise the directory
	 * names the file from path and uuid.
	 */
	private MyFileOutputStream getFileOutputStream(String path, String uuid, String option) throws LDException {
		MyFileOutputStream output = null;
		
		String name = getOptionValue(option, "name");
		if(name != null) {
			output = directory.getFileOutputStream(path, uuid, name);
		}
		else {
			output = directory.getFileOutputStream(path, uuid);
		}

		return output;
	}

	/**
	 * Splits on semicolons, then splits each entry on "=", and returns the first value whose key
	 * matches name ignoring case, or null. Example: "Name=a.txt;x=1" with name "name" returns
	 * "a.txt", while an entry "name=" splits into one part and is skipped.
	 */
	private String getOptionValue(String optionString, String name) {
		if(optionString == null) return null;

		String[] options = optionString.split(";");
		for(int i=0; i < options.length; i++) {

			if(options[i] == null) continue;
			
			String[] optionparts = options[i].split("=");
			if(optionparts.length > 1) {
				String optionName = optionparts[0];
				String optionValue = optionparts[1];
				
				if(optionName.equalsIgnoreCase(name)) {
					return optionValue;
				}
			}
		}
	
		return null;
	}
	
	private void onRecievePacket(FullStreamPacket fsp) throws IOException {
		try {
			// A failed deduction is rethrown as IOException because the listener method may throw
			// only that checked type.
			directory.onRemoveByte(fsp.getLength());
		} catch (LDException e) {
			throw new IOException(e.getMessage());
		}
		tempHash.put(fsp,Integer.toString(fsp.getLength()));
	}

	private void compensateRecievePacket(FullStreamPacket fsp) throws LDException {
		if(tempHash.containsKey(fsp)) {
			directory.onAddByte(fsp.getLength());
			removeHash(fsp);
		}
	}

	private void removeHash(FullStreamPacket fsp) {
		if(tempHash.containsKey(fsp)) {
			tempHash.remove(fsp);
		}
	}

	private MainMessage getSuccessMessage(String uuid) {
		MainMessage _mm = new MainMessage(MainMessage.FILE_TRANSFER_END,"",uuid,"",null);
		return _mm;
	}

	private void sendMessage(MainMessage message, OutputStream output) {
		try {
			message.write(new OutputStream[]{output});
		} catch (FileNotAvailableException e) {
			Logger.error(Logger.DefaultlogName, "fail to send message", e);
		} catch (IOException e) {
			Logger.error(Logger.DefaultlogName, "fail to send message", e);
		}	
	}

}
