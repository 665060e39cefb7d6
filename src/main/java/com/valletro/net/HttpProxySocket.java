package com.valletro.net;

import app.io.TransferListener;
import app.io.MonitoredInputStream;
import app.io.MonitoredOutputStream;
import app.io.Codec;
import com.valletro.util.StringUtilities;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * Creates a socket that can setup tunnel through HTTP proxy.
 *
 */
public class HttpProxySocket extends Socket {
	public static final String HS_MISSING_SPACES = "Invalid HTTP Format:(Missing spaces):";

	public static final String HS_INVALID_HTTP_RESPONSE_CODE = "Invalid HTTP response code:";

	public static final String HS_NON_NUMERIC_HTTP_RESPONSE_CODE = "Non-numeric HTTP response code:";

	public static final String HS_INVALID_HTTP_FORMAT = "Invalid HTTP Format:";

	public static final String HS_INVALID_PROTOCOL = "Invalid HTTP Protocol encoutered: ";

	private static final byte COLON = 0x3A;

	private static final byte[] CONNECT = "CONNECT ".getBytes();
	private static final byte[] HOST = "HOST: ".getBytes();
	private static final byte[] CRLF = "\r\n".getBytes();
	private static final byte SPACES = 0x20;
	private static final byte[] HTTP_1_0 = "HTTP/1.0".getBytes();
	private static final byte[] HTTP_1_1 = "HTTP/1.1".getBytes();
	private static final byte[] PROXY_AUTHORIZATION = "Proxy-Authorization: ".getBytes();
	private static final byte[] AUTHORIZATION = "Authorization: ".getBytes();
	private static final byte[] BASIC = "basic ".getBytes();

	private static final int HANDSHAKE_SIZE = CONNECT.length + HOST.length + HTTP_1_0.length + (CRLF.length * 3);

	private static final int HTTP_OK_200 = 200;

	private final SocketAddress m_skProxyAddr;
	private int m_iResponseCode;
	private String m_sResponseDesc;
	private String m_sProxyUsername;
	private String m_sProxyPassword;
	private final boolean m_bHandshakeBuffered;
	private final boolean m_bHTTP1_0;
	private TransferListener m_oInsbserver;
	private TransferListener m_oOsObserver;
	private boolean m_bHandshakeFail = false;
	private String m_sHandshakeFailMsg;

	/**
	 * See {@link java.net.Socket#Socket()}.
	 *
	 * @param oProxy
	 *            The HTTP proxy.
	 * @throws IOException
	 *             If fails to create socket.
	 */
	public HttpProxySocket(Proxy oProxy) throws IOException {
		this(oProxy, false, false, 0, null, null);
	}

	/**
	 * Creates socket need to connect to given target.
	 *
	 * @param oProxy
	 *            The HTTP proxy.
	 * @param sHost
	 *            The target host.
	 * @param iPort
	 *            The target port.
	 * @throws IOException
	 *             If fails to connect.
	 */
	public HttpProxySocket(Proxy oProxy, String sHost, int iPort) throws IOException {
		this(oProxy, sHost, iPort, 0, null, null);
	}

	/**
	 * Constructor with more customization options.
	 *
	 * @param oProxy
	 *            The HTTP proxy.
	 * @param sHost
	 *            The target host.
	 * @param iPort
	 *            The target port.
	 * @param iHandshakeTimeout
	 *            The SO_TIMEOUT upon handshaking.
	 * @param oInsObserver
	 *            An observer of incoming stream.
	 * @param oOsObserver
	 *            An observer of outgoing stream.
	 * @throws IOException
	 *             If fails
	 * @deprecated The constructor java.net.Socket() is considered better for socket creation.
	 */
	@Deprecated
	public HttpProxySocket(Proxy oProxy, String sHost, int iPort, int iHandshakeTimeout, TransferListener oInsObserver,
			TransferListener oOsObserver) throws IOException {
		this(oProxy, false, false, iHandshakeTimeout, oInsObserver, oOsObserver);
		this.connect(new InetSocketAddress(sHost, iPort));
	}

