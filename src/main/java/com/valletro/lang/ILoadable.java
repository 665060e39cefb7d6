package com.valletro.lang;

import java.util.Properties;

/**
 * Something set up from a set of properties.
 */
public interface ILoadable {

	void load(Properties oProp);
}
