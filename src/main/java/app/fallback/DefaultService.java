/*
 * Final subclass of DefaultServiceBase that adds no members of its own.
 */
package app.fallback;

public final class DefaultService extends DefaultServiceBase {

}
