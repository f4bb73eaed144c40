package com.draledex.transfer.client;

import com.draledex.cms.storage.file.RandomAccessInputStream;
import com.draledex.transfer.client.sender.SocketSender;
import com.draledex.transfer.common.exception.FileNotAvailableException;
import com.draledex.transfer.common.msg.MainMessage;
import com.draledex.transfer.common.msg.RequestPartPacket;

import java.io.IOException;

/**
 * 서버로부터 byte 단위로 socket을 통해서 전송받기 위한 Stream.
 *
 */
public class BufferedFileRandomTransferInputStream extends RandomAccessInputStream {
	
    /**
     * Each server request asks for at most the free space of this 100 KB buffer (102,400 bytes),
     * so one fill brings in at most that many bytes.
     */
    private byte[] buf = new byte[1024 * 100]; 
    private int count; /* 최대로 읽기 가능한 총 길이. */
    private int pos; /* 다음 읽기 명령 시작위치 */
    private boolean eof; /* 파일의 끝에 도달했는지 여부 */
    
    /* 현재 서버로부터 읽어낸 총 길이 (buf로 읽기 시작한 위치) */
    private int toalCount = 0;

	private String dir;
	private String uuid;
	private String ip;
	/**
	 * A port of -1 makes every request use SocketSender(ip) with no explicit port.
	 */
	private int port;
	
	public BufferedFileRandomTransferInputStream(String dir, String uuid, String ip, int port) throws IOException{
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

    	// fill may only run once the buffer is fully consumed; a non-zero remainder means the read
    	// bookkeeping is out of step, so it throws instead of overwriting unread bytes.
    	if (count > 0) { 
    		if (count - pos != 0) {
    			throw new IllegalStateException("fill() detected illegal buffer state");
    		}

    		/* count가 0보다 크다는 의미는 buf안에는 byte가 들어 있다는 의미. 
    		 * pos ~ count 까지 0 번 index로 복사 */
    		System.arraycopy(buf, pos, buf, 0, count - pos); 
    		// The check above guarantees count equals pos here, so this leaves count at 0 and the
    		// whole buffer free.
    		count -= pos;
    		pos = 0;    		
    	}
    	
    	int read = 0;
    	// The server offset is toalCount, the bytes received so far, so successive fills fetch
    	// consecutive ranges. After two full fills the next request starts at 204,800.
    	read = getDataFromServer(buf, toalCount, buf.length - count);
    	// A length of -1 from the server marks end of file; eof then makes every later fill return
    	// at once.
    	if(read == -1){
    		this.eof = true;
    	}
    	else{
        	count += read;
    		toalCount += read;
    	}
    }
    
	/**
	 * Unread buffered bytes are discarded and reading resumes at pos.
	 */
	public void seek(long pos) throws IOException {
		this.fill((int)pos, buf.length);
	}
	
	/**
	 * Replaces the buffer instead of appending. toalCount continues from off + count, e.g. off
	 * 1,000 with 500 bytes received gives 1,500. At end of file the buffer is emptied.
	 */
	private void fill(int off, int len) throws IOException{
    	int readLen = Math.min(len, buf.length);
    	int read = getDataFromServer(buf, off, readLen);
    	if(read == -1){
    		this.eof = true;
    		this.count = 0;
    		this.pos = 0;
    	}
    	else{
    		this.eof = false;
    		this.count = read;
    		this.pos = 0; /* 0부터 다시 읽는다. */
    		this.toalCount = off + count;
    	}
	}
	
	public void setEOF(){
		eof = true;
	}


    /**
     * Opens a new SocketSender for every request. Returns the length the server reports, or -1
     * when the reply command is not FILE_REQUEST_PART.
     */
    private int getDataFromServer(byte[] buf, int off, int len) throws IOException{
		int result = -1;
		
		MainMessage requestMessage = this.getRequestMessage(off, len);
		SocketSender socketSender = null;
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
			// Callers of the stream see only IOException.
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
		// The mask keeps the result in 0..255, so a byte such as 0xFF is not returned as -1, which
		// would look like end of stream.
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
	    
		// A zero length returns 0 without contacting the server.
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
		// Keeps fetching until len bytes are copied; if the file ends partway, the bytes copied so
		// far are returned, not -1.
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
		// Drains the remaining data to end of file unless eof is already set; setEOF lets a caller
		// skip the drain.
		if(!this.eof){
		    while (read(buf, 0, buf.length) != -1);
		}
    }
}
