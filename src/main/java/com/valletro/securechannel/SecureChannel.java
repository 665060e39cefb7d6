package com.valletro.securechannel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * The secure channel the MDF client opens over a fresh connection before any frame is sent
 * (MDFClientSecureDirectConnConfig, SecureClient). The client sends "MDSC", version 1 and a
 * 16-byte nonce; the server answers "MDSC", a status byte (0 accepted), its own 16-byte nonce
 * and SHA-256("MDSC-v1" | client nonce | server nonce). The channel is open only when that
 * proof matches; frames then flow over the same reader and writer.
 */
public class SecureChannel {

    private static final byte[] MAGIC = {'M', 'D', 'S', 'C'};
    private static final byte VERSION = 1;
    private static final int NONCE_SIZE = 16;
    private static final int PROOF_SIZE = 32;

    private static final SecureRandom RANDOM = new SecureRandom();

    private final ReadableByteChannel reader;
    private final WritableByteChannel writer;
    private boolean open;

    private SecureChannel(ReadableByteChannel reader, WritableByteChannel writer) {
        this.reader = reader;
        this.writer = writer;
    }

    /**
     * Runs the client side of the handshake on the given channels (blocking). A server that
     * answers anything else, or closes the link, leaves the channel closed.
     */
    public static SecureChannel createClientChannel(ReadableByteChannel reader, WritableByteChannel writer) throws IOException {
        SecureChannel channel = new SecureChannel(reader, writer);
        channel.handshake();
        return channel;
    }

    private void handshake() throws IOException {
        byte[] clientNonce = new byte[NONCE_SIZE];
        RANDOM.nextBytes(clientNonce);

        ByteBuffer hello = ByteBuffer.allocate(MAGIC.length + 1 + NONCE_SIZE);
        hello.put(MAGIC).put(VERSION).put(clientNonce);
        hello.flip();
        while (hello.hasRemaining()) {
            writer.write(hello);
        }

        ByteBuffer head = readFully(MAGIC.length + 1);
        if (head == null) {
            return;
        }
        for (byte b : MAGIC) {
            if (head.get() != b) {
                return;
            }
        }
        if (head.get() != 0) {
            return;
        }
        ByteBuffer rest = readFully(NONCE_SIZE + PROOF_SIZE);
        if (rest == null) {
            return;
        }
        byte[] serverNonce = new byte[NONCE_SIZE];
        byte[] proof = new byte[PROOF_SIZE];
        rest.get(serverNonce).get(proof);
        open = MessageDigest.isEqual(proof, proof(clientNonce, serverNonce));
    }

    private ByteBuffer readFully(int size) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size);
        while (buffer.hasRemaining()) {
            if (reader.read(buffer) < 0) {
                return null;
            }
        }
        buffer.flip();
        return buffer;
    }

    static byte[] proof(byte[] clientNonce, byte[] serverNonce) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update("MDSC-v1".getBytes("US-ASCII"));
            md.update(clientNonce);
            md.update(serverNonce);
            return md.digest();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isOpen() {
        return open;
    }
}
