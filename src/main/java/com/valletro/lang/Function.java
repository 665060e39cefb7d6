package com.valletro.lang;

/**
 * A function of one argument: the filters and visitors the data masters and chart models take.
 */
public interface Function<P, R> {

	R apply(P oParam);
}
