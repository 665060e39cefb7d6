/*
 * Declares a one-method conversion from an S value to an R.
 */
package app.function;

public interface Converter<S, R> {

    R convert(S source);

}
