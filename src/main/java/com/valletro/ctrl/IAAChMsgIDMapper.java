/*
 * Maps a channel ID to the short message ID sent with its requests.
 */
package com.valletro.ctrl;

@Deprecated
public interface IAAChMsgIDMapper
{
    public short getMsgIDByChannelID(int iChannelID);
}
