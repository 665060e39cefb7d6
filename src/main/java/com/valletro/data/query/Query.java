/*
 * Shared query keys for a filter key, filter arguments and sorting, plus a "*" value meaning all;
 * each constant is set by its own static method.
 */
package com.valletro.data.query;

public interface Query {

	CharSequence FILTER_KEY = initFilterKey();
	static CharSequence initFilterKey() {
		return "filter.key";
	}

	CharSequence FILTER_ARGS = initFilterArgs();
	static CharSequence initFilterArgs() {
		return "filter.args";
	}

	CharSequence ALL = initAll();
	static CharSequence initAll() {
		return "*";
	}

	CharSequence SORT = initSort();
	static CharSequence initSort() {
		return "sort";
	}
}
