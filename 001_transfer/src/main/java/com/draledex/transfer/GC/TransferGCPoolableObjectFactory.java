/*
 * Commons-pool factory that creates, checks and stops TransferGCWorker objects for TransferGCPool.
 * Each new worker gets the pool so it can return itself after each target. Activation and
 * passivation do nothing.
 */
package com.draledex.transfer.GC;

import com.draledex.transfer.log.Logger;

import org.apache.commons.pool.PoolableObjectFactory;

public class TransferGCPoolableObjectFactory 
	implements PoolableObjectFactory {
	
	private TransferGCPool m_pool = null;
	
	public TransferGCPoolableObjectFactory(TransferGCPool pool) {
		m_pool = pool;
	}
	
	public void activateObject(Object obj) throws Exception {
	}

	public void destroyObject(Object obj) throws Exception {
		if (!(obj instanceof TransferGCWorker)) {
			Logger.error(Logger.GCLog, "Not type of TransferGCWorker");
		}
		Logger.info(Logger.GCLog, "PoolableObjectFactory.destroyObject()");
		((TransferGCWorker)obj).requestStop();
	}

	public Object makeObject() throws Exception {
		Logger.info(Logger.GCLog, "PoolableObjectFactory.makeobject()");
		return new TransferGCWorker(m_pool);
	}

	public void passivateObject(Object obj) throws Exception {
	}

	/**
	 * With testOnBorrow set, a worker whose thread has ended fails this check and is destroyed
	 * instead of lent.
	 */
	public boolean validateObject(Object obj) {
		return ((TransferGCWorker)obj).isValid();
	}
}
