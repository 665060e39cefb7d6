/*
 * Tunnels a socket channel through an HTTP proxy: an open method checks the proxy and opens a
 * blocking SocketChannel, then connect reaches the proxy and runs the CONNECT handshake for the
 * real endpoint. The handshake writes the request in sendHandshakeMessage, reads the reply header
 * in receiveHandshakeMessage and checks its status line in doVerifyStatusCode. Status-line
 * problems do not throw; they are recorded through handshakeFail, so callers read
 * isHandshakingFailed and getHandshakingFailDescription after connect. Proxy credentials must be
 * set before connect to be sent.
 */
package com.valletro.net;

import com.valletro.io.IStreamObserver;
import com.valletro.util.StringUtilities;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import app.io.Codec;

public class HttpProxyChannel extends WrapChannel{
	

	/**
	 * These prefixes start the reasons that handshakeFail joins into the failure description.
	 */
	public static final String HS_INVALID_HTTP_RESPONSE_CODE = "Invalid HTTP response code:";
	public static final String HS_INVALID_PROTOCOL = "Invalid HTTP Protocol encoutered: ";
	public static final String HS_MISSING_SPACES = "Invalid HTTP Format:(Missing spaces):";
	public static final String HS_NON_NUMERIC_HTTP_RESPONSE_CODE = "Non-numeric HTTP response code:";
	public static final String HS_INVALID_HTTP_FORMAT = "Invalid HTTP Format:";
	
	private static final byte COLON = ':';
	private static final byte SPACES = ' ';
	private static final int HTTP_OK_200 = 200;
	
	private static final byte[] CONNECT = "CONNECT ".getBytes();
	private static final byte[] HOST = "HOST: ".getBytes();
	private static final byte[] CRLF = "\r\n".getBytes();
	private static final byte[] HTTP_1_0 = "HTTP/1.0".getBytes();
	private static final byte[] HTTP_1_1 = "HTTP/1.1".getBytes();
	private static final byte[] PROXY_AUTHORIZATION = "Proxy-Authorization: ".getBytes();
	private static final byte[] AUTHORIZATION = "Authorization: ".getBytes();
	private static final byte[] BASIC = "basic ".getBytes();
	
	/**
	 * With "CONNECT " at 8 bytes, "HOST: " at 6, the version at 8 and three CRLFs at 6, this is
	 * 28; HTTP/1.1 has the same length as HTTP/1.0, so the size holds for either version.
	 */
	private static final int HANDSHAKE_SIZE = CONNECT.length + HOST.length + HTTP_1_0.length + CRLF.length*3;
	
	/**
	 * When true the whole request is sent in one write at the end; otherwise each line goes out as
	 * soon as it is built.
	 */
	private final boolean m_bHandshakeBuffered;
	/** Use version 1.0 */
	private final boolean m_bHTTP1_0;
	private final SocketAddress m_skProxyAddr;
	private String m_sProxyUsername;
	private String m_sProxyPassword;
	
	private IStreamObserver m_oInsbserver;
	private IStreamObserver m_oOsObserver;
	
	private int m_iResponseCode;
	private String m_sResponseDesc;

	private boolean m_bHandshakeFail = false;
	private String m_sHandshakeFailMsg;
	
	private SocketChannel m_skChannel;
	
	private HttpProxyChannel(SocketChannel skChannel, Proxy oProxy, boolean bHandshakeBuffered, boolean bHTTP1_0) {
		super(skChannel);
		m_skChannel = skChannel;
		m_skProxyAddr = oProxy.address();
		m_bHandshakeBuffered = bHandshakeBuffered;
		m_bHTTP1_0 =  bHTTP1_0;
	}
	
	public static HttpProxyChannel open(Proxy oProxy) {
		return open(oProxy, false, false);
	}
	
	/**
	 * Connects with a fixed 60000 ms timeout and closes the channel before rethrowing, so a failed
	 * call leaves no open socket behind.
	 */
	public static HttpProxyChannel open(Proxy oProxy, String sHost, int iPort) throws IOException {
		HttpProxyChannel oHttpProxyChannel = open(oProxy, false, false);
		try {
			oHttpProxyChannel.connect(new InetSocketAddress(sHost, iPort), 60000);
		} catch (IOException e) {
			oHttpProxyChannel.close();
			throw e;
		}
		return oHttpProxyChannel;
	}
	
	/**
	 * Returns null, after printing the stack trace, if the socket channel cannot be opened.
	 */
	public static HttpProxyChannel open(Proxy oProxy, boolean bHandshakeBuffered, boolean bHTTP1_0) {
		if (oProxy == null) {
			throw new NullPointerException("Missing proxy: You may use default socket instead of this");
		} else if (oProxy.type() != Proxy.Type.HTTP) {
			throw new IllegalArgumentException("Invalid proxy: MUST be a HTTP proxy.");
		}
		HttpProxyChannel channel;
		try {
			SocketChannel oStocketChannel = SocketChannel.open();
			channel = new HttpProxyChannel(oStocketChannel, oProxy, bHandshakeBuffered, bHTTP1_0);
			oStocketChannel.configureBlocking(true);
		} catch (IOException e) {
			e.printStackTrace();
			channel = null;
		}
		return channel;
	}
	
