/*
 * Combines Clearable and TokenReader and adds length, delimiter-with-quote settings and an on/off
 * switch.
 */
package com.valletro.util;

import app.core.Clearable;

public interface Tokenizer extends Clearable, TokenReader {

    int getLength();

    void setDelimiters(char delimiter, char quoteChar);

    void setEnabled(boolean enabled);
}
