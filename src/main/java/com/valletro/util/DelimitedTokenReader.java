/*
 * Splits text into tokens at delimiter2, the first character of the delimiters string, reading
 * left to right or, when mode is -1, right to left. hasNext finds the next boundary and caches it
 * in end, so repeated hasNext calls do not rescan. nextToken cuts the text between start and end,
 * and advanceToken steps past the delimiter and clears end. Changing the text or the mode restarts
 * the scan through resetPosition.
 */
package com.valletro.util;

import java.util.NoSuchElementException;

class DelimitedTokenReader extends AbstractTokenReader {

    protected static byte NONE = -1;
    protected static byte BACKWARD = -2;
    protected static byte FORWARD = +1;

    protected int start;
    protected int end;
    protected int limit;
    protected int count;
    protected char delimiter2;
    protected byte direction;

    public DelimitedTokenReader(String content, String delimiters) {
        super(content, delimiters);
        this.direction = FORWARD;
    }

    /**
     * Returns false once start reaches limit, and true at once if end is already set. Otherwise
     * end becomes the next delimiter2 index at or after start, or limit if there is none. Example
     * with "," and "a,b": end 1 gives "a", start 2 finds nothing so end 3 gives "b", then start 4
     * stops. A leading delimiter yields an empty first token; a trailing one yields none.
     */
    private boolean advanceForward() {
        int newEnd = 0;

        if (start >= limit) {
            return false;
        }

        if (end != NONE) {
            return true;
        }

        if (this.delimiterSet) {
            if (this.text.charAt(start) == (delimiter)) {
                // level counts nested delimiter characters against quoteChar closers, and the
                // delimiter2 search begins after the matching closer, so a delimiter2 inside that
                // span does not split the token.
                if (enabled) {
                    int index = start;
                    int level = 1;
                    while (++index < text.length()) {
                        if (text.charAt(index) == (quoteChar) && --level <= 0) {
                            break;
                        }

                        if (text.charAt(index) == (delimiter)) {
                            ++level;
                        }
                    }

                    newEnd = text.indexOf(delimiter2, index);
                } else {
                    int fromIndex = start;
                    int before;
                    for (int i = 0; i < 0xffff; i++) {
                        newEnd = text.indexOf(delimiter2, fromIndex);
                        if (newEnd == -1) {
                            break;
                        }

                        before = text.charAt(newEnd - 1);
                        if (before == (quoteChar)) {
                            break;
                        } else {
                            fromIndex = newEnd + direction;
                        }
                    }
                }
            } else {
                newEnd = text.indexOf(delimiter2, start);
            }
        } else {
            newEnd = text.indexOf(delimiter2, start);
        }

        end = newEnd == NONE ? this.limit : newEnd;

        return true;
    }

    /**
     * end becomes one past the previous delimiter2 at or before start (0 if there is none), and
     * start is bumped to an exclusive bound for substring(end, start). Example with "a,b": start 2
     * finds the comma at 1, giving end 2, start 3 and token "b". advanceToken then sets start to 2
     * - 2 = 0, which finds no comma, giving end 0, start 1 and token "a".
     */
    private boolean advanceBackward() {
        int lastIndex = 0;

        if (start < 0) {
            return false;
        }

        if (end != NONE) {
            return true;
        }

        if (this.delimiterSet) {
            if (text.charAt(start) == (quoteChar)) {
                if (enabled) {
                    int index = start;
                    int level = 0;
                    while (index-- > 0) {
                        if (text.charAt(index) == quoteChar) {
                            ++level;
                        }

                        if (text.charAt(index) == delimiter && --level <= 0) {
                            break;
                        }
                    }

                    lastIndex = text.lastIndexOf(delimiter2, index);
                } else {
                    int fromIndex = start;

                    for (int i = 0; i < 0xffff; i++) {
                        lastIndex = text.lastIndexOf(delimiter2, fromIndex);

                        if (lastIndex == -1 || text.charAt(lastIndex + 1) == delimiter) {
                            break;
                        }

                        fromIndex = lastIndex + direction;
                    }
                }
            } else {
                lastIndex = text.lastIndexOf(delimiter2, start);
            }
        } else {
            lastIndex = text.lastIndexOf(delimiter2, start);
        }

        end = (lastIndex == -1 ? -1 : lastIndex) + 1;
        ++start;

        return true;
    }

    // mode -1 scans the text backward
    private void resetPosition() {
        this.end = -1;

        if (mode == -1) {
            start = text.length() - 1;
            limit = 0;
            direction = BACKWARD;
        } else {
            start = 0;
            limit = text.length();
            direction = FORWARD;
        }

        if (start == limit && mode != -1) {
            end = limit;
        }
    }

    /**
     * Counts tokens once by walking the whole text with skip, then restores start and end. The
     * result stays cached in count until onTextChanged resets it to NONE.
     */
    public int getLength() {
        if (count == NONE) {
            int previousStart = start;
            int previousEnd = end;
            resetPosition();
            int capacity = 0;

            while (hasNext()) {
                skip(); // No copying into String
                ++capacity;
            }

            this.count = capacity;
            start = previousStart;
            end = previousEnd;
        }

        return count;
    }

    public boolean hasNext() {
        return mode == -1 ? advanceBackward() : advanceForward();
    }

    @Override
    protected void onTextChanged(String content, String delimiters) {
        resetPosition();
        delimiter2 = Strings.isNullOrEmptyString(delimiters) ? (char) NONE : delimiters.charAt(0);
        count = NONE;
    }

    @Override
    protected void onModeChanged(byte mode) {
        resetPosition();
    }

    @Override
    protected void onDelimiterChanged(char d1, char d2) {
    }

    /**
     * In forward mode this moves one past the delimiter. In backward mode the -2 moves back over
     * both the delimiter and the exclusive bound that advanceBackward added.
     */
    protected void advanceToken() {
        start = end + direction;
        end = NONE;
    }

    @Override
    public String nextToken() {
        if (end == NONE && !hasNext()) {
            throw new NoSuchElementException();
        }

        String token = mode == -1 ? text.substring(end, start) : text.substring(start, end);
        advanceToken();
        return token;
    }

    public boolean skip() {
        if (!hasNext()) {
            return false;
        }

        advanceToken();
        return true;
    }
}
