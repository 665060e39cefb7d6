package com.valletro.dataManager;

import java.nio.ByteBuffer;

/**
 * Contract for acquiring a ByteBuffer of a given size and releasing it back to the pool.
 */
public interface ByteBufferPool {
    void release(ByteBuffer buf);
    ByteBuffer acquire(int size, boolean isCopiedByNetwork);
}
