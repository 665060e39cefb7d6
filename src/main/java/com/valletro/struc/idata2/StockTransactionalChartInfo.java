package com.valletro.struc.idata2;

import com.valletro.struc.IDataSet;
import com.valletro.util.StringUtilities;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Class to hold stock chart information that has a sequence number attached
 */
public class StockTransactionalChartInfo extends StockChartInfo
{

	/**
	 * The header holds two ints, the first and the last sequence number, at 4 bytes each, so 8
	 * bytes.
	 */
	protected static final int HEADER_LENGTH = 8;

	public static final int NUMBER_OF_DATA_KEY = 8;

	/**
	 * The sequence number is field index 7, the last of the 8 fields numbered 0 to 7.
	 */
	public static final int SEQNUM_FIELD_OFFSET_KEY = 7;

	private static final long serialVersionUID = -3099147482350345761L;

	private static final ChartDescriptor FULL_FIELD_SPEC = new FuturesChartFullFieldSpec();

	private IDataSet<?> m_dsSeqNum;

	/* the range of sequence numbers held */
	private transient int m_iFirstSeqNum = Integer.MAX_VALUE;

	private transient int m_iLastSeqNum = Integer.MIN_VALUE;

	/**
	 * @param sStockId
	 *          the stock id of the chart
	 */
	public StockTransactionalChartInfo(String sStockId)
	{
		super(sStockId, FULL_FIELD_SPEC);
	}

	/* ------------------------------------------------------------------------------ */
	/**
	 * @return the first sequence number of the data set
	 */
	public int getFirstSeqNum()
	{
		return m_iFirstSeqNum;
	}

	/* ------------------------------------------------------------------------------ */
	/**
	 * @return the last sequence number of the data set
	 */
	public int getLastSeqNum()
	{
		return m_iLastSeqNum;
	}

	/* ------------------------------------------------------------------------------ */
	/**
	 * Set the first sequence number in the buffer
	 *
	 * @param iFirstSeqNum
	 *          the first sequence number in the buffer
	 */
	public void setFirstSeqNum(int iFirstSeqNum)
	{
		// This can only lower the first sequence number; larger values are ignored. Storage state
		// 1 is set only when the value changes.
		if (m_iFirstSeqNum > iFirstSeqNum)
		{
			m_iFirstSeqNum = iFirstSeqNum;
			setKind((short) 1);
		}
	}

	/* ------------------------------------------------------------------------------ */
	/**
	 * Set the last sequence number in the buffer
	 *
	 * @param iLastSeqNum
	 *          the last sequence number in the buffer
	 */
	public void setLastSeqNum(int iLastSeqNum)
	{
		// This can only raise the last sequence number; smaller values are ignored. The storage
		// state is left alone here.
		if (m_iLastSeqNum < iLastSeqNum)
		{
			m_iLastSeqNum = iLastSeqNum;
		}
	}

	/* -------------------------------------------------------------------- */
	/**
	 * Clear the content.
	 */
	@Override
	public void clear()
	{
		super.clear();

		// The range goes back to its starting values so that the next setter calls take effect.
		m_iFirstSeqNum = Integer.MAX_VALUE;
		m_iLastSeqNum = Integer.MIN_VALUE;

	}

	/* ------------------------------------------------------------------------------ */
	/**
	 * @return the data set of sequence number
	 */
	public IDataSet<?> getSeqNum()
	{
		// The view is derived once and then cached; clear() does not reset it.
		if (m_dsSeqNum == null)
		{
			m_dsSeqNum = (IDataSet<?>) createNamedView(SEQNUM_FIELD_OFFSET_KEY, 1, (byte) 1, "TxSeqNum");
		}
		return m_dsSeqNum;
	}

	/* ------------------------------------------------------------------------------ */
	@Override
	public IDataSet<?> getTimeAdjusted()
	{
		// The sequence number stands in for the adjusted timestamp.
		return getSeqNum();
	}

	/* ---------------------------------------------------- */
	/**
	 * This method is to de-serialize the sequence number header and the chart info from the channel.
	 *
	 * @param oRbChannel the specified input channel
	 * @see ReadableByteChannel#read(ByteBuffer)
	 */
	@Override
	public void read(ReadableByteChannel oRbChannel) throws IOException
	{
		ByteBuffer bbfHeader = ByteBuffer.allocate(HEADER_LENGTH);
		// Reads until the 8 bytes are in; end of stream before that throws. The header must be
		// read before the parent data, matching the order in serialize.
		int iRead = readFully(oRbChannel, bbfHeader);
		if (iRead < HEADER_LENGTH)
			throw new IOException("Unable to de-serialize red box TX info header, read count < 0");
		((Buffer) bbfHeader).flip();
		m_iFirstSeqNum = bbfHeader.getInt();
		m_iLastSeqNum = bbfHeader.getInt();

		super.read(oRbChannel);

	}

	/* ---------------------------------------------------- */
	/**
	 * This method is to serialize the sequence number header and the chart info to the channel
	 *
	 * @param oWbChannel the specified output channel
	 * @see WritableByteChannel#write(ByteBuffer)
	 */
	@Override
	public void writeTo(WritableByteChannel oWbChannel) throws IOException
	{
		// The write order, first then last then the parent data, must match deserialize.
		ByteBuffer bbfHeader = ByteBuffer.allocate(HEADER_LENGTH);
		bbfHeader.putInt(m_iFirstSeqNum);
		bbfHeader.putInt(m_iLastSeqNum);
		((Buffer) bbfHeader).flip();
		oWbChannel.write(bbfHeader);

		super.writeTo(oWbChannel);
	}

	/* ---------------------------------------------------- */
	/**
	 * The field spec of the stock chart data with an added sequence number field
	 */
	private final static class FuturesChartFullFieldSpec extends StockChartInfo.ChartLayout
	{
		@Override
		public int getFieldCount()
		{
			return NUMBER_OF_DATA_KEY;
		}

		@Override
		public byte getFieldType(int iFieldIdx)
		{
			// Field 7 is type 1; every other index uses the parent's type.
			if (iFieldIdx == SEQNUM_FIELD_OFFSET_KEY)
				return (byte) 1;
			else
				return super.getFieldType(iFieldIdx);
		}

		@Override
		public String getFieldName(int iFieldIdx)
		{
			String sFieldName = super.getFieldName(iFieldIdx);
			// Index 7, or any index the parent leaves unnamed, is named "Seqnum".
			if (StringUtilities.isEmpty(sFieldName) || iFieldIdx == SEQNUM_FIELD_OFFSET_KEY)
				sFieldName = "Seqnum";
			return sFieldName;
		}

		@Override
		public int getTotalSize()
		{
			// This is fixed at 32 bytes per record and does not follow the field count.
			return 32;
		}
	}
}
