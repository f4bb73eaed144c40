/*
 * Manages one storage root. It turns a logical path and uuid into a file under root through
 * SaveUtility, opens streams on that file or reads byte ranges from it, and keeps space accounting
 * in a TempFileManager built from the sharable flag, root, max and min. Each file access first
 * runs checkInsideRoot, so a resolved path that leaves root is refused. Where a resolved path is a
 * directory, its first child file stands for the stored file. Deleting releases the file's bytes,
 * copying charges them to the target directory, and onWriteStart and onWriteFinish lock and unlock
 * an entry around a write.
 */
package com.draledex.transfer.server.file;

import com.draledex.transfer.log.Logger;
import com.draledex.transfer.util.IOUtil;
import com.draledex.transfer.util.file.SaveUtility;

import hcm.lib.exception.LDException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Directory {
    /**
     * Created on first need by init or getTempFileManager; all byte accounting goes through it.
     */
    private TempFileManager tempFileManager;
    private String root;
    private String name;
    private String publicRoot;
    private long max;         // 최대 사용량
    private boolean sharable;
    private long min = 0;          // 사용후에도 남겨둬야 하는 최소의 공간크기(확보용)
    /**
     * The default of 3 is always replaced, because both constructors assign priority and the
     * six-argument one passes 1.
     */
    private int priority = 3;
    public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getRoot() {
        return root;
    }

    public String getName() {
        return name;
    }

    /**
     * Both init and getTempFileManager build the manager only while the field is null, so calling
     * init again, or after an accounting call, keeps the existing manager.
     */
    public void init() throws LDException {
        Logger.info("Directory[" + name + "] is initiating.");
        if(tempFileManager == null) {
            tempFileManager = new TempFileManager(sharable, root, max, min);
            tempFileManager.init();
        }
        Logger.info("Directory[" + name + "] is initiated.");
    }

    /**
     * Used by every accounting method, so a Directory whose init was never called still gets a
     * manager on first use.
     */
    private TempFileManager getTempFileManager() throws LDException {
        if (tempFileManager == null) {
            tempFileManager = new TempFileManager(sharable, root, max, min);
            tempFileManager.init();
        }
        return tempFileManager;
    }

    /**
     * Delegates with priority 1.
     */
    public Directory(String name, String publicRoot, String root, long max, long min, boolean sharable) {
    	this(name, publicRoot, root, max, min, sharable, 1);
    }
    
    public Directory(String name, String publicRoot, String root, long max, long min, boolean sharable, int priority) {
        this.name = name;
        this.publicRoot = publicRoot;
        this.root = root;
        this.sharable = sharable;
        this.max = max;
        this.min = min;
        this.priority = priority;
    }

    // 파일 경로가 기준 디렉토리 안에 있는지 확인
    private void checkInsideRoot(String baseRoot, String filePath) throws LDException {
        // A null path names no file inside root.
        if (filePath == null) {
            throw new LDException("EDVEngine", "Directory.checkInsideRoot(String baseRoot, String filePath) : no file path");
        }
        try {
            // getCanonicalPath resolves .. segments and symbolic links, so a path such as
            // root/a/../../x is compared by where it really points.
            String basePath = new File(baseRoot).getCanonicalPath();
            String targetPath = new File(filePath).getCanonicalPath();
            // Adding the separator keeps a sibling with the same prefix out: with base
            // /data/store, /data/store2/f fails while /data/store/f passes. The root itself is let
            // through by the equals test.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
                Logger.error("invalid file path: " + filePath);
                throw new LDException("EDVEngine", "Directory.checkInsideRoot(String baseRoot, String filePath) : invalid file path: " + filePath);
            }
        } catch (IOException e) {
            // An IOException from canonicalisation is reported as an LDException, so callers treat
            // it as a refusal.
            throw new LDException("EDVEngine", "Directory.checkInsideRoot(String baseRoot, String filePath) : " + e.getMessage(), e);
        }
    }

    public MyFileOutputStream getFileOutputStream(String path, String uuid) throws LDException {
        MyFileOutputStream result = null;
        try {
            // This form passes true, unlike the read paths. A null result means no path could be
            // formed, and it is refused before any stream opens.
            String filePath = SaveUtility.getFilePath(root, path, uuid, true);
            if (filePath == null) {
                Logger.error("faile to find file " + path + "/" + uuid);

                throw new LDException("EDVEngine", "Directory.getFileOutputStream(String path, String uuid) : fail to find file " + path + "/" + uuid);
            }
            checkInsideRoot(root, filePath);
            File file = new File(filePath);
            Logger.info("Absolute path for " + uuid + " is " + file.getAbsolutePath());
            // FileOutputStream creates or truncates the file. The caller owns the returned stream
            // and must close it so the buffer is flushed.
            result = new MyFileOutputStream(file);
        } catch (IOException e) {
            Logger.error("faile to find file " + path + "/" + uuid);

            throw new LDException("EDVEngine", "Directory.getFileOutputStream(String path, String uuid) : " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * Same as the two-argument form, but lets SaveUtility build the path from an extra name.
     */
    public MyFileOutputStream getFileOutputStream(String path, String uuid, String name) throws LDException {
        MyFileOutputStream result = null;
        try {
            String filePath = SaveUtility.getFilePath(root, path, uuid, name, true);
            if (filePath == null) {
                Logger.error("faile to find file " + path + "/" + uuid);
                throw new LDException("EDVEngine", "Directory.getFileOutputStream(String path, String uuid, String name) : fail to find file " + path + "/" + uuid);
            }
            checkInsideRoot(root, filePath);
            File file = new File(filePath);
            Logger.info("absolute path for " + uuid + " is " + file.getAbsolutePath());
            result = new MyFileOutputStream(file);
        } catch (IOException e) {
            Logger.error("faile to find file " + path + "/" + uuid);

            throw new LDException("EDVEngine", "Directory.getFileOutputStream(String path, String uuid, String name) : " + e.getMessage(), e);
        }
        return result;
    }

    public MyFileInputStream getFileInputStream(String path, String uuid) throws LDException {
        try {
            MyFileInputStream result = null;
            // There is no null check here; checkInsideRoot rejects a null path with an
            // LDException.
            String filePath = SaveUtility.getFilePath(root, path, uuid);
            checkInsideRoot(root, filePath);
            File file = new File(filePath);
            // A directory stands for its stored file, so its first listFiles entry is opened. An
            // empty directory is reported as a missing file.
            if (file.isDirectory()) {
                File[] childFiles = file.listFiles();
                if (childFiles.length == 0) {
                    Logger.error("faile to find file " + path + "/" + uuid);

                    throw new LDException("EDVEngine", "Directory.getFileInputStream(String path, String uuid) : fail to find file "
                           + path + "/" + uuid);
                }
                file = childFiles[0];
            }
            Logger.info("absolute path for " + uuid + " is " + file.getAbsolutePath());
            // The caller owns the returned stream, and its size is fixed when it opens.
            result = new MyFileInputStream(file);
            return result;
        } catch (IOException e) {
            Logger.error("faile to find file " + path + "/" + uuid);

            throw new LDException("EDVEngine", "Directory.getFileInputStream(String path, String uuid) : " + e.getMessage(), e);
        }
    }

    /**
     * Reads up to length bytes of the stored file, starting at byte off, into data from index 0.
     * Returns the count read, or -1 when off lies past the end.
     */
    public int getData(String path, String uuid, byte[] data, int off, int length) throws LDException {
        RandomAccessFile rFile = null;
        try {
            String filePath = SaveUtility.getFilePath(root, path, uuid);
            if (filePath == null) {
                Logger.error("faile to find file " + path + "/" + uuid);
                throw new LDException("EDVEngine", "Directory.getData(String path, String uuid, byte[] data, int off, int length) : fail to find file "
                       + path + "/" + uuid);
            }
            checkInsideRoot(root, filePath);
            File file = getFile(filePath);
            rFile = new RandomAccessFile(file, "r");
            // With a 10-byte file, off 10 gives 9 < 10 and returns -1, while off 9 is still read.
            if (rFile.length() - 1 < off) {
                return -1;
            }
            // Clamps to the bytes left, so read cannot run past the end: off 8 with length 5 on a
            // 10-byte file becomes length 2.
            if (off + length > rFile.length()) {
                length = (int) (rFile.length() - off);
            }
            rFile.seek(off);
            int cnt = rFile.read(data, 0, length);
            rFile.close();
            return cnt;
        } catch (LDException e) {
            Logger.error(Logger.TransterLog, "faile to find file " + path + "/" + uuid + "(" + off + ", " + length + ")", e);

            throw e;
        } catch (IOException e) {
            Logger.error(Logger.TransterLog, "faile to find file " + path + "/" + uuid + "(" + off + ", " + length + ")", e);

            throw new LDException("EDVEngine", "Directory.getData(String path, String uuid, byte[] data, int off, int length) : " + e.getMessage(), e);
        } catch (Exception e) {
            Logger.error(Logger.TransterLog, "faile to find file " + path + "/" + uuid + "(" + off + ", " + length + ")", e);

            throw new LDException("EDVEngine", "Directory.getData(String path, String uuid, byte[] data, int off, int length) : " + e.getMessage(), e);
        } finally {
            IOUtil.close(rFile);
        }
    }

    // 경로가 디렉토리이면 그 안의 첫 번째 파일을 사용
    private File getFile(String filePath) throws LDException {
        // Holds the directory-to-first-child rule; getData is its only caller here.
        File file = new File(filePath);
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles.length == 0) {
                Logger.error("faile to find file: " + filePath);
                throw new LDException("EDVEngine", "Directory.getFile(String filePath) : fail to find file: "
                       + filePath);
            }
            file = childFiles[0];
        }
        return file;
    }


    /**
     * Returns false instead of throwing when the path is null or resolves outside root. Otherwise
     * it only tests existence, so a directory entry also counts.
     */
    public boolean hasFile(String path, String uuid) {
        String filePath = SaveUtility.getFilePath(root, path, uuid);
        try {
            checkInsideRoot(root, filePath);
        } catch (LDException e) {
            return false;
        }
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * The four accounting methods are synchronized on this Directory, so concurrent adds and
     * removes against its manager run one at a time.
     */
    public synchronized void onAddByte(long byteSize) throws LDException {
        getTempFileManager().addByte(byteSize);
    }

    public synchronized void onRemoveByte(long byteSize) throws LDException {
        getTempFileManager().removeByte(byteSize);
    }

    /**
     * The path and uuid forms let TempFileManager work out the size itself and return it.
     */
    public synchronized long onAddByte(String path, String uuid) throws LDException {
        return getTempFileManager().addByte(path, uuid);
    }

    public synchronized long onRemoveByte(String path, String uuid) throws LDException {
        return getTempFileManager().removeByte(path, uuid);
    }

    /**
     * Reports the space usable for new writes: the manager's free space minus the reserve min.
     * With 500 free and min 100 it returns 400, and it goes negative once free space drops under
     * min.
     */
    public long freeSpace() throws LDException {
        Logger.info("Real freeSpace : " + getTempFileManager().freeSpace());
        Logger.info("min size : " + min);
        return getTempFileManager().freeSpace() - min;
    }

    /**
     * Paired with onWriteFinish, which calls SaveUtility.unLock for the same root, path and uuid.
     * Every failure is turned into LDException.
     */
    public void onWriteStart(String path, String uuid) throws LDException {
        try {
            SaveUtility.lock(root, path, uuid);
        } catch (IOException e) {
            Logger.error("locking is failed.");

            throw new LDException("EDVEngine", "Directory.onWriteStart(String path, String uuid) : " + e.getMessage(), e);
        } catch (Exception e) {
            Logger.error("locking is failed.");

            throw new LDException("EDVEngine", "Directory.onWriteStart(String path, String uuid) : " + e.getMessage(), e);
        }
    }

    public void onWriteFinish(String path, String uuid) throws LDException {
        try {
            SaveUtility.unLock(root, path, uuid);
        } catch (IOException e) {
            Logger.error("unLocking is failed.");

            throw new LDException("EDVEngine", "Directory.onWriteFinish(String path, String uuid) : " + e.getMessage(), e);
        } catch (Exception e) {
            Logger.error("unLocking is failed.");

            throw new LDException("EDVEngine", "Directory.onWriteFinish(String path, String uuid) : " + e.getMessage(), e);
        }
    }

    /**
     * Locates the file with SaveUtility.findFile and wraps its FileNotFoundException. The
     * catch-all also re-wraps an LDException from checkInsideRoot, so that message gains a second
     * prefix.
     */
    public String getFilePath(String path, String uuid) throws LDException {
        try {
            String filePath = SaveUtility.findFile(root, path, uuid);
            checkInsideRoot(root, filePath);
            File file = new File(filePath);
            if (file.isDirectory()) {
                File[] childFiles = file.listFiles();
                if (childFiles.length == 0) {
                    Logger.error("faile to find file " + path + "/" + uuid);
                    throw new LDException("EDVEngine", "Directory.getFileInputStream(String path, String uuid) : faile to find file " + path + "/" + uuid);
                }
                file = childFiles[0];
            }
            return file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            Logger.error( uuid + "/" + uuid + " file getFilePath is failed.");
            throw new LDException("EDVEngine", "Directory.getFilePath(String path, String uuid) : " + e.getMessage(), e);
        } catch (Exception e) {
            Logger.error( uuid + "/" + uuid + " file getFilePath is failed.");
            throw new LDException("EDVEngine", "Directory.getFilePath(String path, String uuid) : " + e.getMessage(), e);
        }
    }

    /**
     * Maps a stored file to its public form by swapping the root prefix for publicRoot.
     */
    public String getPublicFilePath(String path, String uuid) throws LDException {
        String filePath = SaveUtility.getFilePath(root, path, uuid, true);
        if (filePath == null) {
            Logger.error("faile to find file " + path + "/" + uuid);
            throw new LDException("EDVEngine", "Directory.getFileOutputStream(String path, String uuid) : faile to find file " + path + "/" + uuid);
        }
        checkInsideRoot(root, filePath);
        File file = new File(filePath);
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles.length == 0) {
                Logger.error("faile to find file " + path + "/" + uuid);
                throw new LDException("EDVEngine", "Directory.getFileOutputStream(String path, String uuid) : faile to find file " + path + "/" + uuid);
            }
            file = childFiles[0];
        }
        filePath = file.getAbsolutePath();
        Logger.info("root:" + root);
        Logger.info("filePath:" + filePath);
        Logger.info("publicRoot:" + publicRoot);
        String pubPath = "";
        // Cuts root.length() characters off the absolute path, which assumes that path begins with
        // root exactly as written. For example, root /store, file /store/a/f.bin and publicRoot
        // /pub give /pub/a/f.bin.
        pubPath = filePath.substring(root.length(), filePath.length());
        pubPath = publicRoot + pubPath;
        Logger.info("root:" + root);
        Logger.info("filePath:" + filePath);
        Logger.info("publicRoot:" + publicRoot);
        Logger.info("pubPath:" + pubPath);
        return pubPath;
    }

    /**
     * Opens the file only to learn its size, then closes it before SaveUtility.delete runs.
     */
    public void delete(String path, String uuid) throws LDException {
        Logger.info(path + "/" + uuid + " file is deleting..");
        MyFileInputStream input = null;
        try {
            input = getFileInputStream(path, uuid);
            if (input == null) {
                throw new LDException("EDVEngine", "Directory.delete(String path, String uuid) : There is not file");
            }
            int size = input.getSize();
            input.close();
            // Bytes are released before the delete; the catch below takes them again if the delete
            // throws, so the counters stay as they were.
            onAddByte(size);
            try {
                SaveUtility.delete(root, path, uuid);
            } catch (Exception e) {
                onRemoveByte(size);
                throw new LDException("EDVEngine", "Directory.delete(String path, String uuid) : " + e.getMessage(), e);
            }
        } catch (LDException ex) {
            // An LDException from inside passes through unchanged, including the one built after a
            // failed delete.
            Logger.error(uuid + "/" + uuid + " file delete is failed.");
            throw ex;
        } catch (IOException ex) {
            Logger.error(uuid + "/" + uuid + " file delete is failed.");
            throw new LDException("EDVEngine", "Directory.delete(String path, String uuid) : " + ex.getMessage(), ex);
        } catch (Exception ex) {
            Logger.error(uuid + "/" + uuid + " file delete is failed.");
            throw new LDException("EDVEngine", "Directory.delete(String path, String uuid) : " + ex.getMessage(), ex);
        } finally {
            IOUtil.close(input);
        }
        Logger.info(uuid + "/" + uuid + " file delete is successed.");
    }

    /**
     * Copies into this directory when samleDir is true; otherwise StreamStorage picks a target
     * directory for the file's size. The target path is checked against the target's root, not
     * this one.
     */
    public void copy(String path, String uuid, String tpath, String tuuid, boolean samleDir) throws LDException {
        Logger.info(path + "/" + uuid + " file is copying..");
        int size;
        MyFileInputStream input = null;
        try {
            input = getFileInputStream(path, uuid);
            if (input == null) {
                throw new LDException("EDVEngine", "Directory.copy(String path, String uuid, String tpath, String tuuid, boolean samleDir) : There is not file");
            }
            size = input.getSize();
            input.close();
            Directory targetDir = this;
            if (!samleDir) {
                targetDir = StreamStorage.getInstatnce().getDirectory4Writer(size);
            }
            checkInsideRoot(targetDir.getRoot(), SaveUtility.getFilePath(targetDir.getRoot(), tpath, tuuid));
            try {
                SaveUtility.copy(root, path, uuid, targetDir.getRoot(), tpath, tuuid);
            } catch (Exception e) {
                throw new LDException("EDVEngine", "Directory.copy(String path, String uuid, String tpath, String tuuid, boolean samleDir) : " + e.getMessage(), e);
            }
            // After a successful copy the size is charged to the target directory. getSize still
            // works after close because the size was cached when the stream opened.
            targetDir.onRemoveByte(input.getSize());
        } catch (LDException e) {
            Logger.error(uuid + "/" + uuid + " file copy is failed.");
            throw e;
        } catch (Exception e) {
            Logger.error(uuid + "/" + uuid + " file copy is failed.");
            throw new LDException("EDVEngine", "Directory.copy(String path, String uuid) : " + e.getMessage(), e);
        } finally {
            IOUtil.close(input);
        }
        Logger.info(uuid + "/" + uuid + " file copy is successed.");
    }

}
