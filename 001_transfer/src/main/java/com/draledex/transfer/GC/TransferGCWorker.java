package com.draledex.transfer.GC;

import com.draledex.cms.RepositoryException;
import com.draledex.cms.driver.RepositoryFactory;
import com.draledex.cms.driver.RespositoryImpl;
import com.draledex.transfer.log.Logger;
import com.draledex.transfer.server.file.Directory;
import com.draledex.transfer.server.file.StreamStorage;

import hcm.lib.exception.LDException;

import java.rmi.RemoteException;

/**
 * Each worker owns one thread and a one-slot queue; processTarget hands the thread its next
 * target.
 */
public class TransferGCWorker {
	
	
	private Thread m_selfRunner = null; /*worker Thread 관리자 */
	
	private TransferGCPool m_pool = null;
	
	private TargetQueue m_queue = null;
	
	private volatile boolean m_noStop = true; /*daemon Thread관리자 */
	
	public void processTarget(String target) throws InterruptedException {
		m_queue.add(target);
	}
	
	public void requestStop() {
		m_noStop = false;
		m_selfRunner.interrupt();
	}
	
	public boolean isValid() {
		return m_selfRunner.isAlive();
	}
	
	public TransferGCWorker(TransferGCPool pool) {
		m_pool = pool;
		m_queue = new TargetQueue(1);
		m_selfRunner = new Thread(new Runnable() { 
			public void run() {
				workGC();
			}
		});
		m_selfRunner.start();
	}
	
	/**
	 * Thread run하는 내부로직..
	 */
	private void workGC() {
		
		String _target = null;
		
		while(m_noStop) {
			try {
				_target = (String) m_queue.remove();
				int resultCode = executeGC(_target);
				// Codes 1 and 2 clear the target. Code 0 takes the else branch and puts the target
				// in the fail set.
				if (resultCode == 1 || resultCode == 2) {
					handleResult(_target, resultCode);
					TargetInfoPool.getInstance().checkOk(_target);
				} else {
					handleResult(_target, resultCode);
					TargetInfoPool.getInstance().addFailInfo(_target);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} finally {
				try {
					// The worker returns itself after every pass, but for one ended by requestStop:
					// the pool stops only a worker it holds, so that one is not returned. It becomes
					// borrowable again only after finishing its target.
					if (m_noStop) {
						m_pool.returnObject(this);
					}
				} catch (Exception e) {

					Logger.error(Logger.GCLog, "TransferGCWorker.workGC() can't return this!!!!!!!!", e);
				}
			}
		}
	}

	/**
	 * onDeleteFile를 호출하여 서버에 삭제 결과를 전달한다.
	 *
	 * @param target
	 * @param resultCode
	 */
	private void handleResult(String target, int resultCode) { 

		// Only codes 1 and 2 are reported to the server; code 0 is recorded only in the local fail
		// set.
		if(resultCode == 1 || resultCode == 2) {
			/* 삭제에 성공하였으니 다시 성공되었다 
			 * 서버측에 전송한다....*/
			RepositoryFactory factory = new RepositoryFactory(GCProperty.SERVER_TYPE, GCProperty.SERVER_URL);
			RespositoryImpl respository;
			try {
				respository = (RespositoryImpl) factory.createRepository();
				// A target "5:55373c55-..." gives id "5", sent as the int 5. A name without ':'
				// makes indexOf return -1, and substring then throws.
				String id = target.substring(0, target.indexOf(':'));
				
				String uuid = target.substring(target.indexOf(':')+1, target.length());
				
				boolean  result = 
					respository.onDeleteFile(GCProperty.STORAGE_ID, resultCode,
							Integer.parseInt(id));
				if (!result) {
					Logger.info(Logger.GCLog, "onDeleteFile( "+ id +", "+ uuid +")");
				}
			} catch (NumberFormatException nfe) {
				Logger.error(Logger.GCLog, "TransferGCWorker.handleResult.NumberFormatException", nfe);
				nfe.printStackTrace();
			} catch (RemoteException re) {
				Logger.error(Logger.GCLog, "TransferGCWorker.handleResult.RemoteException", re);
				re.printStackTrace();
			} catch (RepositoryException rpe) {
				Logger.error(Logger.GCLog, "TransferGCWorker.handleResult.RepositoryException", rpe);
				rpe.printStackTrace();
			} catch (LDException lde) {
				Logger.error(Logger.GCLog, "TransferGCWorker.handleResult.LDException", lde);
				lde.printStackTrace();
			}
		}
	}

	/** 
	 * 전달되어온 인자에 의거하여 대상 삭제 파일을 remove한다.
	 * 
	 * @param target
	 * @return int 0:에러, 1:성공, 2:성공(파일이 없다고 삭제될 파일이 없음.) 
	 */
	private int executeGC(String target) {
		int result = 0;
		
		// This parse is outside any try, so a target without ':' ends the worker's thread.
		String id = target.substring(0, target.indexOf(':'));
		
		String uuid = target.substring(target.indexOf(':')+1, target.length());
		
		String source = "";
		
		Logger.info(Logger.GCLog, source +"/"+ uuid +" file is deleting..");		
		try {
			Directory sourceDir 
				= StreamStorage.getInstatnce().getDirectory4Reader(source, uuid);
			// No directory means nothing is left to delete, which is reported as code 2.
			if (sourceDir == null) {
				result = 2;
				Logger.debug(Logger.GCLog, source +"/"+ uuid +" is not in storage");
			} else {
				sourceDir.delete(source, uuid);
				result = 1;
			}
		} catch (Exception e) {
			result = 0;
			e.printStackTrace();
			Logger.error(Logger.GCLog, uuid +" file deleting is failed.", e);
		} 
		
		Logger.info(Logger.GCLog, uuid +" file deleting is ended.");
		return result;
	}
}
