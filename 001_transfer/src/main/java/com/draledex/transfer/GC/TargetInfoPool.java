package com.draledex.transfer.GC;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * 삭제 대상이 되는 File OBject를 담는 Table 전역 객체로 스레드 경합 이 생긴다.<br/>
 * 따라서, 모든 접근은 Synchronized를 적용하여야 한다.<br/>
 */
public class TargetInfoPool {

	private Set m_fails = null; /* 삭제 실패 정보가 담겨진 String파일명들의 담겨진 문자 copy */
	
	private Set m_targets = null; /* 파일 기본 Index들을 담고 있는 문자 Set */
	
	private Thread m_selfRunner = null; /* 해당 큐를 관리하기 위한 관리자 */
	
	private TargetQueue m_queue = null; /* 삭제대상이 담겨진 Queue 객체 */
	
	private volatile boolean m_noStop = true; /*daemon Thread관리자 */
	
	private TransferGCPool m_workerPool = null; /*작업자 풀 */
	
	
	/**
	 * Builds the worker pool from GCProperty values and starts the dispatcher thread, which moves
	 * targets from the queue to borrowed workers.
	 */
	private TargetInfoPool() {
		
		m_targets = Collections.synchronizedSet(new HashSet());
		m_fails = Collections.synchronizedSet(new HashSet());
		
		GenericObjectPool.Config _config = new GenericObjectPool.Config();
		_config.maxActive = GCProperty.POOL_SIZE;
		_config.maxIdle = GCProperty.POOL_IDLE_MAX;
		_config.minIdle = GCProperty.POOL_IDLE_MIN;
		// Workers idle for 10 minutes (600000 ms) are evicted by a check that also runs every 10
		// minutes.
		_config.minEvictableIdleTimeMillis = 10 * 60 * 1000L;
		_config.timeBetweenEvictionRunsMillis = 10 * 60 * 1000L;
		// With all POOL_SIZE workers busy, borrowObject waits up to POOL_WAIT ms and then throws.
		// The target just removed is then skipped and leaves m_targets, so a later listing adds it
		// again.
		_config.whenExhaustedAction = GenericObjectPool.WHEN_EXHAUSTED_BLOCK;
		_config.maxWait = GCProperty.POOL_WAIT;
		// Borrowing calls validateObject, so a worker whose thread has ended is discarded instead
		// of being handed a target.
		_config.testOnBorrow = true;
		m_workerPool = new TransferGCPool();
		m_workerPool.initializePool(new TransferGCPoolableObjectFactory(m_workerPool), _config);
		
		m_queue = new TargetQueue(GCProperty.TARGET_QUEUE_SIZE);
		m_selfRunner = new Thread(new Runnable() { 
			public void run() {
				propagetTarget();
			}
		});
		m_selfRunner.start();
	}
	
	/**
	 *  스레드 Run하는 내부 로직, TargetQueue :: (productor)-&gt;  TransferGCPool :: (consumer) 
	 */
	private void propagetTarget() {
		while(m_noStop) {
			try {
				String _target = (String) m_queue.remove();
				try {
					TransferGCWorker _worker = (TransferGCWorker)m_workerPool.borrowObject();
					_worker.processTarget(_target);
				} catch (Exception ignore) {
					ignore.printStackTrace();
					checkOk(_target);
				}
			} catch (InterruptedException e) {
				// The loop ends only after requestStop has cleared m_noStop; an interrupt alone
				// makes it loop again.
				Thread.currentThread().interrupt(); 
			}
		}
	}
	
	/**
	 * 해당 Target Queue 인스턴스 관리 스레드를 중지한다.
	 * 스레드 Stop.
	 */
	public void requestStop() {
		m_noStop = false;
		m_selfRunner.interrupt();
	}
		
	/**
	 * 현재 Pool에 추가할수 있는 리스트 개수 반환.
	 * @return int
	 */
	public int addable() {
		// Free queue slots, 0 when full. Example: capacity 30 with 12 queued gives 18.
		return m_queue.getCapacity() - m_queue.getSize();
	}
	
	/**
	 * 파일기본 Index가 담겨진 대상객체를 등록한다.<br/>
	 * <blockquote><pre>
	 * 예) "5:55373c55-d1f2-4c97-9ddf-88b9d1008043"
	 * </pre></blockquote>
	 * 
	 * @param target FileBaseindex.uuid
	 * @return boolean 성공시 true, 실패시 false(큐가 꽉찼거나 리스트의 중복)
	 */
	public boolean addTarget(String target) {

		boolean result = true;
		
		if (this.addable() > 0) { // queue not full.
			// m_targets holds every name that is queued or in progress, and a repeat is refused
			// until checkOk or addFailInfo removes it.
			result = m_targets.add(target); /* check duplication. */
			if (result) {
				try {
					m_queue.add(target);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * m_targets Set 객체로부터 대상을 삭제한다.
	 * @param target
	 */
	public void checkOk(String target) {
		m_targets.remove(target);
	}
	
	/**
	 * 실패 시, 자신의 Set객체인 m_targets으로부터 전체 Key를 제거하고  m_fails에만 추가한다. <br/>
	 * @param target
	 */
	public void addFailInfo(String target) {
		checkOk(target);
		m_fails.add(target);			
	}
	
	public String toString() {
		StringBuffer _sb = new StringBuffer();
		_sb.append("################\n");
		_sb.append("Current Target List Queue Size : "+ m_queue.getSize() +"/"+ m_queue.getCapacity() +"\n");
		_sb.append("Current Target Set Size : "+ m_targets.size() +", Fail Set Size : "+ m_fails.size() +"\n");
		_sb.append("Worker - Active #"+ m_workerPool.getNumActive() +"\n");
		_sb.append("################\n");
		return _sb.toString();
	}
	
	/**
	 * 현재까지 실패한 리스트(Set)를  배열 Obj로 리콜한다.
	 * @return 현재까지 실패한 리스트배열
	 */
	public String[] fetchFailList() {
		return (String[])m_fails.toArray(new String[0]);
	}
	
	/**
	 * 실패리스트의 데이터들을 모두 삭제한다.
	 */
	public void clearFails(){
		m_fails.clear();
	}
	
	/** 실패리스트에서 해당 대상을 제거한다. */
	public void removeFailInfo(String target) {
		m_fails.remove(target);
	}
	
	private static TargetInfoPool m_singleton = null;
	
	/**
	 * 싱글톤 인스턴스를 반환한다.
	 *
	 * @return TargetInfoPool
	 */
	public static synchronized TargetInfoPool getInstance() {
		if (m_singleton == null) {
			m_singleton = new TargetInfoPool();
		}
		return m_singleton;
	}
}
