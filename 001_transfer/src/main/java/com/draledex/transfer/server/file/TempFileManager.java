/*
 * Tracks free space for one storage root. When not sharable, the length of temp.dat under root is
 * the free-space counter: init creates it at max bytes if missing, removeByte shrinks it, addByte
 * grows it, and freeSpace returns its length. When sharable, no counter file is kept, adds and
 * removes change nothing, and freeSpace asks FileSystemUtils for the free space of root. The
 * path-and-uuid variants measure a stored file found by SaveUtility and move the counter by its
 * size.
 */
package com.draledex.transfer.server.file;

import com.draledex.transfer.log.Logger;
import com.draledex.transfer.util.IOUtil;
import com.draledex.transfer.util.file.FileSystemUtils;
import com.draledex.transfer.util.file.SaveUtility;

import hcm.lib.exception.LDException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class TempFileManager {
	private String root;
	private boolean sharable;
	private long max;
	private long min;
	
	public TempFileManager(boolean sharable, String root, long max, long min){
		this.root = root;
		this.sharable = sharable;
		this.max = max;
		this.min = min;
	}
	
	/**
	 * An existing counter file is kept at its current length, so restarting does not reset it to
	 * max; a creation failure is rethrown as LDException.
	 */
	public void init() throws LDException{
		Logger.info("TempFileManager["+root+"] is initiating.");
		if(!exist(root)){
			try{
				makeTempFile();
			}catch(LDException ex){
				Logger.fatal("fail to initiate TempFileManager " + "/" + root);
				throw new LDException("EDVEngine", "TempFileManager.init() : fail to initiate TempFileManager " + "/" + root);
			}
		}
		Logger.info("TempFileManager["+root+"] is initiated.");
	}
	
	private String getTempFilePath(){
		String tempFilePath = SaveUtility.combinePath(root, "temp.dat");
		return tempFilePath;
	}
	
	/**
	 * Sharable roots report true so init never creates a counter file for them; the check uses the
	 * temp.dat path built from the root field.
	 */
	private boolean exist(String root){
		if(sharable){
			return true;
		}
		File _tempFile = new File(getTempFilePath());
		return _tempFile.exists();
	}
	
	/**
	 * Calling setLength on a new file gives it exactly max bytes, which freeSpace then reports as
	 * the starting free space.
	 */
	private void makeTempFile() throws LDException{
		if(sharable) return;
		RandomAccessFile raf = null;
		try{
			File _tempFile = new File(getTempFilePath());
			raf = new RandomAccessFile(_tempFile, "rw");
			raf.setLength(max);
		}catch (FileNotFoundException ex) {
			Logger.fatal(Logger.DefaultlogName, "fail to make temp-file", ex);
			throw new LDException("EDVEngine", "TempFileManager.makeTempFile() : fail to make temp-file", ex);
		} catch (IOException ex) {
			Logger.fatal(Logger.DefaultlogName, "fail to make temp-file", ex);
			throw new LDException("EDVEngine", "TempFileManager.makeTempFile() : fail to make temp-file", ex);
		} catch (Exception ex) {
			Logger.fatal(Logger.DefaultlogName, "fail to make temp-file", ex);
			throw new LDException("EDVEngine", "TempFileManager.makeTempFile() : fail to make temp-file", ex);
		}finally{
			IOUtil.close(raf);
		}
	}
	
	/**
	 * Synchronized so two resizes on the same instance cannot both read the old length; e.g. a
	 * counter of 100 plus 20 becomes 120.
	 */
	public synchronized void addByte(long byteSize) throws LDException{
		if(sharable) return;
		RandomAccessFile raf = null;
		try{
			File _tempFile = new File(getTempFilePath());
			raf = new RandomAccessFile (_tempFile, "rw");
			raf.setLength(_tempFile.length() + byteSize);
			// Closing here and nulling raf means the finally block is passed null rather than the
			// already closed file.
			raf.close();
			raf = null;
		}catch (FileNotFoundException ex) {
			Logger.fatal(Logger.DefaultlogName, "fail in adding byte of temp-file", ex);
			throw new LDException("EDVEngine", "TempFileManager.addByte(long byteSize) : fail in adding byte of temp-file", ex);
		} catch (IOException ex) {
			Logger.fatal(Logger.DefaultlogName, "fail in adding byte of temp-file", ex);
			throw new LDException("EDVEngine", "TempFileManager.addByte(long byteSize) : fail in adding byte of temp-file", ex);
		} catch (Exception ex) {
			Logger.fatal(Logger.DefaultlogName, "fail in adding byte of temp-file", ex);
			throw new LDException("EDVEngine", "TempFileManager.addByte(long byteSize) : fail in adding byte of temp-file", ex);
		}finally{
			IOUtil.close(raf);
		}
	}
	
	/**
	 * Shrinks the counter, e.g. 100 minus 30 leaves 70; asking for 130 throws before setLength, so
	 * the file keeps its length and the caller gets an LDException.
	 */
	public synchronized void removeByte(long byteSize) throws LDException{
		if(sharable) return;
		
		File _tempFile = new File(getTempFilePath());
		long currentLength = _tempFile.length();
		
		Logger.info(Logger.DefaultlogName, "write size - " + currentLength + ", " + byteSize );
		
		RandomAccessFile raf = null;
		try{
			raf = new RandomAccessFile (_tempFile, "rw");
			if(currentLength - byteSize < 0){
				throw new IOException("rest size is less than " + byteSize);
			}
			raf.setLength(currentLength - byteSize);
			raf.close();
			raf = null;
		}catch (FileNotFoundException ex) {
			Logger.fatal(Logger.DefaultlogName, "fail in removing byte of temp-file", ex);
			throw new LDException("EDVEngine", "TempFileManager.removeByte(long byteSize) : fail in adding byte of temp-file", ex);
		} catch (IOException ex) {
			Logger.fatal(Logger.DefaultlogName, "fail in removing byte of temp-file", ex);
			throw new LDException("EDVEngine", "TempFileManager.removeByte(long byteSize) : fail in adding byte of temp-file", ex);
		} catch (Exception ex) {
			Logger.fatal(Logger.DefaultlogName, "fail in removing byte of temp-file", ex);
			throw new LDException("EDVEngine", "TempFileManager.removeByte(long byteSize) : fail in adding byte of temp-file", ex);
		}finally{
			IOUtil.close(raf);
		}
	}
	
	public long freeSpace() throws LDException{
		if(sharable){
			try {
				return FileSystemUtils.freeSpace(root);
			} catch (IOException ex) {
				Logger.fatal(Logger.DefaultlogName, "fail to get free space", ex);
				throw new LDException("EDVEngine", "TempFileManager.freeSpace() : fail to get free space", ex);
			}
		}
		// When not sharable the result is the counter file's length, which File.length gives as 0
		// if the file does not exist.
		File _tempFile = new File(getTempFilePath());
		return _tempFile.length();
	}
	
	/**
	 * Looks up the stored file, subtracts its length from the counter and returns that length;
	 * sharable roots return the length without changing anything.
	 */
	public long removeByte(String path, String uuid) throws LDException{
		try {
			String filePath = SaveUtility.findFile(root, path, uuid);
			
			File _file = new File(filePath);
			long _length = _file.length();
			
			if(sharable) return _length;
			removeByte(_length);
			return _length;
		} catch (FileNotFoundException ex) {
			Logger.fatal(Logger.DefaultlogName, "fail in removing byte of temp-file", ex);
			throw new LDException("EDVEngine", "TempFileManager.removeByte(String path, String uuid)) : fail in removing byte of temp-file", ex);
		}
	}
	
	/**
	 * The inverse of removeByte(String, String): adds the stored file's length back to the counter
	 * and returns it, e.g. a 20-byte file raises a counter of 70 to 90.
	 */
	public long addByte(String path, String uuid) throws LDException{
		try {
			File _tempFile = new File(getTempFilePath());
			String filePath = SaveUtility.findFile(root, path, uuid);
			File _file = new File(filePath);
			long _length = _file.length();
			if(sharable) return _length;
			addByte(_length);
			return _length;
		} catch (FileNotFoundException ex) {
			Logger.fatal(Logger.DefaultlogName, "fail in adding byte of temp-file", ex);
			throw new LDException("EDVEngine", "TempFileManager.addByte(String path, String uuid)) : fail in adding byte of temp-file", ex);
		}
	}
}