	/**
	 * The proxy connect polls finishConnect every 100 ms until it succeeds or iTimeout ms pass; an
	 * interrupt during the sleep is printed and polling goes on.
	 */
	public void connect(SocketAddress oEndpoint, int iTimeout) throws IOException {
		
		//first connection
		m_skChannel.configureBlocking(false);
		
		m_skChannel.connect(m_skProxyAddr);
		long lstartTime = System.currentTimeMillis();
		while (!m_skChannel.isConnected() && (System.currentTimeMillis() - lstartTime) < iTimeout){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			m_skChannel.finishConnect();
		}
		
		// Blocking mode is restored before the handshake, since its read and write loops expect
		// blocking calls.
		m_skChannel.configureBlocking(true);
		if (!m_skChannel.isConnected()) {
			throw new HttpProxyHandshakingException("Connection Time Out!", new Exception());
		}
		
		//second establish handshaking
		startHandshake(oEndpoint, iTimeout);
	}
	
	private void startHandshake(SocketAddress oEPoint, int iTimeout) throws HttpProxyHandshakingException {
		
		//send connection to proxy and check its reply
		InetSocketAddress oInetEPoint = (InetSocketAddress)oEPoint;
		String sSkAddr;
		// An unresolved endpoint is sent by host name so the proxy resolves it; otherwise the
		// numeric address is sent. The endpoint must be an InetSocketAddress or the cast fails.
		if (oInetEPoint.isUnresolved()) {
			sSkAddr = oInetEPoint.getHostName();
		} else {
			sSkAddr = oInetEPoint.getAddress().getHostAddress();
		}
		
		byte[] aBSkAddr = sSkAddr.getBytes();
		byte[] aBSkPort = String.valueOf(oInetEPoint.getPort()).getBytes();
		
		try {
			sendHandshakeMessage(aBSkAddr,aBSkPort);
			receiveHandshakeMessage();
		} catch (IOException e) {
			throw new HttpProxyHandshakingException(m_sHandshakeFailMsg, e);
		}
	}
	
	private void receiveHandshakeMessage() throws IOException {
		ByteBuffer oByteBuffer = ByteBuffer.allocate(1024);
		// The reply header is read one byte at a time, up to the blank line or 1024 bytes.
		while (oByteBuffer.position() < oByteBuffer.capacity() && !endsWithBlankLine(oByteBuffer)) {
			// The limit lets each read take at most one byte, so no byte past the header's blank
			// line is taken from the channel and tunnelled data stays unread.
			oByteBuffer.limit(oByteBuffer.position() + 1);
			if (m_skChannel.read(oByteBuffer) < 0) {
				break;
			}
		}
		oByteBuffer.flip();
		
		// The string spans the whole 1024-byte backing array, so positions past the bytes read
		// hold zero bytes and the fixed indexes in doVerifyStatusCode stay in range.
		String sRespondMessgae = new String(oByteBuffer.array());
		doVerifyStatusCode(sRespondMessgae);
	}
	
	/**
	 * Absolute gets inspect the last four bytes written without moving the position.
	 */
	private static boolean endsWithBlankLine(ByteBuffer oBuffer) {
		int iPos = oBuffer.position();
		return iPos >= 4 && oBuffer.get(iPos - 4) == '\r' && oBuffer.get(iPos - 3) == '\n'
				&& oBuffer.get(iPos - 2) == '\r' && oBuffer.get(iPos - 1) == '\n';
	}
	
	protected void doVerifyStatusCode(String sRespondMessgae) {
		// Works on fixed offsets; for "HTTP/1.1 200 Connection established\r\n\r\n" the version is
		// chars 0-7, spaces sit at 8 and 12, the code is 9-11 and the description is "Connection
		// established".
		String sTemp = sRespondMessgae.substring(0, 8);
		if (!sTemp.contains("HTTP/1.")) {
			handshakeFail(HS_INVALID_PROTOCOL+sTemp);
		}
		if (sRespondMessgae.charAt(8) != SPACES) {
			handshakeFail(HS_MISSING_SPACES+"IDX8");
		}
		if (!Character.isDigit(sRespondMessgae.charAt(9)) || !Character.isDigit(sRespondMessgae.charAt(10)) || !Character.isDigit(sRespondMessgae.charAt(11))) {
			handshakeFail(HS_NON_NUMERIC_HTTP_RESPONSE_CODE+sRespondMessgae.substring(9, 12));
		} else {
			sTemp = sRespondMessgae.substring(9, 12);
			int iRC = Integer.parseInt(sTemp);
			// A reply such as 407 records "Invalid HTTP response code:407" yet still stores 407 as
			// the response code.
			if (iRC != HTTP_OK_200) {
				handshakeFail(HS_INVALID_HTTP_RESPONSE_CODE+sTemp);
			}
			m_iResponseCode = iRC;
		}
		if (sRespondMessgae.charAt(12) != SPACES) {
			handshakeFail(HS_MISSING_SPACES+"IDX12");
		}
		int iDescEnd = sRespondMessgae.indexOf("\r\n", 13);
		m_sResponseDesc = iDescEnd < 0 ? sRespondMessgae.substring(13) : sRespondMessgae.substring(13, iDescEnd);
	}
	
