/*
 * Single-string payload: write sends a 4-byte big-endian byte count followed by the
 * platform-charset bytes to each stream, so "abc" becomes 00 00 00 03 61 62 63, and read takes
 * them back.
 */
package com.draledex.transfer.common.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StringPacket implements MsgInterface {
	private String data="";
	
	public String getData() {
		return data;
	}
	public void setData(String order_data) {
		this.data = order_data;
	}

	@Override
	public void readHeader(InputStream is)
			throws IOException {
		
	}
	
	@Override
	public void read(InputStream is) throws IOException {
		int length = new DataInputStream(is).readInt();
		// A negative count reads nothing and keeps the current value, which starts as an empty
		// string.
		if(length>=0){
			byte[] bytes=new byte[length];
			new DataInputStream(is).readFully(bytes);
			data=new String(bytes);	
		}
	}
	
	@Override
	public void write(OutputStream[] os) throws IOException {
		for(int i=0;i<os.length;i++){
			writeBytes(os[i], data);
		}
	}
	
	private void writeBytes(OutputStream os, String s) throws IOException{
		byte[] byteData=s.getBytes();
		new DataOutputStream(os).writeInt(byteData.length);
		os.write(byteData);
	}		
}
