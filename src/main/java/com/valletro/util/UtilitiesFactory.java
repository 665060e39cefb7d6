package com.valletro.util;

/**
 * The tokenizer factory under the names its older callers use. createTokenizer picks the reader
 * by delimiter length (TokenizerFactory.createAuto); createSingleDelimTokenizer always uses the
 * single-character DelimitedTokenReader.
 */
public class UtilitiesFactory {

    public static IStringTokenizer createTokenizer(String sText, String sDelimiters) {
        return (IStringTokenizer) TokenizerFactory.createAuto(sText, sDelimiters);
    }

    public static IStringTokenizer createSingleDelimTokenizer(String sText, String sDelimiters) {
        return (IStringTokenizer) TokenizerFactory.createSimple(sText, sDelimiters);
    }
}
