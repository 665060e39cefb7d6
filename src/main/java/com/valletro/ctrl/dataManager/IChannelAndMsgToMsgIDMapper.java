/*
 * Maps a data channel number plus a service request to a short message ID.
 */
package com.valletro.ctrl.dataManager;

import com.valletro.data.framework.IServiceRequest;

public interface IChannelAndMsgToMsgIDMapper {
	short mapToMSGID(int dataChannel, IServiceRequest request);
}
