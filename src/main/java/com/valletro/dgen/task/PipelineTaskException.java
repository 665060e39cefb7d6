/*
 * Checked exception for pipeline failures, such as an input of the wrong type or a missing zip
 * entry.
 */
package com.valletro.dgen.task;

public class PipelineTaskException extends Exception {

    private static final long serialVersionUID = -7337017472795398157L;

    public PipelineTaskException() {
        super();
    }

    public PipelineTaskException(String message) {
        super(message);
    }

}
