package com.valletro.lang;

/**
 * Interface for encoder/decoder
 * @param <I> input type
 * @param <O> output type
 */
public interface Coder<I, O> {

    /**
     * Decodes into the given output, while encode returns its output.
     */
    void decode(I iInput, O iOutput);

    O encode(I iInput);
}
