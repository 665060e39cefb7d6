/*
 * Wraps another IMDFClient through ClientWrapper, and forwards run to that delegate by casting it
 * back to IMDFClient.
 */
package com.valletro.dataManager;

import com.valletro.data.framework.ClientWrapper;

class MDFClientWrapper extends ClientWrapper<IMDFClient.ClientCallback> implements IMDFClient {

	public MDFClientWrapper(IMDFClient delegate) {
		super(delegate);
	}

	@Override
	public void run() {
		((IMDFClient) delegate).run();
	}
}
