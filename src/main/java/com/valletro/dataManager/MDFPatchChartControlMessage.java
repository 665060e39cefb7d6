package com.valletro.dataManager;

import com.valletro.message.AAMessage;

/**
 * A patch message of chart control.
 * 
 */
class MDFPatchChartControlMessage extends AAMessage {
	/**
	 * This fixed id must stay unchanged so previously serialized messages still deserialize.
	 */
	private static final long serialVersionUID = -1250229596965702006L;
	private int m_iLatestPatchDate;
	private int m_iMarketID;

	/** Constructor for MDFPatchChartControlMessage */
	MDFPatchChartControlMessage() {
		// Defaults to market id 2 and the server date from MDFUtilities.
		this(2, MDFUtilities.getServerDate());
	}

	/**
	 * Constructor for MDFPatchChartControlMessage
	 * 
	 * @param iMarketId
	 *            the market id
	 * @param iLatestPatchDate
	 *            the new version of the patch update date
	 */
	MDFPatchChartControlMessage(int iMarketId, int iLatestPatchDate) {
		setMarketId(iMarketId);
		setLatestPatchDate(iLatestPatchDate);
	}

	/**
	 * Sets the market ID.
	 * 
	 * @param iMarketId
	 *            the new market ID
	 */
	void setMarketId(int iMarketId) {
		m_iMarketID = iMarketId;
	}

	/**
	 * Gets the patch market ID.
	 * 
	 * @return market ID
	 */
	int getMarketId() {
		return m_iMarketID;
	}

	/**
	 * Sets the latest patch date.
	 * 
	 * @param iPatchDate
	 *            the new latest patch date
	 */
	void setLatestPatchDate(int iPatchDate) {
		m_iLatestPatchDate = iPatchDate;
	}

	/**
	 * Returns the new updated date of patch update.
	 * 
	 * @return the new updated date of patch update
	 */
	int getLatestPatchDate() {
		return m_iLatestPatchDate;
	}
}
