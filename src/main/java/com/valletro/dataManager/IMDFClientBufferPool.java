/*
 * Hands out byte buffers of a requested size, heap or direct, and takes them back.
 */
package com.valletro.dataManager;

import java.nio.ByteBuffer;

public interface IMDFClientBufferPool
{
	ByteBuffer acquire(final int iSize, final boolean bDirect);

	void recycle(final ByteBuffer oByteBuffer);
}
