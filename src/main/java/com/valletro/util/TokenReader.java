/*
 * Sequential reader of string tokens, with numeric conversions of the next token.
 */
package com.valletro.util;

public interface TokenReader {
    float nextFloat();

    int nextInt();

    long nextLong();

    boolean hasNext();

    String nextToken();
}