	/**
	 * Constructs the proxy socket.
	 *
	 * @param oProxy
	 *            The HTTP proxy.
	 * @param bHandshakeBuffered
	 *            Whether to use buffered stream for establishing tunnel. False in most time. When a server supports
	 *            HTTP request pipeline, set to true.
	 * @param bHTTP1_0
	 *            Whether to use HTTP1.0. False in most time. When a proxy doesn't support HTTP1.1, you need to set it
	 *            to true. Note that still, only the handshake stuff uses 1.0, not the actual request.
	 * @param iHandshakeTimeout
	 *            The SO_TIMEOUT upon handshaking.
	 * @param oInsObserver
	 *            An observer of incoming stream.
	 * @param oOsObserver
	 *            An observer of outgoing stream.
	 * @throws IOException
	 *             If fails
	 */
	public HttpProxySocket(Proxy oProxy, boolean bHandshakeBuffered, boolean bHTTP1_0, int iHandshakeTimeout,
			TransferListener oInsObserver, TransferListener oOsObserver) throws IOException {
		if (oProxy == null) {
			throw new NullPointerException("Missing proxy: You may use default socket instead of this");
		} else if (oProxy.type() != Proxy.Type.HTTP) {
			throw new IllegalArgumentException("Invalid proxy: MUST be a HTTP proxy.");
		}

		m_skProxyAddr = oProxy.address();
		m_bHandshakeBuffered = bHandshakeBuffered;
		m_bHTTP1_0 = bHTTP1_0;

		m_oInsbserver = oInsObserver;
		m_oOsObserver = oOsObserver;

		this.setSoTimeout(iHandshakeTimeout);
	}

	public String getProxyUserName() {
		return m_sProxyUsername;
	}

	public void setProxyUserName(String sProxyUserName) {
		this.m_sProxyUsername = sProxyUserName;
	}

	public String getProxyPassword() {
		return m_sProxyPassword;
	}

	public void setProxyPassword(String sProxyPassword) {
		this.m_sProxyPassword = sProxyPassword;
	}

	@Override
	public void connect(SocketAddress oEndpoint, int iTimeout) throws IOException {
		super.connect(m_skProxyAddr, iTimeout);
		startHandshake(oEndpoint, iTimeout);
	}

	/**
	 * Transmits the IP and port to proxy.
	 *
	 * @param oEPoint
	 *            The connection point.
	 * @param iTimeout
	 *            The timeout.
	 * @throws IOException
	 *             If fails.
	 */
	protected void startHandshake(SocketAddress oEPoint, int iTimeout) throws IOException {
		InetSocketAddress oInetEPoint = (InetSocketAddress) oEPoint;

		byte[] aBSkAddr =
				(oInetEPoint.isUnresolved() ? oInetEPoint.getHostName() : oInetEPoint.getAddress().getHostAddress())
						.getBytes();
		byte[] aBSkPort = String.valueOf(oInetEPoint.getPort()).getBytes();
		sendHandshakeMessage(aBSkAddr, aBSkPort);
		receiveHandshakeMessage();
	}

