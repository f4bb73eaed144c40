/*
 * Quartz job, fired on the GC cron, that refills the shared TargetInfoPool with deletion targets.
 * Each run reads how many queue slots are free and asks the repository server at
 * GCProperty.SERVER_TYPE/SERVER_URL for at most that many entries. It splits the
 * semicolon-separated reply and hands each entry to addTarget, where the pool's dispatch thread
 * passes it to a worker that deletes it. Errors are logged and the run ends, so the next fire
 * tries again.
 */
package com.draledex.transfer.GC;

import com.draledex.cms.RepositoryException;
import com.draledex.cms.driver.RepositoryFactory;
import com.draledex.cms.driver.RespositoryImpl;
import com.draledex.transfer.log.Logger;

import hcm.lib.exception.LDException;
import hcm.lib.misc.StringUtil;

import java.rmi.RemoteException;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 일정주기마다 실행되어 서버로부터 삭제대상 파일리스트를 로드하고
 * TargetInfoPool에 등록하는 Quartz Job.
 */
public class GCTargetHandler
	implements Job {

    public void execute(JobExecutionContext context) throws JobExecutionException {
		Logger.info(Logger.GCLog, "GCTargetHandler.execute");
		// The first getInstance call builds the pool and starts its dispatch thread and worker
		// pool.
		Logger.info(Logger.GCLog, "\n"+ TargetInfoPool.getInstance().toString());
		// With no free slot, this run makes no server call.
		if (TargetInfoPool.getInstance().addable() == 0) {
			return;
		} else {
			fetchTargetsFromServer();
		}
    }
    /**
     * WAS로 부터 삭제되어야 할 (삭제 할)파일리스트를 네트웍을 통해 로드한다.
     */
	private void fetchTargetsFromServer() {

		TargetInfoPool _pool = TargetInfoPool.getInstance();
		
		// Read again because the dispatch thread may have drained entries since execute checked.
		// For example, capacity 30 with 25 queued asks the server for 5.
		int _size = _pool.addable();		
		Logger.info(Logger.GCLog, "GCTargetHandler.fetchTargetsFromServer get gabageList");
		Logger.info(Logger.GCLog, "@@@@@@@@Addable Size : "+ _size +"\n");
		if (_size == 0) {
			return;
		} else {
			// A new repository connection is made on every run from the GCProperty settings.
			RepositoryFactory factory = new RepositoryFactory(GCProperty.SERVER_TYPE, GCProperty.SERVER_URL);
			RespositoryImpl respository;
			
				try {
					respository = (RespositoryImpl) factory.createRepository();
					String result = respository.getDeletedFileList(_size);
					List targetList = StringUtil.cvtStr2List(result, ";", null);
					Logger.info(Logger.GCLog, "GCTargetHandler.fetchTargetsFromServer gabage count: "+ targetList.size());
					for(int i=0; i < targetList.size(); i++) {
						String target = (String)targetList.get(i);
						Logger.debug(Logger.GCLog, "GCTargetHandler get gabage "+ target);
						// addTarget refuses duplicates still in the pool's target set and entries
						// beyond the free slots, and its false result is ignored here.
						_pool.addTarget(target);
					}
				}  catch (NumberFormatException nfe) {
					Logger.error(Logger.GCLog, "GCTargetHandler.fetchTargetsFromServer.NumberFormatException", nfe);
					nfe.printStackTrace();
				} catch (RemoteException re) {
					Logger.error(Logger.GCLog, "GCTargetHandler.fetchTargetsFromServer.RemoteException", re);
					re.printStackTrace();
				} catch (RepositoryException rpe) {
					Logger.error(Logger.GCLog, "GCTargetHandler.fetchTargetsFromServer.RepositoryException", rpe);
					rpe.printStackTrace();
				} catch (LDException lde) {
					Logger.error(Logger.GCLog, "GCTargetHandler.fetchTargetsFromServer.LDException", lde);
					lde.printStackTrace();
				} catch(Exception e) {
					Logger.error(Logger.GCLog, "GCTargetHandler.fetchTargetsFromServer.LDException", e);
					e.printStackTrace();
				}
		}
	}
}
