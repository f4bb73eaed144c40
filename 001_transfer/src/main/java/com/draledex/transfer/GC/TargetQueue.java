package com.draledex.transfer.GC;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * Bounded FIFO of GC targets: add waits while it is full, remove waits while it is empty.
 */
public class TargetQueue {

	private int capacity;
	private ArrayBlockingQueue queue;

	public TargetQueue(int capacity) {
		this.capacity = capacity;
		this.queue = new ArrayBlockingQueue(capacity);
	}

	public void add(Object target) throws InterruptedException {
		queue.put(target);
	}

	public Object remove() throws InterruptedException {
		return queue.take();
	}

	public int getCapacity() {
		return capacity;
	}

	public int getSize() {
		return queue.size();
	}
}
