/*
 * Checked error raised when a chain stage cannot handle its input.
 */
package app.feed3;

public class ChainException extends Exception {
    public ChainException(String msg) {super(msg);}
}
