package com.valletro.data.socket;

import com.valletro.data.framework.IServiceHandler;
import com.valletro.data.framework.IServiceRequest;

/**
 * Handler type for socket services that take generic service requests; it adds no members of its
 * own.
 */
public interface ISocketServiceHandler extends IServiceHandler<ISocketService, IServiceRequest> {
}
