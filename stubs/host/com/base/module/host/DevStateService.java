/*
 * Stand-in for the phone system server's "dev_state_service": the PoE and camera state, and the
 * mode set for each device index and for the PC port. The host's part registers it with
 * ShadowServiceManager.addBinderService.
 */
package com.base.module.host;

import com.base.module.device.IDevStateService;

import java.util.HashMap;
import java.util.Map;

public class DevStateService extends IDevStateService.Stub {
	public boolean poeOn;
	public boolean cameraOn;
	public final Map<Integer, Integer> modes = new HashMap<Integer, Integer>();
	public Integer pcPortMode;

	@Override
	public boolean isPoeOn() {
		return poeOn;
	}

	@Override
	public boolean isCameraOn() {
		return cameraOn;
	}

	@Override
	public void setMode(int index, int mode) {
		modes.put(index, mode);
	}

	@Override
	public void setPCPortMode(int mode) {
		pcPortMode = mode;
	}
}
