/*
 * Declares an empty final class with no fields or methods.
 */
package com.valletro.mwinner.util;

public final class UtilMarker {}
