/*
 * Splits an Object[] input so that each element travels the successor chain separately, and stores
 * each result at that element's index; any other input passes on whole.
 */
package app.feed3;

public class ArrayStage extends ChainStage<Object, Object> {
    @Override
    protected Object processInput(final Object input) throws ChainException {
        // An int[] is not an Object[], so it is forwarded as one value.
        if (input instanceof Object[]) {
            final Object[] inputArray = (Object[]) input;
            final Object[] outputs = new Object[inputArray.length];
            int idx = 0;
            for (final Object obj : inputArray) {
                outputs[idx++] = continueChain(obj);
            }

            return outputs;
        }

        return continueChain(input);
    }

    @Override
    protected Object transform(final Object in) {return in;}
}
