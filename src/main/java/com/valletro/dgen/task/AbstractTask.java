/*
 * Runs one stage of a task tree. work sorts each input by kind: null goes to workOnNullInput, a
 * TaskMessage goes to passTaskMessage, and anything else goes to workImpl after a cast to I. The
 * stage's output is then handed to every sub task in order. Each child's result replaces the one
 * before, so a stage returns its last child's result, or its own output when it has no children.
 * The spec number read from spec-type messages is kept per task instance.
 */
package com.valletro.dgen.task;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTask<I, O> implements ITask {

    /**
     * Starts at 0 and changes only when a message arrives whose TYPE string equals SPEC_TYPE.
     */
    private int              iSpec;
    private List<ITask>      m_aoSubTasks;

    /** {@inheritDoc} */
    @Override
    public ITask subTask(ITask oSubTask) {
        if (m_aoSubTasks == null) {
            m_aoSubTasks = new ArrayList<>();
        }
        m_aoSubTasks.add(oSubTask);
        return oSubTask;
    }

    /** {@inheritDoc} */
    @Override
    public ITask getEnd() {
        // Follows only the first sub task, recursively. With children A then B, the end is A's
        // end, not B's.
        return (m_aoSubTasks != null && m_aoSubTasks.size() > 0) ? m_aoSubTasks.get(0).getEnd() : this;
    }

    /** {@inheritDoc} */
    @SuppressWarnings("unchecked")
    @Override
    public final Object work(Object input) throws PipelineTaskException {

        Object oOutput;
        // A null input still reaches the children, as whatever workOnNullInput returns.
        if (input == null) {
            O oOutput1 = workOnNullInput();
            oOutput = delegateSubTask(oOutput1);
        } else if (input instanceof TaskMessage) {
            Object oOutput1 = passTaskMessage((TaskMessage) input);
            oOutput = delegateSubTask(oOutput1);

        } else {
            try {
                oOutput = workAndDelegateImpl((I) input);
            } catch (ClassCastException e) {
                throw new PipelineTaskException("Incorrect input type: " + e.getMessage());
            }
        }
        return oOutput;
    }

    protected O workOnNullInput() {
        return null;
    }

    protected Object passTaskMessage(TaskMessage in) {
        if (in.getString(TaskMessage.TYPE).equals(TaskMessage.SPEC_TYPE)) {
            iSpec = in.getInt(TaskMessage.SPEC);
        }
        return in;
    }

    @SuppressWarnings("unchecked")
    protected Object delegateSubTask(Object output) throws PipelineTaskException {
        Object result;
        if (m_aoSubTasks == null || m_aoSubTasks.size() == 0) {
            result = output;
        } else {
            result = null;
            // Every child gets the same output object, and the loop keeps only the last child's
            // result.
            for (ITask oTask : m_aoSubTasks) {
                result = oTask.work(output);
            }
        }
        return result;
    }

    protected Object workAndDelegateImpl(I in) throws PipelineTaskException {
        O out = workImpl(in);
        return delegateSubTask(out);
    }

    protected abstract O workImpl(I in);

    protected boolean isSpecGreaterOrEqual(int iExpectedSpec) {
        return iSpec >= iExpectedSpec;
    }

}
