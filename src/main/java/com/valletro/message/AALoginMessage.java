/*
 * Login message adding a client ID byte and user ID string.
 */
package com.valletro.message;

public class AALoginMessage extends AAMessage {

    private static final long serialVersionUID = -8428357967033102927L;
    
    public byte m_cClientID = '1';
    public String m_sUserID = "AA";
    
    
}
