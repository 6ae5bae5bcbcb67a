/*
 * Delivers one delayed callback, on the main thread, to the listener passed in. startSplash queues
 * the message, and removeSplash takes back any still queued, so calling it before the delay ends
 * means no callback.
 */
package com.dorrovo.batterycharger.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Calls back on the main thread once the splash delay has passed, unless removeSplash cancels it
 * first.
 */
public class SplashScreenHandler extends Handler {

	public static final long SPLASH_DELAY_MILLIS = 2000;

	private static final int SPLASH_MESSAGE = 1;

	private final ISplashHandler mSplashHandler;

	public interface ISplashHandler {
		void handleSplashMessage();
	}

	public SplashScreenHandler(ISplashHandler splashHandler) {
		// Bound to the main looper, so the callback runs on the UI thread whichever thread built
		// the handler.
		super(Looper.getMainLooper());
		mSplashHandler = splashHandler;
	}

	public void startSplash() {
		sendEmptyMessageDelayed(SPLASH_MESSAGE, SPLASH_DELAY_MILLIS);
	}

	public void removeSplash() {
		removeMessages(SPLASH_MESSAGE);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == SPLASH_MESSAGE) {
			mSplashHandler.handleSplashMessage();
		}
	}
}
