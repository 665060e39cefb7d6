package com.valletro.dataManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * A simple implementation of a ByteBuffer caching.
 */
public class BufferPool implements ByteBufferPool{
	/**
	 * ByteBuffer ordering follows its remaining elements. 100 is only the initial capacity, since
	 * the queue is unbounded.
	 */
	PriorityBlockingQueue<ByteBuffer> pending = new PriorityBlockingQueue<>(100);

	public BufferPool() {
	}

	@Override
	public void release(ByteBuffer buf) {
		if(buf == null) return;
		((Buffer) buf).clear();
		pending.add(buf);
	}

	@Override
	public synchronized ByteBuffer acquire(int capacity, boolean zeroed) {
		// Pooled buffers are reused only for zeroed requests. Other requests always allocate.
		if(zeroed) {
			// remove(Object) goes by ByteBuffer.equals (content), so the iterator removes this
			// very buffer instead.
			for (Iterator<ByteBuffer> it = pending.iterator(); it.hasNext();) {
				ByteBuffer buf = it.next();
				if (buf.remaining() >= capacity) {
					it.remove();
					return buf;
				}
			}
			return ByteBuffer.allocate(capacity);
		} else {
			return ByteBuffer.allocate(capacity);
		}
	}
}
