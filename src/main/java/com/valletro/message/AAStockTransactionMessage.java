package com.valletro.message;

/**
 * The Class AAStockTransactionMessage.
 */
public class AAStockTransactionMessage extends AAMessage {

	/** The Constant BLOCK_TRANSACTION_CRITERIA. */
	public static final Object BLOCK_TRANSACTION_CRITERIA = new Object();

	/**
	 * The Constant REQUEST_LIVE.
	 */
	public static final byte REQUEST_LIVE = '(';

	/**
	 * The Constant REQUEST_MORE.
	 */
	public static final byte REQUEST_MORE = ')';

	/**
	 * The Constant serialVersionUID.
	 */
	private static final long serialVersionUID = 4046214795602126705L;

	/**
	 * The m_b request mode.
	 */
	private byte m_bRequestMode = 40;

	/**
	 * The m_i end seq num.
	 */
	public int m_iEndSeqNum;

	/**
	 * The m_i latest tick count request.
	 */
	public byte m_iLatestTickCountRequest;

	/**
	 * The m_i start seq num.
	 */
	public int m_iStartSeqNum;

	/**
	 * Gets the request mode.
	 *
	 * @return the request mode
	 */
	public byte getRequestMode() {
		return m_bRequestMode;
	}

	/**
	 * Sets the request mode.
	 *
	 * @param bRequestMode
	 *            the new request mode
	 */
	public void setRequestMode(final byte bRequestMode) {
		m_bRequestMode = bRequestMode;
	}
	
	
	/**
	 * A new message holds 40, the character code of '(', so it starts in REQUEST_LIVE mode and
	 * this returns false.
	 */
	@Override
    public boolean isDataFetchMore() {
        // Only ')' counts as fetch-more, so any other mode set through setRequestMode reads as
        // false here.
        return m_bRequestMode == REQUEST_MORE;
    }
	
	@Override
    public void setDataFetchMore(final boolean bFetchMoreData) {
        // False selects REQUEST_LIVE and replaces whatever mode was set before.
        m_bRequestMode = bFetchMoreData? REQUEST_MORE: REQUEST_LIVE;
    }
}
