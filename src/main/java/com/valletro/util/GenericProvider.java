/*
 * Generic marker interface that adds no members beyond those inherited from Clearable.
 */
package com.valletro.util;

import app.core.Clearable;

public interface GenericProvider<T> extends Clearable
{
}
