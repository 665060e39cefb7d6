package com.valletro.dgen;

import com.valletro.dgen.task.ITask;
import com.valletro.lang.ILoadable;

import java.net.URI;
import java.util.Collection;
import java.util.List;

/**
 * Manages the static data groups and their digest descriptor.
 *
 */
public interface IStaticDataManager extends ILoadable
{

	/**
	 * Property key names for the settings that have matching setters. The default load in
	 * AbstractStaticDataManager reads none of them.
	 */
	String PROP_BASE_URI = "baseURI";
	String PROP_DESCRIPTION_URI = "descriptorURI";
	String PROP_NAME = "name";
	String PROP_REMOTE_URI = "remoteURI";
	
	/**
	 * Gets the name of this manager.
	 * @return The manager name
	 */
	CharSequence getName();

	/**
	 * Gets the base URI where the target static group resides.
	 * @return the base URI
	 */
	CharSequence getBaseURI();

	/**
	 * Sets the base URI of the target static group resides.
	 * @param csURI the base URI
	 */
	void setBaseURI(CharSequence csURI);

	/**
	 * Gets the remote URI, this static group pull from.
	 * @return the remote URI
	 */
	CharSequence getRemoteURI();

	/**
	 * Sets the remote URI, this static group pull from.
	 * @param csURI the remote URI
	 */
	void setRemoteURI(CharSequence csURI);

	/**
	 * Gets the descriptor URI.<br>
	 * <p>
	 * The descriptor file is a Java properties file that describes the digests
	 * of each group file and the timestamp when these files are created/pulled.
	 * <p>
	 * @return The descriptor URI
	 */
	URI getDescriptorURI();

	/**
	 * Sets the descriptor URI.<br>
	 * <p>
	 * The descriptor file is a Java properties file that describes the digests
	 * of each group file and the timestamp when these files are created/pulled.
	 * <p>
	 * @param oURI The IRI for the descriptor file.
	 */
	void setDescriptorURI(URI oURI);

	/**
	 * Sets the static composite data and digest files' extension.
	 * @param extension Extension
	 */
	void setExtension(CharSequence extension);

	/**
	 * Gets the static composite data and digest files' extension.
	 * @return the extension
	 */
	CharSequence getExtension();

	/**
	 * Adds a static group instance to the Generator.
	 * @param csParent Parent group name
	 * @param csName Group name
	 * @param csIRI The group file's name, without extension
	 * @param aoInputs The objects passed into the task
	 * @param oTask The implementation of {@link ITask}
	 */
	void addGroup(CharSequence csParent, CharSequence csName, CharSequence csIRI, Object[] aoInputs, ITask oTask);

	/**
	 * Removes a static group instance from the Generator.
	 * @param groupName Group name
	 */
	void removeGroup(CharSequence groupName);

	/**
	 * Gets the group instance by the group name
	 * @param groupName The group name
	 * @return The group instance
	 */
	IGroupInfo getGroup(CharSequence groupName);

	/**
	 * Checks whether the group exists or not.
	 * @param groupName Group name
	 * @return <code>true</code> if group exist<br>
	 * 		   <code>false</code> otherwise
	 */
	boolean isGroupExist(CharSequence groupName);

	/**
	 * Gets lastly generated static group instances.
	 * @return The group instances
	 */
	Collection<IGroupInfo> getGroups();

	/**
	 * Remove all static group instances.
	 */
	void clearGroups();

	/**
	 * Reloads the static data groups.
	 * @throws Exception on failure during reloading
	 */
	void reload() throws Exception;

	/**
	 *
	 * @param oException Notify that occurred exception
	 * @return <code>true</code> to continue and will store the failure information at notify calling,<br>
	 * 		   <code>false</code> otherwise
	 */
	boolean failure(Exception oException);

	/**
	 * Reports each exception in turn. The default implementation logs an error and swallows any
	 * exception thrown while reporting.
	 */
	void failure(List<Exception> vExceptions);

	/**
	 * Like failure(Exception), true means carry on. The default implementation logs the reason and
	 * returns true.
	 */
	boolean failure(String sFailureReason);

}
