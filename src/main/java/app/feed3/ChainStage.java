/*
 * Base for linked processing stages. process sorts each input into null, a control Record or data,
 * and continueChain hands the result to every successor in the order they were linked. Records go
 * through applyRecord and then keep travelling down the chain, so every stage sees them.
 */
package app.feed3;

import java.util.ArrayList;
import java.util.List;

public abstract class ChainStage<I, O> implements Stage {
    private List<Stage> successors;
    private int specValue;

    @Override
    public Stage link(final Stage successor) {
        if (successors == null) {successors = new ArrayList<Stage>();}
        successors.add(successor);
        return successor;
    }

    @Override
    public final Object process(final Object input) throws ChainException {
        if (input == null) {return continueChain(defaultOutput());}

        if (input instanceof Record) {return continueChain(applyRecord((Record) input));}

        try {return processInput((I) input);}
        catch (ClassCastException CCE) {
            CCE.printStackTrace();
            throw new ChainException("Incorrect input type: " + CCE.getMessage());
        }
    }

    protected Object continueChain(final Object input) throws ChainException {
        // A stage with no successors is the end of the chain and returns its input as the result.
        if ((successors == null) || (successors.size() == 0)) {return input;}

        Object out = null;

        // Each successor gets the same input; when there are several, only the last one's result
        // is returned.
        for (final Stage stage : successors) {
            out = stage.process(input);
        }

        return out;
    }

    protected Object applyRecord(final Record record) {
        // An empty Record, such as a batch marker, yields "" for type, so specValue stays
        // unchanged.
        if (record.getString("type").equals("task.spec.type")) {specValue = record.getInt("spec");}
        return record;
    }

    protected Object processInput(final I input) throws ChainException {return continueChain(transform(input));}

    protected O defaultOutput() {return null;}

    protected abstract O transform(I input) throws ChainException;
}
