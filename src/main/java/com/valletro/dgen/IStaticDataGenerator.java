package com.valletro.dgen;

/**
 * Extends the manager with output sync URLs and a compression method setting.
 */
public interface IStaticDataGenerator extends IStaticDataManager
{

	/**
	 * Adds an output sync URL.
	 * @param zipURL the output URL
	 */
	void addOutputSyncURL(CharSequence zipURL);

	/**
	 * Removes an output sync URL.
	 * @param zipURL the output URL
	 */
	void removeOutputSyncURL(CharSequence zipURL);

	/**
	 * Sets the compression method.
	 * @param methodName the compression method name
	 */
	void setCompressionMethod(CharSequence methodName);


}
