package app.fallback;

/**
 * Base of the fallback service used when no other service is configured; it carries no state or
 * behaviour of its own.
 */
public abstract class DefaultServiceBase {
}
