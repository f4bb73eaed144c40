/*
 * Payload for a copy request that names a source and a target, each as a directory and a uuid
 * string. write puts the four strings on each stream in the order sourceDir, sourceUuid,
 * targetDir, targetUuid, and read takes them back in that same order. The packet has no header, so
 * readHeader does nothing.
 */
package com.draledex.transfer.common.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyPacket implements MsgInterface{

	/**
	 * All four fields stay null until they are set. write calls length() on each one, so every
	 * field must hold a value before write is called.
	 */
	private String sourceDir=null;
	private String sourceUuid=null;
	private String targetDir=null;
	private String targetUuid=null;
	
	public CopyPacket(){
		
	}
	
	public CopyPacket(String order_sourceDir, String order_sourceUuid, String order_targetDir, String order_targetUuid){
		this.sourceDir=order_sourceDir;
		this.sourceUuid=order_sourceUuid;
		this.targetDir=order_targetDir;
		this.targetUuid=order_targetUuid;		
	}

	@Override
	public void readHeader(InputStream is)
			throws IOException {}
	
	@Override
	public void read(InputStream is) throws IOException {
		int length;
		byte[] bytes;
		// A new DataInputStream does no buffering, so wrapping is again for each field takes only
		// the bytes asked for. The bytes are decoded with the platform charset.
		length = new DataInputStream(is).readInt();
		bytes = new byte[length];
		new DataInputStream(is).readFully(bytes);
		sourceDir = new String(bytes);
		
		length = new DataInputStream(is).readInt();
		bytes = new byte[length];
		new DataInputStream(is).readFully(bytes);
		sourceUuid = new String(bytes);
		
		length = new DataInputStream(is).readInt();
		bytes = new byte[length];
		new DataInputStream(is).readFully(bytes);
		targetDir = new String(bytes);
		
		length = new DataInputStream(is).readInt();
		bytes = new byte[length];
		new DataInputStream(is).readFully(bytes);
		targetUuid = new String(bytes);
	}
	
	@Override
	public void write(OutputStream[] os) throws IOException {
		for(int i=0;i<os.length;i++){
			// The prefix is the character count, and each character is sent as its low 8 bits. For
			// example, "ab" goes out as 00 00 00 02 61 62, and read treats the prefix as a byte
			// count.
			new DataOutputStream(os[i]).writeInt(sourceDir.length());
			writeBytes(os[i], sourceDir);
			
			new DataOutputStream(os[i]).writeInt(sourceUuid.length());
			writeBytes(os[i], sourceUuid);	
			
			new DataOutputStream(os[i]).writeInt(targetDir.length());
			writeBytes(os[i], targetDir);	
			
			new DataOutputStream(os[i]).writeInt(targetUuid.length());
			writeBytes(os[i], targetUuid);					
		}
	}
	/**
	 * Writes one byte per character and keeps only the low 8 bits of each char. The catch passes
	 * the exception on unchanged.
	 */
	private void writeBytes(OutputStream os, String s) throws IOException {
		for(int i=0;i<s.length();i++){
			try {			
				os.write((byte)s.charAt(i));
			} catch (IOException ex) {
				throw ex;
			}		
		}
	}	
	
	public String getSourceDir() {
		return sourceDir;
	}

	public void setSourceDir(String order_sourceDir) {
		this.sourceDir = order_sourceDir;
	}

	public String getSourceUuid() {
		return sourceUuid;
	}

	public void setSourceUuid(String order_sourceUuid) {
		this.sourceUuid = order_sourceUuid;
	}

	public String getTargetDir() {
		return targetDir;
	}

	public void setTargetDir(String order_targetDir) {
		this.targetDir = order_targetDir;
	}

	public String getTargetUuid() {
		return targetUuid;
	}

	public void setTargetUuid(String order_targetUuid) {
		this.targetUuid = order_targetUuid;
	}
	
}
