/*
 * Contract for a chain node: link adds a successor and process handles one input.
 */
package app.feed3;

public interface Stage {
    public Stage link(final Stage successor);

    public Object process(Object input) throws ChainException;
}
