package com.valletro.data.monitor;

import java.nio.ByteBuffer;

/**
 * Monitor that does nothing and reports every level as disabled.
 */
public final class NoneServiceClientMonitor implements IServiceClientMonitor {

	/* (non-Javadoc)
	 * @see com.valletro.data.monitor.IServiceClientMonitor#monitorRawResponse(short, java.nio.ByteBuffer, java.nio.ByteBuffer, java.nio.ByteBuffer)
	 */
	@Override
	public void monitorRawResponse(short bMSGID, ByteBuffer bbMeta, ByteBuffer bbHeader, ByteBuffer bbResponse) {
	}

	/* (non-Javadoc)
	 * @see com.valletro.data.monitor.IServiceClientMonitor#monitorParsedResponse(short, java.lang.CharSequence[], java.lang.Object[])
	 */
	@Override
	public void monitorParsedResponse(short bMSGID, CharSequence[] acsColumnName, Object... aoObjs) {
	}

	/* (non-Javadoc)
	 * @see com.valletro.data.monitor.IServiceClientMonitor#monitorRawRequest(short, java.nio.ByteBuffer)
	 */
	@Override
	public void monitorRawRequest(short bMSGID, ByteBuffer bbRequest) {
	}

	/* (non-Javadoc)
	 * @see com.valletro.data.monitor.IServiceClientMonitor#monitorRequest(short, java.lang.CharSequence[], java.lang.Object[])
	 */
	@Override
	public void monitorRequest(short bMSGID, CharSequence[] acsColumnName, Object... aoObjs) {
	}

	/* (non-Javadoc)
	 * @see com.valletro.data.monitor.IServiceClientMonitor#monitorRawCancelRequest(short, java.nio.ByteBuffer)
	 */
	@Override
	public void monitorRawCancelRequest(short bMSGID, ByteBuffer bbRequest) {
	}

	/* (non-Javadoc)
	 * @see com.valletro.data.monitor.IServiceClientMonitor#monitorCancelRequest(short, java.lang.CharSequence[], java.lang.Object[])
	 */
	@Override
	public void monitorCancelRequest(short bMSGID, CharSequence[] acsColumnName, Object... aoObjs) {
	}

	/* (non-Javadoc)
	 * @see com.valletro.data.monitor.IServiceClientMonitor#isEnabled(java.lang.CharSequence)
	 */
	@Override
	public boolean isEnabled(CharSequence csMonitorLevel) {
		// Every hook is empty and every level reports disabled. Callers that check isEnabled first
		// can therefore skip building arguments entirely. The class is final, so this behaviour
		// cannot be overridden.
		return false;
	}

}
