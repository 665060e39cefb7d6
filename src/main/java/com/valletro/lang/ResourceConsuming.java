package com.valletro.lang;

import app.core.Clearable;

/**
 * A holder of resources released through clearResource(); the name the struc, bind and data
 * types use for app.core.Clearable.
 */
public interface ResourceConsuming extends Clearable {
}
