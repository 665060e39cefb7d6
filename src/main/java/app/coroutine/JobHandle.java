package app.coroutine;

/** A running job that can be attached to a ContextHolder. */
public interface JobHandle {
}
