package com.talrator.channels;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

/**
 * A login channel: its login state, its event listeners and what MyBilling and utils call on it.
 * Events: 11 login completed (param: user info JSON), 20 logged out.
 */
public abstract class AbstractChannel {
	protected boolean isLoginResultOk = false;
	protected boolean isLoginCompleted = false;
	private ArrayList<IChannelEventListener> listeners = new ArrayList<IChannelEventListener>();
	
	public void addListener(IChannelEventListener listener) {
		listeners.add(listener);
	}
	
	public void cleanListeners() {
		listeners.clear();
	}
	
	/**
	 * Hands the event to every listener, in the order they were added.
	 */
	protected void FireEvent(int evID, Object param) {
		Log.e("MYSDK", "<AbstractChannel:FireEvent> event " + evID);
		for (IChannelEventListener listener : listeners) {
			listener.onChannelEvent(evID, param);
		}
	}
	
	/**
	 * Tells the listeners the current state: 11 with the user info when a login completed and is
	 * ok, 20 otherwise.
	 */
	public void checkLogin() {
		if (isLoginCompleted && isLoginResultOk) {
			FireEvent(11, getCurrentUserInfo());
		}
		else {
			FireEvent(20, null);
		}
	}
	
	public void doLogout(Activity activity) {
		doLogout();
	}
	
	public abstract boolean isShowLoginScreen();
	public abstract boolean isShowLogoutButton();
	public abstract boolean hasShareAPI();
	public abstract void applicationHeater(Application app);
	public abstract void initializeChannel(Activity activity);
	public abstract void deinitializeChannel();
	public abstract boolean isInitialized();
	public abstract boolean hasExitDialog();
	public abstract boolean exitOnDeinit();
	
	/**
	 * Life cycle codes as in MyBilling: 1 create, 2 start, 3 restart, 4 resume, 5 pause, 6 stop,
	 * 7 destroy, 8 new intent, 9 activity result.
	 */
	public abstract void onActivityLifeCycle(int lifeCycle);
	public abstract void onActivityLifeCycle(int lifeCycle, Intent intent);
	public abstract void onActivityLifeCycle(int lifeCycle, Intent data, int req, int resultcode);
	public abstract void onGameEvent(int gameEvent);
	public abstract void SharePictureAndText(Context ctx, String desc, String imageAbsolutePath);
	public abstract void doLogout();
	public abstract void doSwitchAccount();
	
	/**
	 * The logged-in user as JSON, or null when no login completed.
	 */
	public abstract String getCurrentUserInfo();
}
