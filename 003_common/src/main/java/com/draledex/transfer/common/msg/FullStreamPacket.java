/*
 * Sends a body of known length from an InputStream to one or more OutputStreams, and on the
 * receiving side copies it into a stream the caller supplies. The header is one byte holding the
 * number of digits in length, followed by length as ASCII digits, so 123456 becomes 06 then
 * "123456". On receipt, the header is parsed, the optional BeforeWriteListener runs, and then
 * exactly length bytes go to the stream given to setDataOutputStream.
 */
package com.draledex.transfer.common.msg;

import com.draledex.transfer.common.exception.FileNotAvailableException;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FullStreamPacket implements MsgInterface {

	
	private InputStream dataStream=null;
	private int length=-1;
	/**
	 * Chunk size of 51200 bytes, used when sending and when receiving.
	 */
	private int writeByteSize=50*1024;
	private OutputStream targetOutputStream=null;
	private BeforeWriteListener listener=null;
	
	/**
	 * length must equal the number of bytes dataStream yields. write sends until the end of the
	 * stream, while the receiver copies exactly length bytes.
	 */
	public FullStreamPacket(InputStream order_dataStream, int order_length){
		dataStream=order_dataStream;
		length=order_length;
	}
	 
	public void setBeforeWriteListener(BeforeWriteListener order_listener){
		listener=order_listener;
	}
	public int getLength(){
		return length;
	}
	public FullStreamPacket(){}
	
	public void setDataOutputStream(OutputStream order_targetOutputStream){
		targetOutputStream=order_targetOutputStream;
	}
	public void writeHeader(OutputStream[] os) throws FileNotAvailableException, IOException {
		for(int i=0;i<os.length;i++){
			os[i].write((byte)Integer.toString(length).length());
			writeBytes(os[i], Integer.toString(length));
		}
	}


	@Override
	public void write(OutputStream[] os) throws FileNotAvailableException, IOException {
		try{
			writeHeader(os);
					
			int cnt=0;
			// Each chunk goes to every stream before the next chunk is read. The finally closes
			// dataStream even when a write fails.
			while(true){
			
				byte[] b = new byte[writeByteSize];
				cnt = dataStream.read(b);
				if(cnt==-1){
					break;
				}
				for(int i=0;i<os.length;i++){
					os[i].write(b, 0, cnt);
				}
			}
		}finally{
			dataStream.close();
		}
	}

	/**
	 * Set by readHeader so that read does not parse the header a second time. A caller can
	 * therefore read the header, check getLength and pick the output stream before calling read.
	 */
	private boolean headerIsReaded=false;
	@Override
	public void readHeader(InputStream is) throws IOException {
		byte lengthoflength = (byte) is.read();
		byte[] bytes = new byte[lengthoflength];
		new DataInputStream(is).readFully(bytes);			
		length = Integer.parseInt(new String(bytes));	
		headerIsReaded=true;
	}
	
	@Override
	public void read(InputStream is) throws IOException {
		if(!headerIsReaded){
			readHeader(is);
		}
		// If no target stream is set, the body bytes are left unread and read throws.
		if(targetOutputStream!=null){
			if(listener!=null){
				listener.beforeWrite(this);
			}
			int cnt=0;	
			int readedByteSize=0;
			// Trace for length 120000: the reads ask for up to 51200, then 51200, then the cap
			// drops to the 17600 that remain, so the loop never reads past the body. When length
			// is 0, the loop is skipped and only flush runs.
			int readableByteSize=Math.min(writeByteSize, length);

			while(readedByteSize<length){				
				byte[] temp=new byte[readableByteSize];
				cnt = is.read(temp, 0, temp.length);				
				if(cnt==-1){
					throw new IOException("Unexpected end of stream.");
				}
				readedByteSize+=cnt;
				int remainedByteSize=length-readedByteSize;
				if(remainedByteSize<readableByteSize){
					readableByteSize=remainedByteSize;
				}
				
				targetOutputStream.write(temp, 0, cnt);
			}		
			targetOutputStream.flush();

		}else{
			throw new IOException("FullStreamTarget's dataOutputStream is not setted.");
		}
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
	
	private class MyThread extends Thread{
		public MyThread(){
			
		}
		
		@Override
		public void run(){
			
		}
	}
}
