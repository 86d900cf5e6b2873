/*
 * Stand-in for the phone system server's "lights" service. Each light keeps its open requests;
 * it shows the newest one, so closing an older request leaves a newer one lit. startLight and
 * startLedLight return the request's index, which closeLight takes; setLight is recorded the same
 * way. The host's part registers it with ShadowServiceManager.addBinderService.
 */
package com.base.module.host;

import android.hardware.ILightsManager;
import android.hardware.LightsManager;

import java.util.ArrayList;
import java.util.List;

public class LightsService extends ILightsManager.Stub {
	/** One request on a light. */
	public static class Request {
		public int index;
		public int light;
		public int argb;
		public int shine;
		public int level;
		public int onMs;
		public int offMs;
	}

	private final List<Request> mRequests = new ArrayList<Request>();
	private int mLastIndex;

	private int open(int light, int argb, int shine, int level, int onMs, int offMs) {
		Request request = new Request();
		request.index = ++mLastIndex;
		request.light = light;
		request.argb = argb;
		request.shine = shine;
		request.level = level;
		request.onMs = onMs;
		request.offMs = offMs;
		mRequests.add(request);
		return request.index;
	}

	/** The request a light shows, or null when it has none open. */
	public Request current(int light) {
		for (int i = mRequests.size() - 1; i >= 0; i--) {
			if (mRequests.get(i).light == light) {
				return mRequests.get(i);
			}
		}
		return null;
	}

	@Override
	public int startLight(int lightType, int lightARGB, int shineType) {
		return open(lightType, lightARGB, shineType, 0, 0, 0);
	}

	@Override
	public boolean isLightOn(int lightType) {
		Request request = current(lightType);
		return request != null && request.shine != LightsManager.TURN_OFF && (request.argb & 0xffffff) != 0;
	}

	@Override
	public void closeLight(int index) {
		for (int i = 0; i < mRequests.size(); i++) {
			if (mRequests.get(i).index == index) {
				mRequests.remove(i);
				return;
			}
		}
	}

	@Override
	public void setLight(int lightId, int lightARGB, int onMs, int offMs) {
		open(lightId, lightARGB, LightsManager.KEEPING_SHOW, 0, onMs, offMs);
	}

	@Override
	public int startLedLight(int level, int lightColor, int onMs, int offMs) {
		return open(LightsManager.LIGHT_ID_GXPSIGNAL, lightColor, LightsManager.KEEPING_SHOW, level, onMs, offMs);
	}
}
