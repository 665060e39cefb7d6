/*
 * Fans an Object[] input out element by element to the sub tasks, so three elements give three
 * runs of the children. Returns the input itself, not any child result.
 */
package com.valletro.dgen.task;

public class StarterTask extends AbstractTask<Object, Object> {

    @Override
    protected Object workAndDelegateImpl(Object in) throws PipelineTaskException {
        if (in instanceof Object[]) {
            for (Object obj : (Object[]) in) {
                delegateSubTask(obj);
            }
        } else {
            delegateSubTask(in);
        }
        return in;
    }

    @Override
    protected Object workImpl(Object input) {
        return input;
    }

}
