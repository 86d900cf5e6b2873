/*
 * Stand-in for the phone system server's "system_manager": counts the provisioning restarts it is
 * asked for. The host's part registers it with ShadowServiceManager.addBinderService.
 */
package com.base.module.host;

import com.base.module.system.ISystemManager;

public class SystemManagerService extends ISystemManager.Stub {
	public int provisionRestarts;

	@Override
	public void restartProvision() {
		provisionRestarts++;
	}
}
