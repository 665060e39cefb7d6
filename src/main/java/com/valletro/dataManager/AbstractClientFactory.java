/*
 * Reads typed settings from a configuration map whose keys are a type, optionally followed by
 * ".sessionId" and ".participantId". readString and readStringOrDefault build that key the same
 * way and return the trimmed value. readFloat and readInt parse the readString result and fall
 * back to a default the caller supplies.
 */
package com.valletro.dataManager;

import com.valletro.util.Strings;
import com.valletro.util.TaggedLogger;

import java.util.Map;

class AbstractClientFactory extends TaggedLogger {

    protected float readFloat(Map<Object, Object> config, String type, String sessionId, String participantId,
	                          float default_float_value) {
	try {
	    // Only a NumberFormatException falls back to the default; any other exception from parsing
	    // propagates to the caller.
	    return Strings.toFloat(this.readString(config, type, sessionId, participantId));
	} catch (NumberFormatException e) {
	    return default_float_value;
	}
    }

    protected int readInt(Map<Object, Object> config, String type, String sessionId, String participantId,
	                      int default_int_value) {
	return Strings.toIntOrDefault(this.readString(config, type, sessionId, participantId), default_int_value);
    }

    protected String readString(final Map<Object, Object> config, String type, String sessionId, String participantId) {
	Object obj = null;
	if (config != null) {
	    // Example: type "rate", session "s1" and an empty participant give the key "rate.s1"; a
	    // null or empty part is skipped together with its dot.
	    final StringBuilder sb = new StringBuilder(type);
	    if (!Strings.isNullOrEmptyString(sessionId)) {
		sb.append('.');
		sb.append(sessionId);
	    }
	    if (!Strings.isNullOrEmptyString(participantId)) {
		sb.append('.');
		sb.append(participantId);
	    }
	    obj = config.get(sb.toString());
	}
	// A null config or an absent key yields an empty string rather than null.
	if (obj == null)
	    return "";
	return obj.toString().trim();
    }

    protected String readStringOrDefault(Map<Object, Object> config, String type, String sessionId, String participantId,
	                                     String default_value) {
	Object obj=null;
	if (config != null) {
	    final StringBuilder sb = new StringBuilder(type);
	    if (!Strings.isNullOrEmptyString(sessionId)) {
		sb.append('.');
		sb.append(sessionId);
	    }
	    
	    if (!Strings.isNullOrEmptyString(participantId)) {
		sb.append('.');
		sb.append(participantId);
	    }
	    obj = config.get(sb.toString());
	}

	// Unlike readString, an absent key returns the caller's default, which may itself be null.
	if (obj == null) {
	    return default_value;
	}
	return obj.toString().trim();
    }

    protected AbstractClientFactory() {
	super();
    }

}
