/*
 * Part of the host (the phone's Android): lets apps that target an SDK below Lollipop bind and
 * start services by action alone, as the phone allowed and Robolectric refuses. bindService then
 * connects to what shadowOf(app).setComponentNameAndServiceForBindServiceForIntent registered.
 */
package com.base.module.host;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowBindByAction extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