	private void sendHandshakeMessage(byte[] aBSkAddr, byte[] aBSkPort) throws IOException {
		boolean bShouldBuffer = m_bHandshakeBuffered;
		int iHSSize = HANDSHAKE_SIZE + (aBSkAddr.length + aBSkPort.length + 1)*2;	//address & colon & port
		iHSSize += 5; //following connect and port
		boolean bRequireProxyAuth;
		if (StringUtilities.isEmpty(m_sProxyUsername) || StringUtilities.isEmpty(m_sProxyPassword)) {
			bRequireProxyAuth = false;
		}else {
			bRequireProxyAuth = true;
		}
		if (bRequireProxyAuth) {
			// Each authorization line is allowed 64 bytes for the encoded credentials, and the
			// size covers both lines.
			iHSSize += (PROXY_AUTHORIZATION.length  + BASIC.length + 64)* 2 ; //credentials + separator
			iHSSize += 5; //following:basic
		}
		ByteBuffer oByteBuffer = ByteBuffer.allocate(iHSSize);
		//handshake & address & colon & port & CRLF
		oByteBuffer.put(CONNECT).put(aBSkAddr).put(COLON).put(aBSkPort).put(SPACES).put(m_bHTTP1_0? HTTP_1_0:HTTP_1_1).put(CRLF);
		// The write loop repeats because one channel write may send only part of the buffer.
		if (!bShouldBuffer) {
			oByteBuffer.flip();
			while (oByteBuffer.hasRemaining()) {
				m_skChannel.write(oByteBuffer);
			}
			oByteBuffer.clear();
		}
		//Host: address:port
		oByteBuffer.put(HOST).put(aBSkAddr).put(COLON).put(aBSkPort).put(CRLF);
		if (!bShouldBuffer) {
			oByteBuffer.flip();
			while (oByteBuffer.hasRemaining()) {
				m_skChannel.write(oByteBuffer);
			}
			oByteBuffer.clear();
		}
		// Credentials go out in both Authorization and Proxy-Authorization headers, and only when
		// neither username nor password is empty by StringUtilities.isEmpty.
		if (bRequireProxyAuth) {
			byte[] aBCredential = base64(m_sProxyUsername + ":" + m_sProxyPassword);
			oByteBuffer.put(AUTHORIZATION).put(BASIC).put(aBCredential).put(CRLF); 
			if (!bShouldBuffer) {
				oByteBuffer.flip();
				while (oByteBuffer.hasRemaining()) {
					m_skChannel.write(oByteBuffer);
				}
				oByteBuffer.clear();
			}
			//Proxy-Authorization: base64(username:password)
			oByteBuffer.put(PROXY_AUTHORIZATION).put(BASIC).put(aBCredential).put(CRLF);
			if (!bShouldBuffer) {
				oByteBuffer.flip();
				while (oByteBuffer.hasRemaining()) {
					m_skChannel.write(oByteBuffer);
				}
				oByteBuffer.clear();
			}
		}
		//CRLF
		oByteBuffer.put(CRLF);
		if (!bShouldBuffer) {
			oByteBuffer.flip();
			while (oByteBuffer.hasRemaining()) {
				m_skChannel.write(oByteBuffer);
			}
			oByteBuffer.clear();
		}
		// In buffered mode every line is still in the buffer here, so one loop sends the whole
		// request.
		if (bShouldBuffer) {
			oByteBuffer.flip();
			while (oByteBuffer.hasRemaining()) {
				m_skChannel.write(oByteBuffer);
			}
			oByteBuffer.clear();
		}
	}
	
	public String getProxyUserName() {
		return m_sProxyUsername;
	}
	public void setProxyUserName(String sProxyUserName) {
		m_sProxyUsername = sProxyUserName;
	}
	public String getProxyPassword() {
		return m_sProxyPassword;
	}
	public void setProxyPassword(String sProxyPassword) {
		m_sProxyPassword = sProxyPassword;
	}
	
	/**
	 * A null string gives an empty array; otherwise the bytes in the platform default charset are
	 * encoded.
	 */
	static byte[] base64(String str) {
        return str == null? new byte[0]: Codec.toBase64(str.getBytes());
    }
	
	/**
	 * Reasons accumulate across checks, joined by commas, so one reply can report several
	 * problems.
	 */
	private void handshakeFail(String sFailReason) {
		m_bHandshakeFail = true;
		if (m_sHandshakeFailMsg != null) {
			m_sHandshakeFailMsg += "," + sFailReason;
		} else {
			m_sHandshakeFailMsg = sFailReason;
		}
	}
	
	public boolean isHandshakingFailed() {
		return m_bHandshakeFail;
	}
	
	public String getHandshakingFailDescription() {
		return m_sHandshakeFailMsg;
	}
}
