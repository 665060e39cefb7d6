package app.execution;

import java.util.concurrent.Executor;

/** Runs tasks on the threads of one kind of service (see app.services). */
public abstract class ExecutionService implements Executor {
}
