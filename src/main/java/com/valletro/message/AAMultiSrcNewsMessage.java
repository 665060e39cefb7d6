package com.valletro.message;

/**
 * A news request over several news sources: the cached-news request with its list of source ids.
 */
public class AAMultiSrcNewsMessage extends AACachedNewsMessage {
}
