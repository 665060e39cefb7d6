package com.valletro.ds.idata2.ddp;

import com.valletro.struc.DataSet;
import com.valletro.struc.IDataSet;
import com.valletro.util.IArrayPool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * This DDPClient handles the communication for DDP tick-by-tick delta.
 */
class DDPClient {

	//Fixed layout for our socket.

	static final int PSIG = 0x89ABCDE8;
	static final int PSIG_SIZE = 4;

	static final int RSP_META_SIZE = 21;

	static final int BINARY_TICK_SIZE = 28;
	
	static final int SSIG = 0xEDCBA98E;
	static final int SSIG_SIZE = 4;

	static final int REQ_MESSAGE_SIZE = 43;

	static float DDP_VERSION = 0.01f; 	//TODO : What should be our version number?
	static final int BUFFER_SIZE = 8192; 		//TODO : Determine the optimal buffer size

	/**
	 * Shared by all clients, so ids are unique across instances only through nextConversationId().
	 */
	static byte g_bConvId = 1;	// 0 is reserved. Conv_ID ranges from 1 to 126

	static final int RESERVED = 0; 	// Reserved for other purpose
	/**
	 * Stages of read(), in order: SEARCH_PSIG (0), SEARCH_META (1), SEARCH_SSIG (2), FIN (3),
	 * ERROR (4).
	 */
	static final int SEARCH_PSIG = RESERVED;
	static final int SEARCH_META = SEARCH_PSIG+1;
	static final int SEARCH_SSIG = SEARCH_META+1;
	static final int FIN = SEARCH_SSIG+1;
	static final int ERROR = FIN+1;
	
	
	private static class DDPInfo
	{
		int m_iStockId;
		int m_iMarketId;
		int m_iConvId;
		long m_lLastExecTimestamp;
		int m_iRetried;
		
		
	}

	private IArrayPool<ByteBuffer> m_oPool;
	private ByteBuffer m_bbRequest = ByteBuffer.allocateDirect(REQ_MESSAGE_SIZE);
	private ByteBuffer m_bbResponse = ByteBuffer.allocateDirect(BUFFER_SIZE);
	
	private Set<DDPInfo> m_hWorkingJobSet = new HashSet<DDPInfo>(10);
	private Set<DDPInfo> m_hRetryJobSet = new HashSet<DDPInfo>(5);

	private ReadableByteChannel m_skRChan;
	private WritableByteChannel m_skWChan;

	private final Socket m_sk;


	private final String m_sAddress;
	private final int m_iPort;

	private final Executor m_oTaskExec;

	static enum DeltaType {
		ONE_MINUTE('1'),
		FIVE_MINUTES('5'),
		DAILY('D');

		final private char[] m_acProtocolType;

		/**
		 * The protocol type is two chars, 'C' plus the code, e.g. DAILY gives "CD", sent as two
		 * bytes.
		 */
		DeltaType(final char c) {
			m_acProtocolType = new char[] {'C',c};
		}
	}

 
	/**
	 * Returns 1 to 126. After 126 is handed out the counter holds 127 and is reset to 1, so the
	 * byte never wraps to -128.
	 */
	static synchronized byte nextConversationId() {
		if (g_bConvId >= 127) {
			g_bConvId = 1; // Skip the first ID.
		}
		return (g_bConvId++);
	}
 

	/**
	 * Construct a DDP client with the given streams.
	 * @param out the output stream.
	 * @param in the input stream.
	 * @param oExec an executor.
	 */
	public DDPClient(OutputStream out, InputStream in, Executor oExec) {
		if (out == null) {
			throw new NullPointerException("Missing 'output' in the arguments");
		}
		if (in == null) {
			throw new NullPointerException("Missing 'input' in the arguments");
		}

		m_skRChan = Channels.newChannel(in);
		m_skWChan = Channels.newChannel(out);

		m_sk = null;
		m_sAddress = null;
		// m_sk stays null here, so this client never owns a socket.
		m_iPort = Integer.MIN_VALUE;	// This is just a mark. This client is shared.
		m_oTaskExec = createThreadPoolExecutor(oExec);
	}