	/**
	 * Writes the CONNECT request with its Host and, when credentials are set, authorization headers.
	 *
	 * @param aBSkAddr
	 *            The target address bytes.
	 * @param aBSkPort
	 *            The target port bytes.
	 * @throws IOException
	 *             If fails to write.
	 */
	protected void sendHandshakeMessage(byte[] aBSkAddr, byte[] aBSkPort) throws IOException {
		OutputStream oOs = createCompatibleStream(super.getOutputStream(), m_bHandshakeBuffered, aBSkAddr.length
				+ aBSkPort.length + 1);
		boolean bShouldBuffer = m_bHandshakeBuffered;
		int iHSSize = HANDSHAKE_SIZE + (aBSkAddr.length + aBSkPort.length + 1) * 2 + 5;
		boolean bRequireProxyAuth;
		if (StringUtilities.isEmpty(m_sProxyUsername) || StringUtilities.isEmpty(m_sProxyPassword)) {
			bRequireProxyAuth = false;
		} else {
			bRequireProxyAuth = true;
		}
		if (bRequireProxyAuth) {
			iHSSize += (PROXY_AUTHORIZATION.length + BASIC.length
					+ Math.max(64, base64(m_sProxyUsername + ":" + m_sProxyPassword).length)) * 2 + 5;
		}
		byte[] aB = new byte[iHSSize];
		int iPos = 0;
		int iLen;

		iLen = CONNECT.length;
		System.arraycopy(CONNECT, 0, aB, iPos, iLen);
		iPos += iLen;
		iLen = aBSkAddr.length;
		System.arraycopy(aBSkAddr, 0, aB, iPos, iLen);
		iPos += iLen;
		aB[iPos] = COLON;
		iPos += 1;
		iLen = aBSkPort.length;
		System.arraycopy(aBSkPort, 0, aB, iPos, iLen);
		iPos += iLen;
		aB[iPos] = SPACES;
		iPos += 1;
		iLen = HTTP_1_0.length;
		System.arraycopy(m_bHTTP1_0 ? HTTP_1_0 : HTTP_1_1, 0, aB, iPos, iLen);
		iPos += iLen;
		iLen = CRLF.length;
		System.arraycopy(CRLF, 0, aB, iPos, iLen);
		iPos += iLen;

		if (!bShouldBuffer) {
			oOs.write(aB, 0, iPos);
			oOs.flush();
			iPos = 0;
		}

		iLen = HOST.length;
		System.arraycopy(HOST, 0, aB, iPos, iLen);
		iPos += iLen;
		iLen = aBSkAddr.length;
		System.arraycopy(aBSkAddr, 0, aB, iPos, iLen);
		iPos += iLen;
		aB[iPos] = COLON;
		iPos += 1;
		iLen = aBSkPort.length;
		System.arraycopy(aBSkPort, 0, aB, iPos, iLen);
		iPos += iLen;
		iLen = CRLF.length;
		System.arraycopy(CRLF, 0, aB, iPos, iLen);
		iPos += iLen;

		if (!bShouldBuffer) {
			oOs.write(aB, 0, iPos);
			oOs.flush();
			iPos = 0;
		}

		if (bRequireProxyAuth) {
			byte[] aBCredential = base64(m_sProxyUsername + ":" + m_sProxyPassword);

			iLen = AUTHORIZATION.length;
			System.arraycopy(AUTHORIZATION, 0, aB, iPos, iLen);
			iPos += iLen;
			iLen = BASIC.length;
			System.arraycopy(BASIC, 0, aB, iPos, iLen);
			iPos += iLen;
			iLen = aBCredential.length;
			System.arraycopy(aBCredential, 0, aB, iPos, iLen);
			iPos += iLen;
			iLen = CRLF.length;
			System.arraycopy(CRLF, 0, aB, iPos, iLen);
			iPos += iLen;

			if (!bShouldBuffer) {
				oOs.write(aB, 0, iPos);
				oOs.flush();
				iPos = 0;
			}

			iLen = PROXY_AUTHORIZATION.length;
			System.arraycopy(PROXY_AUTHORIZATION, 0, aB, iPos, iLen);
			iPos += iLen;
			iLen = BASIC.length;
			System.arraycopy(BASIC, 0, aB, iPos, iLen);
			iPos += iLen;
			iLen = aBCredential.length;
			System.arraycopy(aBCredential, 0, aB, iPos, iLen);
			iPos += iLen;
			iLen = CRLF.length;
			System.arraycopy(CRLF, 0, aB, iPos, iLen);
			iPos += iLen;

			if (!bShouldBuffer) {
				oOs.write(aB, 0, iPos);
				oOs.flush();
				iPos = 0;
			}
		}

		iLen = CRLF.length;
		System.arraycopy(CRLF, 0, aB, iPos, iLen);
		iPos += iLen;

		if (!bShouldBuffer) {
			oOs.write(aB, 0, iPos);
			oOs.flush();
			iPos = 0;
		}

		if (bShouldBuffer) {
			oOs.write(aB, 0, iPos);
			oOs.flush();
		}
	}

