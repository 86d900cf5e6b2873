/*
 * Stand-in for the phone app's call status service: the lines with their LineObj (whose mState is
 * the line's status), the busy and hook state, and recording, which only a call in progress can
 * start. Ending a call makes its line idle and tells the registered listeners. The host's part
 * binds it with setComponentNameAndServiceForBindServiceForIntent.
 */
package com.base.module.host;

import android.os.RemoteException;

import com.base.module.phone.service.ICallStatusService;
import com.base.module.phone.service.IPhoneStatusListener;
import com.base.module.phone.service.LineObj;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CallStatusService extends ICallStatusService.Stub {
	public static final int STATUS_IDLE = 0;

	private final Map<Integer, LineObj> mLines = new TreeMap<Integer, LineObj>();
	private final List<IPhoneStatusListener> mListeners = new ArrayList<IPhoneStatusListener>();
	public boolean busy;
	public boolean hookOn;
	public boolean recording;

	/** The phone puts a call on a line, or changes its status. */
	public void setLine(int line, LineObj lineObj) throws RemoteException {
		mLines.put(line, lineObj);
		changed(line);
	}

	private void changed(int line) throws RemoteException {
		for (IPhoneStatusListener listener : new ArrayList<IPhoneStatusListener>(mListeners)) {
			listener.onPhoneStatusChanged(line, getLineStatus(line));
		}
	}

	@Override
	public boolean isCallViewShow() {
		for (LineObj line : mLines.values()) {
			if (line.getState() != STATUS_IDLE) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isBusy() {
		return busy;
	}

	@Override
	public int getLineStatus(int account) {
		LineObj line = mLines.get(account);
		return line == null ? STATUS_IDLE : line.getState();
	}

	@Override
	public LineObj getLineObj(int account) {
		return mLines.get(account);
	}

	@Override
	public LineObj[] getAllLineObjs() {
		return mLines.values().toArray(new LineObj[0]);
	}

	@Override
	public void setOnPhoneStatusListener(IPhoneStatusListener listener) {
		mListeners.add(listener);
	}

	@Override
	public void removePhoneStatusListener(IPhoneStatusListener listener) {
		mListeners.remove(listener);
	}

	@Override
	public void endCall(int account) throws RemoteException {
		LineObj line = mLines.get(account);
		if (line != null && line.getState() != STATUS_IDLE) {
			line.mState = STATUS_IDLE;
			recording = recording && isCallViewShow();
			changed(account);
		}
	}

	@Override
	public void endAllCall() throws RemoteException {
		for (Integer line : new ArrayList<Integer>(mLines.keySet())) {
			endCall(line);
		}
	}

	@Override
	public boolean startRecord() {
		recording = isCallViewShow();
		return recording;
	}

	@Override
	public void stopRecord() {
		recording = false;
	}

	@Override
	public boolean isHookOn() {
		return hookOn;
	}
}
