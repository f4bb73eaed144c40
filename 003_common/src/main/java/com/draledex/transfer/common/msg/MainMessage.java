/*
 * Envelope for each exchange: a command plus option, sender IP, uuid and directory strings,
 * followed by an optional payload. write sends the five strings to every stream, each as a 4-byte
 * big-endian byte count followed by the bytes in the platform charset, and then lets the payload
 * append itself. read reverses this and picks the payload class from the command, so the command
 * constants form the contract between the two ends. readHeader does nothing here.
 */
package com.draledex.transfer.common.msg;

import com.draledex.transfer.common.exception.FileNotAvailableException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MainMessage implements MsgInterface {
	
	public static final String FILE_SEND = "FILE_SEND";
	public static final String FILE_SEND_STREAM = "FILE_SEND_STREAM";
	public static final String FILE_COPY = "FILE_COPY";
	public static final String FILE_COPY_COMPLETE = "FILE_COPY_COMPLETE";
	public static final String FILE_COPY_FAIL = "FILE_COPY_FAIL";
	public static final String FILE_REQUEST = "FILE_REQUEST";
	public static final String FILE_REQUEST_PART = "FILE_REQUEST_PART";
	public static final String FILE_TRANSFER_ERROR = "FILE_TRANSFER_ERROR";
	public static final String FILE_TRANSFER_END = "FILE_TRANSFER_END";
	public static final String FILE_NOT_FOUND = "FILE_NOT_FOUND";	
	public static final String FILE_WAIT = "FILE_WAIT";
	public static final String FILE_DELETE_REQUEST = "FILE_DELETE_REQUEST";
	public static final String FILE_DELETE_COMPLETE = "FILE_DELETE_COMPLETE";	
	public static final String FILE_DELETE_FAIL= "FILE_DELETE_FAIL";	

	/**
	 * For each name from here through REQUEST_IP, and for SERVER_EXCEPTION as well, read decodes
	 * the payload as a StringPacket.
	 */
	public static final String FILE_PATH= "FILE_PATH";	
	public static final String SERVER_EXCEPTION="SERVER_EXCEPTION";
	public static final String REST_SIZE="REST_SIZE";
	public static final String TRANSFER_RATE_UPLOAD="TRANSFER_RATE_UPLOAD";
	public static final String TRANSFER_RATE_DOWNLOAD="TRANSFER_RATE_DOWNLOAD";
	public static final String SESSION_COUNT="SESSION_COUNT";	
	public static final String REQUEST_IP="REQUEST_IP";	
	public static final String EXIT="EXIT";	
	public static final String EXIT_COMPLETE="EXIT_COMPLETE";
	public static final String EXIT_FAIL="EXIT_FAIL";
	
	/**
	 * These fields start as empty strings so that a message built with the no-arg constructor can
	 * be written. write calls getBytes on each field.
	 */
	private String command="";
	private String uuid="";
	private String dir="";
	private String option="";
	private String fromIp="";
	private MsgInterface data=null;

	/**
	 * Passes an empty option. The arguments come in the order dir then uuid, while the wire order
	 * is fromIp, uuid, dir.
	 */
	public MainMessage(String order_command, String order_dir, String order_uuid, String order_fromIp, MsgInterface order_data){
		this(order_command, "", order_dir, order_uuid, order_fromIp, order_data);
	}
	
	public MainMessage(String order_command, String order_option, String order_dir, String order_uuid, String order_fromIp, MsgInterface order_data){
		this.command=order_command;
		// A null option becomes "" because write encodes it with getBytes. uuid, dir and fromIp
		// have no such guard, so they must be non-null before write.
		this.option=(order_option==null) ? "" : order_option;
		this.uuid=order_uuid;
		this.dir=order_dir;
		this.fromIp=order_fromIp;
		this.data=order_data;
	}
	
	public MainMessage(){
		
	}
	
	public String getCommand() {
		return command;
	}
	public void setCommand(String order_command) {
		this.command = order_command;
	}
	
	public String getFromIp(){
		return fromIp;
	}
	public void setFromIp(String order_fromIp){
		fromIp=order_fromIp;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String order_uuid) {
		this.uuid = order_uuid;
	}

	public String getOption() {
		return option;
	}
	public void setOption(String order_option) {
		this.option = order_option;
	}

	public String getDir() {
		return dir;
	}
	public void setDir(String order_dir) {
		this.dir = order_dir;
	}

	public MsgInterface getData() {
		return data;
	}
	public void setData(MsgInterface order_data) {
		this.data = order_data;
	}

	@Override
	public void write(OutputStream[] os) throws FileNotAvailableException, IOException {
		// Every stream first gets the whole header in the fixed order command, option, fromIp,
		// uuid, dir, and read must take the fields in that same order. For example, the command
		// EXIT goes out as 00 00 00 04 followed by its four ASCII bytes.
		for(int i=0;i<os.length;i++){
			try {
				writeBytesWithLength(os[i], command);
				writeBytesWithLength(os[i], option);				
				writeBytesWithLength(os[i], fromIp);
				writeBytesWithLength(os[i], uuid);
				writeBytesWithLength(os[i], dir);
			} catch (IOException e) {
				throw e;
			}
			
		}
		// The payload is written only after every stream has its header, and it loops over the
		// streams itself.
		if(data!=null){
			data.write(os);
		}
	}

	@Override
	public void readHeader(InputStream is) throws IOException {
	}
	@Override
	public void read(InputStream is) throws IOException {
		try{
			// Each field is a 4-byte big-endian length followed by that many bytes, decoded with
			// the platform charset. readFully waits for all of them or throws EOFException.
			int length = new DataInputStream(is).readInt();
			byte[] bytes=new byte[length];
			new DataInputStream(is).readFully(bytes);
			command=new String(bytes);

			length = new DataInputStream(is).readInt();
			bytes=new byte[length];
			new DataInputStream(is).readFully(bytes);
			option=new String(bytes);			

			length = new DataInputStream(is).readInt();
			bytes=new byte[length];
			new DataInputStream(is).readFully(bytes);
			fromIp=new String(bytes);
			
			length = new DataInputStream(is).readInt();
			bytes=new byte[length];
			new DataInputStream(is).readFully(bytes);
			uuid=new String(bytes);

			length = new DataInputStream(is).readInt();
			bytes=new byte[length];
			new DataInputStream(is).readFully(bytes);
			dir=new String(bytes);
			
			// The payload class follows the command. For any other command, data keeps its current
			// value and any payload bytes sent with it stay unread on the stream.
			if(command.equals(MainMessage.FILE_REQUEST_PART)){
				data=new RequestPartPacket();
				data.read(is);
			}else if(command.equals(MainMessage.SERVER_EXCEPTION) || command.equals(MainMessage.FILE_PATH) || command.equals(MainMessage.REST_SIZE) || command.equals(MainMessage.SESSION_COUNT) || command.equals(MainMessage.REQUEST_IP) || command.equals(MainMessage.TRANSFER_RATE_DOWNLOAD) || command.equals(MainMessage.TRANSFER_RATE_UPLOAD)){
				data=new StringPacket();
				data.read(is);
			}else if(command.equals(MainMessage.FILE_COPY)){
				data=new CopyPacket();
				data.read(is);				
			}
		}catch(IOException e){
			throw e;
		}
	}	
	/**
	 * The prefix is the byte count of the encoded string, not its character count, so it matches
	 * what read consumes even when characters take more than one byte.
	 */
	private void writeBytesWithLength(OutputStream os, String s) throws IOException{
		byte[] bytedata=s.getBytes();
		new DataOutputStream(os).writeInt(bytedata.length);
		os.write(bytedata);
	}
	private void writeBytes(OutputStream os, String s) throws IOException{
		byte[] bytedata=s.getBytes();
		os.write(bytedata);
	}
}