	protected void receiveHandshakeMessage() throws IOException {
		// Read the status line and the headers up to the blank line (at most 1024 bytes), one byte at a
		// time, so that tunnel data sent right after them stays in the stream; a reply that ends
		// before the blank line fails the handshake
		InputStream oIns = createCompatibleStream(super.getInputStream());
		byte[] aBRead = new byte[1024];
		int iPos = 0;
		boolean bCRSeen = false;
		boolean bStatusSeen = false;
		while (iPos < aBRead.length && oIns.read(aBRead, iPos, 1) != -1) {
			byte b = aBRead[iPos++];
			if (b == 0xD) {// a CR
				bCRSeen = true;
			} else if (b == 0xA) { // a LF
				if (!bCRSeen) {
					handshakeFail(HS_INVALID_HTTP_FORMAT);
					return;
				}
				if (!bStatusSeen) {
					doVerifyStatusCode(aBRead);
					bStatusSeen = true;
				}
				if (iPos >= 4 && aBRead[iPos - 3] == 0xA) {// the blank line
					return;
				}
			}
		}
		handshakeFail(HS_INVALID_HTTP_FORMAT);
	}

	protected void doVerifyStatusCode(byte[] aBRead) {
		int iLen = aBRead.length;
		if (aBRead[0] != 'H' || aBRead[1] != 'T' || aBRead[2] != 'T' || aBRead[3] != 'P' || aBRead[4] != '/'
				|| aBRead[5] != '1' || aBRead[6] != '.' || (aBRead[7] != '0' && aBRead[7] != '1')) {
			handshakeFail(HS_INVALID_PROTOCOL + new String(aBRead, 0, 8));
		}
		if (aBRead[8] != ' ') {
			handshakeFail(HS_MISSING_SPACES + "IDX8");
		}

		// Verify HTTP response code
		if (!Character.isDigit(aBRead[9]) || !Character.isDigit(aBRead[10]) || !Character.isDigit(aBRead[11])) {
			handshakeFail(HS_NON_NUMERIC_HTTP_RESPONSE_CODE + new String(aBRead, 9, 3));
		}

		int iRC =
				(Character.digit(aBRead[11], 10) + Character.digit(aBRead[10], 10) * 10 + Character.digit(aBRead[9], 10)
						* 100);
		if (iRC != HTTP_OK_200) {
			handshakeFail(HS_INVALID_HTTP_RESPONSE_CODE + new String(aBRead, 9, 3));
		}
		m_iResponseCode = iRC;

		// Verify format
		if (aBRead[12] != ' ') {
			handshakeFail(HS_MISSING_SPACES + "IDX12");
		}

		try {
			m_sResponseDesc = new String(aBRead, 13, iLen - 13, "ASCII");
		} catch (UnsupportedEncodingException e) {
			// Can't happen.
		}
	}

	private void handshakeFail(String sFailReason) {
		m_bHandshakeFail = true;
		if (m_sHandshakeFailMsg != null) {
			m_sHandshakeFailMsg += ("," + sFailReason);
		} else {
			m_sHandshakeFailMsg = sFailReason;
		}
	}

	private OutputStream createCompatibleStream(OutputStream oOriginalOs, boolean bBuffered, int iExtraSize) {
		OutputStream oResultOs = new BufferedOutputStream(oOriginalOs, HANDSHAKE_SIZE + iExtraSize);

		if (m_oOsObserver != null) {
			oResultOs = new MonitoredOutputStream(oResultOs, false, m_oOsObserver);
		}

		return oResultOs;
	}

	private InputStream createCompatibleStream(InputStream oOriginalIns) {
		InputStream oResultIns = oOriginalIns;

		if (m_oInsbserver != null) {
			oResultIns = new MonitoredInputStream(oResultIns, false, m_oInsbserver);
		}

		return oResultIns;
	}

	static byte[] base64(String str) {
		return str == null ? new byte[0] : Codec.toBase64(str.getBytes());
	}

	public boolean isHandshakingFailed() {
		return m_bHandshakeFail;
	}

	public String getHandshakingFailDescription() {
		return m_sHandshakeFailMsg;
	}
}
