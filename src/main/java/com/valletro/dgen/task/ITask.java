package com.valletro.dgen.task;

public interface ITask {

    /**
     * Shared marker messages. TaskMessage does not override equals, so tasks match these markers
     * by identity.
     */
    static TaskMessage START = new TaskMessage();
    static TaskMessage END   = new TaskMessage();

    /**
     * Do the work on the data coming from parent.
     * 
     * @param input
     *            obj from parent
     * @return object to pass to all children tasks
     */
    Object work(Object input) throws PipelineTaskException;

    /**
     * Add sub task to current task.
     * 
     * @param oSubTask
     */
    ITask subTask(ITask oSubTask);

    /**
     * Get the last ITask in the chain that will be executed
     */
    ITask getEnd();

}
