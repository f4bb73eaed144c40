/*
 * GenericObjectPool whose factory and config are set after construction through initializePool,
 * which must run before borrowing.
 */
package com.draledex.transfer.GC;

import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

public class TransferGCPool 
	extends GenericObjectPool {
	
	public void initializePool(PoolableObjectFactory factory, Config config) {
		this.setFactory(factory);
		this.setConfig(config);
	}
}
