/*
 * Token reader backed by StringTokenizer. In forward mode each call goes straight to the
 * tokenizer. In backward mode (mode -1) all remaining tokens are first loaded into an array and
 * read from the last one down. getLength and hasNext report tokens not yet read in either mode.
 */
package com.valletro.util;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

class StringTokenReader extends AbstractTokenReader {

    private StringTokenizer tokenizer;
    private int remaining;
    private String[] tokens = null;

    StringTokenReader(String content, String delimiters) {
        super(content, delimiters);
    }

    /**
     * Drains the tokenizer into tokens and leaves remaining at the last index. Example: "a b c"
     * gives [a,b,c] with remaining 2, so nextToken returns c, b, a, and hasNext is false at -1.
     */
    private void loadTokens() {
        this.tokens = new String[remaining = tokenizer.countTokens()];
        int i = 0;

        while (tokenizer.hasMoreTokens()) {
            tokens[i++] = tokenizer.nextToken();
        }

        --remaining;
    }

    // mode -1 reads the tokens backward from the preloaded array
    @Override
    public int getLength() {
        return mode == -1 ? remaining + 1 : tokenizer.countTokens();
    }

    @Override
    public void setDelimiters(char d1, char d2) {
        ExceptionThrower.throwUnsupported("Unsupported Operation #wrapDelimiter(char,char)");
    }

    @Override
    public void clearResource() {
        super.clearResource();

        tokens = null;
        tokenizer = null;
    }

    @Override
    public boolean hasNext() {
        return mode == -1 ? remaining >= 0 : tokenizer.hasMoreTokens();
    }

    @Override
    protected void onTextChanged(String content, String delimiters) {
        tokenizer = new StringTokenizer(content, delimiters);

        if (mode == -1) {
            loadTokens();
        }
    }

    /**
     * Switching to mode 1 drops the array. Any other mode loads whatever the tokenizer still
     * holds, so tokens already read forward are not included.
     */
    @Override
    protected void onModeChanged(byte mode) {
        if (mode == 1) {
            tokens = null;
            remaining = -1;
        } else {
            loadTokens();
        }
    }

    @Override
    public String nextToken() {
        if (mode == -1) {
            if (remaining < 0) {
                throw new NoSuchElementException();
            }

            return tokens[remaining--];
        }

        return tokenizer.nextToken();
    }
}
