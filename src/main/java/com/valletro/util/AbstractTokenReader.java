/*
 * Base for token readers that keeps the input text, label, mode and delimiter settings and hands
 * the actual tokenizing to subclasses through hooks. initialize calls onTextChanged, setMode calls
 * onModeChanged, and setDelimiters calls onDelimiterChanged. The numeric readers convert nextToken
 * with Strings.
 */
package com.valletro.util;

abstract class AbstractTokenReader implements IStringTokenizer {

    protected byte mode = 1;

    protected String text;
    protected String label;

    protected boolean delimiterSet = false;
    protected char quoteChar;
    protected char delimiter;

    protected boolean enabled = false;

    /**
     * onTextChanged runs from this constructor, before subclass field initializers. setMode(1)
     * then matches the initial mode and returns false, so onModeChanged is not called here.
     */
    public AbstractTokenReader(String text, String label) {
        initialize(text, label);
        setMode((byte) 1);
    }

    protected abstract void onTextChanged(String text, String label);

    protected abstract void onModeChanged(byte mode);

    protected void onDelimiterChanged(char delimiter, char quoteChar) {

    }

    @Override
    public float nextFloat() {
        return Strings.toFloat(nextToken());
    }

    @Override
    public void setDelimiters(char delimiter, char quoteChar) {
        delimiterSet = true;
        this.delimiter = delimiter;
        this.quoteChar = quoteChar;
        onDelimiterChanged(delimiter, quoteChar);
    }

    @Override
    public int nextInt() {
        return Strings.toInt(nextToken());
    }

    @Override
    public void clearResource() {
        this.label = null;
        this.text = null;
    }

    @Override
    public long nextLong() {
        return Strings.toLong(nextToken());
    }

    public boolean initialize(String text, String label) {
        this.text = text;
        this.label = label;
        onTextChanged(text, label);
        return true;
    }

    /**
     * Only a different mode resets the reader by re-running initialize with the stored text, so
     * onTextChanged fires before onModeChanged.
     */
    public boolean setMode(byte mode) {
        if (this.mode != mode) {
            this.mode = mode;
            initialize(text, label);
            onModeChanged(mode);
            return true;
        }
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
