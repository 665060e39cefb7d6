package com.valletro.lang;

import app.core.Duplicable;

/**
 * The name the struc, context and model types use for app.core.Duplicable.
 */
public interface IDuplicable<D> extends Duplicable<D> {
}
