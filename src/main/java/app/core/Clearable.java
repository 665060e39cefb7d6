/*
 * Declares one no-argument, no-result method for implementers to clear what they hold.
 */
package app.core;

public interface Clearable {
    void clearResource();
}
