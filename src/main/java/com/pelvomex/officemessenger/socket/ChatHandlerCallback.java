/*
 * Stops the socket of the given SocketFacade whenever the Handler delivers a message, whatever the
 * message's what value.
 */
package com.pelvomex.officemessenger.socket;

import android.os.Handler;
import android.os.Message;

class ChatHandlerCallback implements Handler.Callback {
	final SocketFacade socketFacade;

	ChatHandlerCallback(SocketFacade socketFacade) {
		this.socketFacade = socketFacade;
	}

	/**
	 * @see Handler.Callback#handleMessage(Message)
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (null == this.socketFacade.socket) return false;
		this.socketFacade.socket.stop();

		// Returning false lets the Handler still run its own handleMessage after this callback.
		return false;
	}
}
