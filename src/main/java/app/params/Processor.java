/*
 * Per-session codec contract. It decodes a header, a body or a whole message from ByteBuffers into
 * an R output, encodes a Criteria or a single record into output buffers with a CacheEngine and a
 * buffer pool, and answers length, support, required and index queries for each session id.
 */
package app.params;

import com.valletro.dataManager.ByteBufferPool;
import com.valletro.dataManager.CacheEngine;

import java.nio.ByteBuffer;

public interface Processor <S, R extends Criteria> {

	abstract void reset();

	abstract short getLength(short sessionId);
	
	abstract boolean isSupported(short sessionId);
	
	/**
	 * Unlike decodeHeader and decodeBody, this takes both buffers plus a timeout and an expiration
	 * time.
	 */
	abstract byte decodeFull(S connection, CacheEngine server, short sessionId, ByteBuffer in, ByteBuffer inBuffer, R out, long timeOut, long expirationTime);

	abstract int sizeOf(short sessionId, R request);

	abstract byte decodeHeader(S connection, CacheEngine server, short sessionID, ByteBuffer inBuffer, R out);
	
	abstract byte decodeBody(S connection, CacheEngine server, short sessionId, ByteBuffer in, R response);

	abstract int indexOf(short sessionId, Criteria response);

	abstract void encode(S connection, CacheEngine provider, short sessionId, ByteBuffer out, ByteBuffer outBuffer, Criteria response, ByteBufferPool pool);
	
	abstract byte encodeRecord(S connection, CacheEngine provider, short sessionId, ByteBuffer out, ByteBuffer outBuffer, R response);

	abstract short[] getFields();

	abstract boolean isRequired(short sessionId);

	abstract int getIndex(short request);
}