	/**
	 * Construct a DDP client with the address and the port.
	 * @param sAddress the address of the server.
	 * @param iPort the port of the server.
	 * @param oExec an executor.
	 * @throws IOException if an I/O error occurs when creating the socket.
	 */
	public DDPClient(String sAddress, int iPort, Executor oExec) throws IOException  {
		m_sAddress = sAddress;
		m_iPort = iPort;

		m_sk = new Socket(m_sAddress, m_iPort);

		m_skRChan = Channels.newChannel(m_sk.getInputStream());
		m_skWChan = Channels.newChannel(m_sk.getOutputStream());

		m_oTaskExec = createThreadPoolExecutor(oExec);
	}

	/**
	 * Construct a DDP client with a shared socket.
	 * @param sk the shared socket.
	 * @param oExec an executor.
	 * @throws IOException if an I/O error occurs when getting the socket streams.
	 */
	public DDPClient(Socket sk, Executor oExec) throws IOException {
		if (sk == null) {
			throw new NullPointerException("Missing shared socket for the delta data provider.");
		}

		m_sk = sk;
		m_sAddress = sk.getInetAddress().toString();
		m_iPort = sk.getPort();

		m_skRChan = Channels.newChannel(m_sk.getInputStream());
		m_skWChan = Channels.newChannel(m_sk.getOutputStream());

		m_oTaskExec = createThreadPoolExecutor(oExec);
	}



	/**
	 * Read the requested tick block from the server.
	 * @param eType the requested tick type.
	 * @param iStockId the stock id.
	 * @param iMarketId the market id.
	 * @param iDate the query date.
	 * @param iStartTime the start time.
	 * @param iEndTime the end time.
	 * @return the requested tick block, or null if an I/O error occurs.
	 */
	final IDataSet<?> requestLiveBlock(final DeltaType eType, final int iStockId, final int iMarketId, final int iDate, final int iStartTime, final int iEndTime) {
		IDataSet<?> oStockSet = null;
		
		ByteBuffer bb;
		try {
			// The block number is always 1 for a live request.
			bb = fillRequest(eType, iStockId, iMarketId, iDate, 1, iStartTime, iEndTime);
			m_skWChan.write(bb);
			ByteBuffer r = read(m_skRChan);
			oStockSet = DataSet.Buffer.wrapAsFloat(r, RESERVED, 
					0,
					7,
					7,
					-992365412,
					Float.MIN_VALUE,
					Float.MAX_VALUE,
					null);
			oStockSet.setPaddingGroupDataType(0, (byte) 1);
		} catch (IOException e) {
			oStockSet = null;
		}

		
		return oStockSet;
	}


	final IDataSet<?> requestHistoricalBlock(DeltaType eType, int iStockId, int iMarketId, int iDate, int iBlockNum) {
		@SuppressWarnings("unused")
                ByteBuffer bb = fillRequest(eType, iStockId, iMarketId, iDate, iBlockNum, RESERVED, RESERVED);

		return null;
	}

	/**
	 * Returns the shared request buffer, flipped for writing. The fields take 36 of its 43 bytes
	 * (4 PSIG, 2 id, 2 type, 6 ints, 4 SSIG), and flip() limits the write to those 36.
	 */
	final ByteBuffer fillRequest(final DeltaType eType, final int iStockId, 
			final int iMarketId, final int iDate, final int iBlockNum,
			final int iStartTime, final int iEndTime) {
		m_bbRequest.clear();
		m_bbRequest
		.putInt(PSIG)
		.putShort((short) nextConversationId())
		.put((byte) eType.m_acProtocolType[0])
		.put((byte) eType.m_acProtocolType[1])
		.putInt(iStockId)
		.putInt(iMarketId)
		.putInt(iDate)
		.putInt(iBlockNum)
		.putInt(iStartTime)
		.putInt(iEndTime)
		.putInt(SSIG);
		m_bbRequest.flip();
		
		return m_bbRequest;
	}


