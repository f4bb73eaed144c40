package com.draledex.transfer.client;

import com.draledex.transfer.client.sender.SocketSender;
import com.draledex.transfer.common.exception.FileNotAvailableException;
import com.draledex.transfer.common.msg.MainMessage;
import com.draledex.transfer.common.msg.RequestPartPacket;

import java.io.IOException;
import java.io.InputStream;

/**
 * 서버로부터 byte 단위로 socket을 통해서 전송받기 위한 Stream.
 *
 */
public class BufferedFileTransferInputStream extends InputStream {
	
    /**
     * A single request never asks for more than this 102,400-byte buffer can hold.
     */
    private byte[] buf = new byte[1024 * 100]; 
    private int count; /* 최대로 읽기 가능한 총 길이. */
    private int pos; /* 다음 읽기 명령 시작위치 */
    /**
     * Once set, by the server or by setEOF, no further requests are sent.
     */
    private boolean eof; /* 파일의 끝에 도달했는지 여부 */
    
	private String dir;
	private String uuid;
	private String ip;
	private int port;
	
    /* 현재 서버로부터 읽어낸 총 길이 (buf로 읽기 시작한 위치) */
    private int toalCount = 0;

	public BufferedFileTransferInputStream(String dir, String uuid, String ip, int port) throws IOException{
		this.dir = dir;
		this.uuid = uuid;
		this.ip = ip;
		this.port = port;
	}

    /**
     * buf 안에 있는 데이터를 모두 사용한 후에 다시 데이터를 채워넣을 때 사용되는 메쏘드. 
     */
    private void fill() throws IOException {
    	if(eof){
    		/* 이미 모든 byte를 다 읽었다면 동작하지 않음 */
    		return; 
    	}

    	// The buffer must be drained before refilling. Leftover bytes mean read bookkeeping went
    	// wrong, so it throws rather than lose them.
    	if (count > 0) { 
    		if (count - pos != 0) {
    			throw new IllegalStateException("fill() detected illegal buffer state");
    		}

    		/* count가 0보다 크다는 의미는 buf안에는 byte가 들어 있다는 의미. 
    		 * pos ~ count 까지 0 번 index로 복사 */
    		System.arraycopy(buf, pos, buf, 0, count - pos); 
    		// count equals pos here, so count drops to 0.
    		count -= pos;
    		pos = 0;    		
    	}
    	
    	int read = 0;
    	// toalCount is both the total received and the next server offset, so each fill continues
    	// where the previous one ended. After 150,000 bytes the next request starts at 150,000.
    	read = getDataFromServer(buf, toalCount, buf.length - count);
    	// The server signals end of file with a length of -1.
    	if(read == -1){
    		this.eof = true;
    	}
    	else{
        	count += read;
    		toalCount += read;
    	}
    }
    
	public void setEOF(){
		eof = true;
	}

    /**
     * Each call opens its own connection. A reply with a command other than FILE_REQUEST_PART
     * yields -1, which the caller treats as end of file.
     */
    private int getDataFromServer(byte[] buf, int off, int len) throws IOException{
		int result = -1;
		
		MainMessage requestMessage = this.getRequestMessage(off, len);
		SocketSender socketSender = null;
		// A port of -1 selects SocketSender(ip) with no explicit port.
		if(port == -1)
			socketSender = new SocketSender(ip);
		else
			socketSender = new SocketSender(ip, port);
		
		try {
			/* 요청 메시지를 보내고 리턴값 (MainMessage 객체)를 받는다. */
			MainMessage receivedMessage = socketSender.sendMessage(requestMessage);
			
			if(receivedMessage.getCommand().equals(MainMessage.FILE_REQUEST_PART)){
				RequestPartPacket part = (RequestPartPacket)receivedMessage.getData();
				result = part.getLen();
				byte[] temp = part.getData();
				if(result >= 0){
					System.arraycopy(temp, 0, buf, 0, result);					
				}
			}
		} 
		catch (FileNotAvailableException ex) {
			throw new IOException("I can't send request message.");
		}
		
		return result;
    }
    
    private MainMessage getRequestMessage(int off, int len){
    	RequestPartPacket part = new RequestPartPacket();
    	MainMessage message = new MainMessage(MainMessage.FILE_REQUEST_PART, dir, uuid, ip, part);

    	part.setLen(len);
    	part.setOff(off);
    	return message;
    }


    /**
     * Reads a byte of data from this buffered input stream. This method
     * blocks until the byte can be read, the end of the stream is detected,
     * or an exception is thrown.
     *
     * read() 대신 read(byte[], int, int)을 이용해서 버퍼 단위로 읽는 것을 권장함. 
     * 
     * @return     a byte of data, or <code>-1</code> if the end of the
     *             stream is reached.
     * @exception  IOException  if an I/O error occurs.
     */
    public int read() throws IOException {
		if (count - pos <= 0) {
		    fill();
		    if (count - pos <= 0) {
		    	return -1;		    	
		    }
		}
		// Masking with 0xff returns 0..255, keeping -1 free to mean end of stream.
		return buf[pos++] & 0xff;
    }

    /**
     * Reads bytes from this stream into the specified byte array.
     *
     * @param      b     destination buffer.
     * @return     the number of bytes read, or <code>-1</code> if the end of
     *             the stream has been reached.
     * @exception  IOException  if an I/O error occurs.
     */
    public int read(byte b[]) throws IOException {
		return read(b, 0, b.length);
    }



	public int read(byte b[], int off, int len) throws IOException {
		int total = 0; /* 읽은 총 byte 수 */
	    int copy;
	    int avail;
	    
		// Returns 0 for a zero length without a server request.
		if (len == 0) {
		    return 0;
		}
		
		avail = count - pos;
		if (avail <= 0) {
		    fill();
		    avail = count - pos;
		    if (avail <= 0) {
		    	return -1;
		    }
		}

		copy = Math.min(len, avail);
		System.arraycopy(buf, pos, b, off, copy);
		pos += copy;
		total += copy;
		// Loops until len bytes are copied; an end of file partway returns the partial total.
		while(total < len) {
		    fill();
		    avail = count - pos;
		    if (avail <= 0) {
		    	return total;
		    }
		    copy = Math.min(len - total, avail);
		    System.arraycopy(buf, pos, b, off + total, copy);
		    pos += copy;
		    total += copy;
		}
		return total;
    }

    
    /**
     * 지원하지 않음. 항상 UnsupportedOperationException을 던진다.
     */
    public int available() throws IOException {
    	throw new UnsupportedOperationException();
    }
    

    /**
     * 아직 끝에 도달하지 않았다면 남은 데이터를 끝까지 읽어낸다.
     *
     * @exception  IOException  if an I/O error occurs.
     */
    public void close() throws IOException {
		// Reads to end of file unless eof is already set; setEOF avoids this drain.
		if(!this.eof){
		    while (read(buf, 0, buf.length) != -1);
		}
    }

}
