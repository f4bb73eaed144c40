/*
 * Serves one byte range of a stored file in reply to FILE_REQUEST_PART. The offset and length come
 * from the RequestPartPacket in the request. The length is cut to what remains of the file, the
 * range is read through the owning Directory, and it is sent back in a new RequestPartPacket under
 * the same command. An offset at or past the end of the file gets a reply with length -1 and no
 * data.
 */
package com.draledex.transfer.server.dispatch.process;

import com.draledex.transfer.common.exception.FileNotAvailableException;
import com.draledex.transfer.common.exception.ServerSideException;
import com.draledex.transfer.common.msg.MainMessage;
import com.draledex.transfer.common.msg.RequestPartPacket;
import com.draledex.transfer.log.Logger;
import com.draledex.transfer.server.core.MsgContext;
import com.draledex.transfer.server.dispatch.DispatcherListener;
import com.draledex.transfer.server.file.Directory;
import com.draledex.transfer.server.file.MyFileInputStream;
import com.draledex.transfer.server.file.StreamStorage;
import com.draledex.transfer.util.IOUtil;

import hcm.lib.exception.LDException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RequestPartProcessor implements DispatcherListener {

	public String[] getCommandName() {
		return new String[] { MainMessage.FILE_REQUEST_PART };
	}

	public void receivedMessageByDispatcher(MsgContext msg) throws ServerSideException {
		MainMessage _mm = msg.getMainMessage();
		String path = _mm.getDir();
		String uuid = _mm.getUuid();
		
		InputStream is = (InputStream) msg.getNote(2);
		OutputStream os = (OutputStream) msg.getNote(3);
		Logger.info("RequestPartProcessor is called.");
		Directory directory = StreamStorage.getInstatnce().getDirectory4Reader(path, uuid);
		RequestPartPacket rpp = (RequestPartPacket) _mm.getData();

		try {
			int off = rpp.getOff();
			int length = rpp.getLen();
			// Negative values are rejected before anything is allocated, because the length sets
			// the size of the buffer below.
			if(off < 0 || length < 0) {
				throw new ServerSideException("invalid requested range - off : " + off + ", length : " + length);
			}
			// The size comes from opening and closing a stream on the file. Example: size 1000,
			// off 900 and len 500 give remaining 100, so a 100-byte buffer is read; off 1000 gives
			// remaining 0 and the -1 reply.
			long remaining = getFileSize(directory, path, uuid) - off;
			if(remaining <= 0) {
				Logger.info("now return -1 to "+ _mm.getFromIp());
				sendSuccessMessage(os, null, off, -1,uuid);
				return;
			}
			if(length > remaining) {
				length = (int) remaining;
			}
			byte[] data = new byte[length];
			Logger.info("1. requested length - " + length+", requested off - " + off);
			// The count returned by getData replaces length, so the reply states what the
			// directory reported, and a returned -1 is sent as end of data.
			length = directory.getData(path, uuid, data, off, length);
			Logger.info("2. requested length - " + length+", requested off - " + off);
			if(length != -1) {
				Logger.info("now return success message to "+ _mm.getFromIp());
				sendSuccessMessage(os, data, off, length,uuid);
			}
			else {
				Logger.info("now return -1 to "+ _mm.getFromIp());
				sendSuccessMessage(os, null, off, -1,uuid);
			}

			return;
		} catch (LDException e) {
			Logger.error(Logger.DefaultlogName, "fail to send requested part" + _mm.getFromIp(), e);
			throw new ServerSideException(e.getMessage());
		} catch (Exception ex) {
			Logger.error(Logger.DefaultlogName, "fail to send requested part" + _mm.getFromIp(), ex);
			throw new ServerSideException(ex.getMessage());
		}
	}

	private long getFileSize(Directory directory, String path, String uuid) throws LDException {
		MyFileInputStream inputStream = null;
		try {
			inputStream = directory.getFileInputStream(path, uuid);
			return inputStream.getSize();
		} finally {
			IOUtil.close(inputStream);
		}
	}

	/**
	 * The offset is echoed back with the count and the data; send failures are only logged.
	 */
	private void sendSuccessMessage(OutputStream os, byte[] data, int off, int length,String uuid) {
		try{
			RequestPartPacket _rpp = new RequestPartPacket();
			MainMessage _mm = new MainMessage(MainMessage.FILE_REQUEST_PART,"",uuid,"",_rpp);
			//파일 길이 이외 정보도 버퍼에 넣어줌
			_rpp.setLen(length);
			_rpp.setOff(off);
			_rpp.setData(data);
			_mm.write(new OutputStream[]{os});
		} catch (FileNotAvailableException e) {
			Logger.error(Logger.DefaultlogName, "fail to send message", e);
		} catch (IOException e) {
			Logger.error(Logger.DefaultlogName, "fail to send message", e);
		}	
		
	}

}
