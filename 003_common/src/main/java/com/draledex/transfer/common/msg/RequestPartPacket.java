/*
 * Carries an offset, a length and optional bytes. off and len each go out as one byte holding
 * their digit count, followed by the digits, so off 1048576 becomes 07 "1048576". A flag byte
 * comes next: 1 means the data bytes follow, and 2 means nothing follows. read mirrors this layout
 * and collects len bytes when the flag is 1.
 */
package com.draledex.transfer.common.msg;

import com.draledex.transfer.common.exception.FileNotAvailableException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RequestPartPacket implements MsgInterface {

	private byte[] data;
	private int off;
	private int len;
	private static short HAVE_DATA=1;
	private static short NOT_HAVE_DATA=2;
	
	/**
	 * When data is sent, len must equal data.length, because read collects exactly len bytes after
	 * the flag.
	 */
	public RequestPartPacket(byte[] order_data, int order_off, int order_len){
		this.data=order_data;
		this.off=order_off;
		this.len=order_len;
	}
	
	public RequestPartPacket(){}
	
	@Override
	public void readHeader(InputStream is) throws IOException {
	}
	
	@Override
	public void read(InputStream is) throws IOException {
		byte length; 
		byte[] bytes; 

		length = (byte)is.read();
		bytes = new byte[length];
		new DataInputStream(is).readFully(bytes);
		off = Integer.parseInt(new String(bytes));			

		length = (byte)is.read();
		bytes = new byte[length];
		new DataInputStream(is).readFully(bytes);
		len = Integer.parseInt(new String(bytes));	

		// Any flag other than 1, including -1 at the end of the stream, leaves data as it was.
		short flag=(short)is.read();
		if(flag==HAVE_DATA){
			if(len<0){
				throw new IOException("Invalid data length: "+len);
			}
			bytes=null;
			ByteArrayOutputStream _baos=new ByteArrayOutputStream();
			int encryptedSize=len;
			int cnt=0;	
			int readedByteSize=0;
			int readBufferSize=50*1024;
			// The buffer is capped at 51200 bytes and each read asks only for what remains, so no
			// bytes from the next message are taken. A len of 0 yields an empty array.
			byte[] temp=new byte[Math.min(encryptedSize, readBufferSize)];
			while(readedByteSize<encryptedSize){
				int readableByteSize=Math.min(temp.length, encryptedSize-readedByteSize);
				cnt = is.read(temp, 0, readableByteSize);
				if(cnt==-1){
					throw new IOException("Unexpected end of stream.");
				}
				readedByteSize+=cnt;
				_baos.write(temp, 0, cnt);
			}
			data=_baos.toByteArray();			
		}
	}
	
	@Override
	public void write(OutputStream[] os) throws FileNotAvailableException, IOException {
		for(int i=0;i<os.length;i++){
			os[i].write((byte)Integer.toString(off).length());
			writeBytes(os[i], Integer.toString(off));
		
			os[i].write((byte)Integer.toString(len).length());
			writeBytes(os[i], Integer.toString(len));
			
			if(data!=null){
				os[i].write((byte) HAVE_DATA );		
				os[i].write(data);
			}else{
				os[i].write((byte) NOT_HAVE_DATA );		
				
			}
		}
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public int getLen() {
		return len;
	}

	public void setLen(int len) {
		this.len = len;
	}

	public int getOff() {
		return off;
	}

	public void setOff(int off) {
		this.off = off;
	}

	private void writeBytes(OutputStream os, String s) throws IOException {
		for(int i=0;i<s.length();i++){
			try {			
				os.write((byte)s.charAt(i));
			} catch (IOException ex) {
				throw ex;
			}		
		}
	}	
}
