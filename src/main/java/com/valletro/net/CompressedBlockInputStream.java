package com.valletro.net;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads a stream sent as compressed blocks: each block is a big-endian int with the compressed
 * length, an int with the inflated length, then that many zlib-deflated bytes. Bytes are handed
 * out block by block as they are inflated.
 */
public class CompressedBlockInputStream extends InputStream {
    private final DataInputStream in;
    private final Inflater inflater = new Inflater();
    private byte[] block = new byte[0];
    private int pos;
    private int end;

    public CompressedBlockInputStream(InputStream in) {
        this.in = new DataInputStream(in);
    }

    /** Reads and inflates the next block; false at the end of the stream. */
    private boolean fill() throws IOException {
        final int compressed;
        try {
            compressed = in.readInt();
        } catch (EOFException e) {
            return false;
        }
        final int raw = in.readInt();
        if (compressed < 0 || raw < 0) {
            throw new IOException("Invalid block header: " + compressed + "/" + raw);
        }
        final byte[] input = new byte[compressed];
        in.readFully(input);
        if (block.length < raw) {
            block = new byte[raw];
        }
        inflater.reset();
        inflater.setInput(input);
        try {
            end = inflater.inflate(block, 0, raw);
        } catch (DataFormatException e) {
            throw new IOException(e);
        }
        pos = 0;
        return true;
    }

    @Override
    public int read() throws IOException {
        while (pos >= end) {
            if (!fill()) {
                return -1;
            }
        }
        return block[pos++] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        while (pos >= end) {
            if (!fill()) {
                return -1;
            }
        }
        final int n = Math.min(len, end - pos);
        System.arraycopy(block, pos, b, off, n);
        pos += n;
        return n;
    }

    @Override
    public int available() throws IOException {
        return end - pos;
    }

    @Override
    public void close() throws IOException {
        inflater.end();
        in.close();
    }
}
