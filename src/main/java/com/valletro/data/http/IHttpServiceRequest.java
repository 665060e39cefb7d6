/*
 * Service request type that declares toString in its own contract.
 */
package com.valletro.data.http;

import com.valletro.data.framework.IServiceRequest;

public interface IHttpServiceRequest extends IServiceRequest {

	@Override
	public String toString();
}
