/*
 * Declares an empty final class that holds no state or behavior.
 */
package app.fragments;

public final class Placeholder {
}
