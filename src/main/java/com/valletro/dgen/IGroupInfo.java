package com.valletro.dgen;

import com.valletro.dgen.task.ITask;

import java.util.Collection;

/**
 * The readable and configurable group information
 *
 */
public interface IGroupInfo
{

	/**
	 * Sets whether this group is enabled or not.
	 * @param bEnabled The group enabled flag
	 */
	void setEnabled(boolean bEnabled);

	/**
	 * Gets whether this group is enabled or not.
	 * @return The group enabled flag
	 */
	boolean isEnabled();

	/**
	 * Gets the name of group.
	 * @return The name of group
	 */
	CharSequence getName();

	/**
	 * Gets the extension of group.
	 * @return The extension
	 */
	CharSequence getExtension();
	
	/**
	 * Gets the output URI of this group in the local file system.
	 * @return the local URI
	 */
	CharSequence getOutputURI();
	
	/**
	 * Sets the output URI in the local file system.
	 * @param csURI the local URI
	 */
	void setOutputURI(CharSequence csURI);
	
	/**
	 * Gets the remote URL of this group.
	 * @return the remote URL
	 */
	CharSequence getRemoteURI();
	
	/**
	 * Sets the remote URL of this group.
	 * @param csURI the remote URL
	 */
	void setRemoteURI(CharSequence csURI);

	/**
	 * Gets the max retries for this group.
	 * @return The max retries
	 */
	int getMaxRetries();

	/**
	 * Gets the digest after synchronized.
	 * @return The digest of the group
	 */
	String getDigest();

	/**
	 * Gets the timestamp of the group's digest file.
	 * @return The timestamp of digest file
	 */
	long getTimestamp();
	
	/**
	 * Gets the debugging information.
	 * @return The debugging info
	 */
	String getDebugInfo();
	
	/**
	 * Sets the execution task
	 * @param oTask The implementation of the <code>ITask</code>
	 */
	void setTask(ITask oTask);

	/**
	 * Gets the execution task
	 * @return The implementation of the <code>ITask</code>
	 */
	ITask getTask();

	/**
	 * Gets the parent name of this group.
	 * @return the parent name
	 */
	CharSequence getParent();

	/**
	 * Adds a subgroup info to this group.
	 * <p>
	 * The subgroup info will be consumed with this group.
	 * @param oSubGroup the child group
	 */
	void addSubGroup(IGroupInfo oSubGroup);
	
	/**
	 * Gets the subgroup info to be consumed by this group.
	 * <p>
	 * The output of the group info will be deliverred to the subgroups.
	 * @return The collection of subgroup info
	 */
	Collection<IGroupInfo> getSubGroups();
	
	/**
	 * Sets the inputs of this group.
	 * @param aoInputs the input objects
	 */
	void setInput(Object[] aoInputs);
	
	/**
	 * Gets the inputs of this group.
	 * @return the inputs
	 */
	Object[] getInput();

}
