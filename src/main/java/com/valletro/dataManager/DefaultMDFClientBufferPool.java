/*
 * Hands out heap ByteBuffers and reuses recycled ones for shared requests: recycle clears a buffer
 * and queues it, and acquire with isSharedBuffer takes the first queued buffer with enough room or
 * else allocates a new one.
 */
package com.valletro.dataManager;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.concurrent.PriorityBlockingQueue;

public class DefaultMDFClientBufferPool implements IMDFClientBufferPool {
    PriorityBlockingQueue<ByteBuffer> m_sharedBuffers;

    public DefaultMDFClientBufferPool() {
        m_sharedBuffers = new PriorityBlockingQueue<>(100);
    }

    @Override
    public synchronized ByteBuffer acquire(int iBufferSize, boolean isSharedBuffer) {
        if (isSharedBuffer) {
            // Reuse the first pooled buffer with enough room
            // remove(Object) goes by ByteBuffer.equals (content), so the iterator removes this
            // very buffer instead.
            for (Iterator<ByteBuffer> it = m_sharedBuffers.iterator(); it.hasNext();) {
                ByteBuffer bb = it.next();
                // The queue's iterator has no set order, so this picks the first fit found rather
                // than the smallest; after clear, remaining equals capacity, so a recycled
                // 4096-byte buffer serves any request up to 4096.
                if (bb.remaining() >= iBufferSize) {
                    it.remove();
                    return bb;
                }
            }
            return ByteBuffer.allocate(iBufferSize);
        } else {
            return ByteBuffer.allocate(iBufferSize);
        }
    }

    @Override
    public void recycle(ByteBuffer bbUsed) {
        if (bbUsed != null) {
            bbUsed.clear();
            m_sharedBuffers.add(bbUsed);
        }
    }
    
}
