package com.talrator.channels;

/**
 * Receives channel events: 11 login completed (param: user info JSON), 20 logged out.
 */
public interface IChannelEventListener {
	void onChannelEvent(int evID, Object param);
}
