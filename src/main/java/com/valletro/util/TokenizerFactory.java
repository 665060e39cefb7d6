/*
 * Static entry points delegate to one shared factory instance: create always yields a
 * StringTokenReader, createSimple always a DelimitedTokenReader, and createAuto picks between them
 * by delimiter length.
 */
package com.valletro.util;

/**
 * Factory to create <code>Tokenizer</code> based on delimiter length at runtime
 * Create <code>DelimitedTokenReader</code> for single character delimiter else <code>StringTokenReader</code>
 */
public class TokenizerFactory {

    private static TokenizerFactory INSTANCE = new TokenizerFactory();

    protected TokenizerFactory() {
    }

    public static Tokenizer create(String input, String delimiter) {
        return INSTANCE.createWrapped(input, delimiter);
    }

    public static Tokenizer createSimple(String input, String delimiter) {
        return new DelimitedTokenReader(input, delimiter);
    }

    public static Tokenizer createAuto(String input, String delimiter) {
        return INSTANCE.selectAndCreate(input, delimiter);
    }

    protected Tokenizer createWrapped(String input, String delimiter) {
        return new StringTokenReader(input, delimiter);
    }

    /**
     * A null delimiter throws at length(). For example, "||" goes to StringTokenReader, while ","
     * or "" goes to DelimitedTokenReader. The long case goes through static create, so INSTANCE's
     * createWrapped is used rather than this object's.
     */
    protected Tokenizer selectAndCreate(String input, String delimiter) {
        if (delimiter.length() > 1) {
            return create(input, delimiter);
        }
        return createSimple(input, delimiter);
    }
}
