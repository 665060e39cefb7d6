package com.valletro.util;

/**
 * A Tokenizer under the names its older callers use: countTokens is getLength, hasMoreTokens is
 * hasNext, nextToken2F/2I/2L are nextFloat/nextInt/nextLong, and skipToken reads past tokens.
 */
public interface IStringTokenizer extends Tokenizer {

    default int countTokens() {
        return getLength();
    }

    default boolean hasMoreTokens() {
        return hasNext();
    }

    default double nextToken2D() {
        return Double.parseDouble(nextToken());
    }

    default float nextToken2F() {
        return nextFloat();
    }

    default int nextToken2I() {
        return nextInt();
    }

    default long nextToken2L() {
        return nextLong();
    }

    /**
     * Reads past the next iCount tokens.
     */
    default void skipToken(int iCount) {
        for (int i = 0; i < iCount; i++) {
            nextToken();
        }
    }
}