	/**
	 * Read the daily/intraday block from the input stream.
	 * @param oRChan the readable channel.
	 * @return the block.
	 * @throws IOException if an I/O error occurs.
	 */
	final ByteBuffer read(final ReadableByteChannel oRChan) throws IOException {
		ByteBuffer bb = m_bbResponse;
		ByteBuffer bbr = null;
		int iLimit, iPos, iSig;
		
		int iStage = SEARCH_PSIG;
		
		bb.clear();
		
		while (true) {
			int iRead = oRChan.read(bb);
			
			bb.flip(); // Set the limit to the position.
			
			// End of stream returns whatever was collected so far, which is null if no header was
			// read.
			if (iRead == -1) {
				return (bbr);
			}
			
			if (iStage == SEARCH_PSIG) {
				iLimit = bb.limit() - PSIG_SIZE;
				
				for (iPos = bb.position(); iPos <= iLimit; ++iPos) {
					// Absolute getInt does not move the position, so the scan can run to limit -
					// 4.
					iSig = bb.getInt(iPos);
					if (iSig == PSIG) {
						System.out.println("PSIG found at " + iPos);
						iStage = SEARCH_META;
						bb.position(iPos + PSIG_SIZE);
						break;
					}
				}
				
				if (iStage == SEARCH_PSIG) {
					// Keep the last bytes, they may be the start of a signature.
					bb.limit(iLimit + PSIG_SIZE); 
					// Example: 8192 bytes with no match gives iLimit 8188, so bytes 8188 to 8191
					// are moved to the front.
					bb.position(Math.max(iLimit, 0));
					bb = bb.compact();
				}
			}
				
			if (iStage == SEARCH_META) {
				
				if (bb.remaining() >= RSP_META_SIZE) {
					// Conversation ids stay within 1 to 126, so narrowing the short to a byte
					// loses nothing.
					byte bConvId = (byte) bb.getShort();
					char cType0 = (char) bb.get();
					char cType1 = (char) bb.get();
					int iStockId = bb.getInt();
					int iExtension = bb.getInt();
					int iNTick = bb.getInt();
					short bFlag = bb.getShort();

					System.out.printf("ConvID %d Type %c%c StockID %d No.of Tick %d Flag %d\n",
							bConvId, cType0, cType1, iStockId, iNTick, bFlag);

				
					// Above Integer.MAX_VALUE / 28 (76695844 ticks) the size iNTick * 28 would
					// overflow int.
					if (iNTick < 0 || iNTick > Integer.MAX_VALUE / BINARY_TICK_SIZE) {
						throw new IOException("Invalid number of ticks in the response: " + iNTick);
					}
					bbr = ByteBuffer.allocate(iNTick * BINARY_TICK_SIZE);

					
					iStage = SEARCH_SSIG;
				} else {
					// Header incomplete: keep the unread bytes and read more.
					bb.compact();
				}
			}
				
			if (iStage != SEARCH_SSIG) {
				continue;
			}

			iLimit = bb.limit() - SSIG_SIZE;
			iPos = bb.position();

			if (iLimit < iPos) {
				bb.compact();
				continue;
			}

			// Fast path: the trailer is the last 4 bytes of the data read so far.
			if (bb.getInt(iLimit) == SSIG) {
				iStage = FIN;
			} else {
				for (iPos = bb.position(); iPos <= iLimit; ++iPos) {
					iSig = bb.getInt(iPos);
					if (iSig == PSIG) {
						// A new message starts before the end of this one.
						iStage = ERROR;
						return (bbr);
					} else if (iSig == SSIG) {
						iStage = FIN;
						iLimit = iPos;
						break;
					}
				}
			}
			
			// No SSIG = more data is expected, so compact() the remaining data.
			
			bb.limit(iLimit);
			
			if (bb.remaining() >= 0) {
				bbr.put(bb);
			}
			
			if (iStage == SEARCH_SSIG) {
				System.out.println("Sys 1: " + bb);
				bb.limit(iLimit + SSIG_SIZE); 
				bb.position(iLimit);
				bb = bb.compact(); // Seek for the next signature.
				System.out.println("Sys 2: " + bb);
				continue;
			}

			if (iStage == FIN) {
				break;
			}
		} // while
		
		return (bbr);
	}
	
	public String toString() {
		return "DDPClient_v" + DDP_VERSION + "[" + m_sAddress + ":" + m_iPort + "]";
	}

	static Executor createThreadPoolExecutor(Executor oExec) {
		// With a null executor the client creates its own cached pool.
		return (oExec == null ? Executors.newCachedThreadPool() : oExec);
	}

	public static void main(String[] args) throws IOException {
		DDPClient ddpClient = new DDPClient("10.3.3.25", 13000, null);

		System.out.println(ddpClient);

		ddpClient.requestLiveBlock(DeltaType.DAILY, 5, 1, 0, 0, 0);

		return;
	}


}
