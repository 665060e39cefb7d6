/*
 * Wraps one channel given at construction and passes every call straight to it, keeping casts of
 * that channel for each byte-channel interface it implements. Reads, writes, gathering writes and
 * scattering reads each use their own cached reference, while close and isOpen use the base
 * channel. If the wrapped channel lacks one of these interfaces, that field stays null and the
 * matching methods throw NullPointerException.
 */
package com.valletro.net;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.Channel;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.InterruptibleChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * A proxy to wrap the true channel when the true one is decided not at time of creation. For example: The true channel
 * is a 'SSL encrypted channel' or 'Unencrpyted bytes channel' depending on runtime decision.
 *
 */
public class WrapChannel implements Closeable, ByteChannel, Channel, GatheringByteChannel, InterruptibleChannel,
		ReadableByteChannel, ScatteringByteChannel, WritableByteChannel {
	/**
	 * Base reference that close and isOpen use, so it must be non-null.
	 */
	private Channel m_oChannel = null;
	private GatheringByteChannel m_oGatheringByteChannel = null;
	private ReadableByteChannel m_oReadableByteChannel = null;
	private ScatteringByteChannel m_oScatteringByteChannel = null;
	private WritableByteChannel m_oWritableByteChannel = null;

	/**
	 * @param oChannel
	 *            The channel all calls are delegated to.
	 */
	public WrapChannel(Channel oChannel) {
		m_oChannel = oChannel;
		// Each check is independent: a SocketChannel implements all four interfaces and fills
		// every field, while a plain ReadableByteChannel fills only the readable one.
		if (oChannel instanceof GatheringByteChannel) {
			m_oGatheringByteChannel = (GatheringByteChannel) oChannel;
		}
		if (oChannel instanceof ReadableByteChannel) {
			m_oReadableByteChannel = (ReadableByteChannel) oChannel;
		}
		if (oChannel instanceof ScatteringByteChannel) {
			m_oScatteringByteChannel = (ScatteringByteChannel) oChannel;
		}
		if (oChannel instanceof WritableByteChannel) {
			m_oWritableByteChannel = (WritableByteChannel) oChannel;
		}
	}

	@Override
	public void close() throws IOException {
		m_oChannel.close();
	}

	@Override
	public int read(ByteBuffer oDst) throws IOException {
		return m_oReadableByteChannel.read(oDst);
	}

	@Override
	public boolean isOpen() {
		return m_oChannel.isOpen();
	}

	@Override
	public int write(ByteBuffer oSrc) throws IOException {
		return m_oWritableByteChannel.write(oSrc);
	}

	/**
	 * Array writes need a GatheringByteChannel; a channel that is only a WritableByteChannel does
	 * not serve them.
	 */
	@Override
	public long write(ByteBuffer[] aSrcs) throws IOException {
		return m_oGatheringByteChannel.write(aSrcs);
	}

	@Override
	public long write(ByteBuffer[] aSrcs, int iOffset, int iLength) throws IOException {
		return m_oGatheringByteChannel.write(aSrcs, iOffset, iLength);
	}

	/**
	 * Array reads need a ScatteringByteChannel, even when single-buffer reads work.
	 */
	@Override
	public long read(ByteBuffer[] aDsts) throws IOException {
		return m_oScatteringByteChannel.read(aDsts);
	}

	@Override
	public long read(ByteBuffer[] aDsts, int iOffset, int iLength) throws IOException {
		return m_oScatteringByteChannel.read(aDsts, iOffset, iLength);
	}
}
