package com.valletro.dataManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;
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
	public ByteBuffer acquire(int capacity, boolean zeroed) {
		// Pooled buffers are reused only for zeroed requests. Other requests always allocate.
		if(zeroed) {
			for (ByteBuffer buf : pending) {
				if (buf.remaining() >= capacity) {
					pending.remove(buf);
					return buf;
				}
			}
			return ByteBuffer.allocate(capacity);
		} else {
			return ByteBuffer.allocate(capacity);
		}
	}
}
