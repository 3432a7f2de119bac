/*
 * Carries one touch's position, zone, mode and status to a Handler as message code 2, which
 * UnityHandler passes to l.m.
 */
package com.evvavan;

import android.os.Handler;

final class TouchMessage {
	public int posX;
	public int posY;
	public int mode;
	public int zone;
	public int status;

	public TouchMessage(int x, int y, int _zone, int _mode, int _status) {
		posX = x;
		posY = y;
		mode = _mode;
		zone = _zone;
		status = _status;
	}

	public final void sendTo(Handler h) {
		// Front-of-queue posting lets a touch run ahead of ticks that are already queued.
		h.sendMessageAtFrontOfQueue(h.obtainMessage(2, this));
	}
}
