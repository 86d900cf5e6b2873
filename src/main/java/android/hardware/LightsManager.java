/*
 * Wraps the "lights" system service, which the constructor looks up once and stores in mService
 * for every later call. Most public methods pass their arguments straight to the service and turn
 * a RemoteException into a log line plus a fallback result (-1, false or nothing). Two layers sit
 * on top of that. startLedLight(int) maps a notification state to a fixed color and shine mode for
 * the signal light. The key, headset and mute helpers first check the device hardware version and
 * do nothing on other hardware.
 */
package android.hardware;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.base.module.hwversion.HWVersion;

public class LightsManager {
    private static final String TAG = "LightsManager";

    //---------all light type--------------
    public static final int LIGHT_TYPE_GXPSIGNAL = 1;
    //------------------------------------

    public static final int LIGHT_ID_BACKLIGHT = 0;
    /**
     * LIGHT_ID_GXPSIGNAL has the same value as LIGHT_TYPE_GXPSIGNAL, and the key, headset and mute
     * helpers pass these ids in the lightType argument of startLight, so ids and types share one
     * number space here.
     */
    public static final int LIGHT_ID_GXPSIGNAL = 1;
    public static final int LIGHT_ID_KEYBOARD = 2;
    public static final int LIGHT_ID_BUTTONS = 3;
    public static final int LIGHT_ID_BATTERY = 4;
    public static final int LIGHT_ID_NOTIFICATIONS = 5;
    public static final int LIGHT_ID_ATTENTION = 6;
    public static final int LIGHT_ID_BLUETOOTH = 7;
    public static final int LIGHT_ID_WIFI = 8;
    public static final int LIGHT_ID_KEY_BACKLIGHT = 9;
    public static final int LIGHT_ID_KEY_HEADSET = 10;
    public static final int LIGHT_ID_KEY_MUTE = 11;
    /**
     * The ids above run from 0 to 11, and this count equals how many there are.
     */
    public static final int LIGHT_ID_COUNT = 12;

    /**
     * Shine modes for the third argument of startLight; the off helpers below always pair TURN_OFF
     * with COLOR_OFF.
     */
    public static final int TURN_OFF = 0; //turn off a light
    public static final int FLASHING_SPEED = 1; //flash a light fast
    public static final int FLASHING_SLOW = 2; //flash a light slowly
    public static final int KEEPING_SHOW = 3; //always show a light

    /**
     * Colors are 0xAARRGGBB ints with alpha left at zero, so yellow is red and green combined:
     * 0x00ff0000 | 0x0000ff00.
     */
    public static final int COLOR_GREEN = 0x0000ff00;
    public static final int COLOR_RED = 0x00ff0000;
    public static final int COLOR_YELLOW = 0x00ffff00;
    /**
     * Unlike the other colors, white carries an alpha byte of 0xff.
     */
    public static final int COLOR_WHITE = 0xffffffff;
    public static final int COLOR_OFF = 0x00000000;

    /**
     * States accepted by startLedLight(int); each one maps to exactly one color and shine mode in
     * its switch.
     */
    public static final int NOTIFY_KEYAPP_EMERGENCIES_STATE = 1; //key app emergencies state, green, flash speed
    public static final int NOTIFY_KEYAPP_PERSISTENT_STATE = 2; //key app persistent, green, always show
    public static final int NOTIFY_KEYAPP_WAITING_STATE = 3; //key app waiting state, green, flash slow
    public static final int NOTIFY_APP_WAITING_STATE = 4; //app waiting state, red, flash slow
    public static final int NOTIFY_SYSTEM_WARNING_STATE = 5; //system warning state, red, always show
    public static final int NOTIFY_SYSTEM_TURN_OFF_SCREEN_STATE = 6; //system turn off state, yellow, always show

    /**
     * Stays null if the constructor finds no registered service, and the constructor only logs
     * that case.
     */
    private ILightsManager mService;

    public LightsManager() {
        mService = ILightsManager.Stub.asInterface(ServiceManager.getService("lights"));

        if (mService != null) {
            Log.i(TAG, "The LightsManager object is ready.");
        } else {
            Log.e(TAG, "The LightsManager object is not ready.");
        }
    }

    /**
     * Returns the service's int result unchanged, or -1 when the binder call throws
     * RemoteException.
     */
    public int startLight(int lightType, int lightARGB, int shineType) {
        try {
            return mService.startLight(lightType, lightARGB, shineType);
        } catch (RemoteException e) {
            Log.e(TAG, "call mService.startLight error!");
            return -1;
        }
    }

    /**
     * Used only by the is...On helpers; a failed binder call reads as the light being off.
     */
    private boolean isLightOn(int lightType) {
        try {
            return mService.isLightOn(lightType);
        } catch (RemoteException e) {
            Log.e(TAG, "call mService.startLight error!");
            return false;
        }
    }

    /* index means lightType. */
    public void closeLight(int index) {
        // A failed remote call is only logged, so the caller gets no sign that the light may still
        // be on.
        try {
            mService.closeLight(index);
        } catch (RemoteException e) {
            Log.e(TAG, "call mService.closeLight error!");
        }
    }

    /**
     * The color and the on and off times go to the service as given, with no range checks on this
     * side.
     */
    public void setLight(int lightId, int lightARGB, int onMs, int offMs) {
        try {
            mService.setLight(lightId, lightARGB, onMs, offMs);
        } catch (RemoteException e) {
            Log.e(TAG, "call mService.setLight error!");
        }
    }

    /**
     * Each known state becomes one fixed startLight call on the signal light; for example
     * NOTIFY_APP_WAITING_STATE (4) sends COLOR_RED with FLASHING_SLOW and returns the service's
     * result.
     */
    public int startLedLight(int levelState) {
        switch (levelState) {
            case NOTIFY_KEYAPP_EMERGENCIES_STATE:
                return startLight(LightsManager.LIGHT_TYPE_GXPSIGNAL, LightsManager.COLOR_GREEN,
                        LightsManager.FLASHING_SPEED);
            case NOTIFY_KEYAPP_PERSISTENT_STATE:
                return startLight(LightsManager.LIGHT_TYPE_GXPSIGNAL, LightsManager.COLOR_GREEN,
                        LightsManager.KEEPING_SHOW);
            case NOTIFY_KEYAPP_WAITING_STATE:
                return startLight(LightsManager.LIGHT_TYPE_GXPSIGNAL, LightsManager.COLOR_GREEN,
                        LightsManager.FLASHING_SLOW);
            case NOTIFY_APP_WAITING_STATE:
                return startLight(LightsManager.LIGHT_TYPE_GXPSIGNAL, LightsManager.COLOR_RED,
                        LightsManager.FLASHING_SLOW);
            case NOTIFY_SYSTEM_WARNING_STATE:
                return startLight(LightsManager.LIGHT_TYPE_GXPSIGNAL, LightsManager.COLOR_RED,
                        LightsManager.KEEPING_SHOW);
            case NOTIFY_SYSTEM_TURN_OFF_SCREEN_STATE:
                return startLight(LightsManager.LIGHT_TYPE_GXPSIGNAL, LightsManager.COLOR_YELLOW,
                        LightsManager.KEEPING_SHOW);
            // Unknown states, such as 0 or anything above 6, return -1 without contacting the
            // service, the same value a RemoteException produces.
            default:
                return -1;
        }
    }

    /**
     * This overload skips the fixed state table and hands the level, color and timing straight to
     * the service's own startLedLight.
     */
    public int startLedLight(int level, int lightColor, int onMs, int offMs) {
        try {
            return mService.startLedLight(level, lightColor, onMs, offMs);
        } catch (RemoteException e) {
            Log.e(TAG, "call mService.startLedLight error!");
            return -1;
        }
    }

    /**
     * Builds an opaque gray: the same byte in red, green and blue, with the alpha byte forced to
     * 0xff.
     */
    private int brightnessToRgb(int brightness) {
        int brightCache = brightness;
        // Values above 255 are clamped to 255, so a brightness of 300 becomes 0xffffffff, the same
        // value as COLOR_WHITE.
        if (brightCache > 0xff) {
            brightCache = 0xff;
        }

        // Each channel is masked to its low byte, shifted into place and masked again; a
        // brightness of 128 (0x80) gives r 0x800000, g 0x008000 and b 0x80.
        int r = 0xff & brightCache;
        r = r << 16;
        r = r & 0xff0000;

        int g = 0xff & brightCache;
        g = g << 8;
        g = g & 0x00ff00;

        int b = 0xff & brightCache;

        int rgb = r | g | b;
        // Setting the alpha byte completes the example as 0xff808080.
        rgb = rgb | 0xff000000;

        return rgb;
    }

    /**
     * Acts only when isOnHWGXV3275 matches and otherwise returns silently; the result of
     * startLight is discarded.
     */
    public void setKeyBackLightOn() {
        if (!isOnHWGXV3275()) {
            return;
        }

        startLight(LightsManager.LIGHT_ID_KEY_BACKLIGHT, LightsManager.COLOR_WHITE,
                LightsManager.KEEPING_SHOW);
    }

    /**
     * The brightness is turned into a gray ARGB color first, so the service receives a color
     * rather than a level.
     */
    public void setKeyBackLightBrightness(int brightness) {
        if (!isOnHWGXV3275()) {
            return;
        }

        startLight(LightsManager.LIGHT_ID_KEY_BACKLIGHT, brightnessToRgb(brightness),
                LightsManager.KEEPING_SHOW);
    }

    /**
     * Turns the light off by sending COLOR_OFF with TURN_OFF through startLight, not through
     * closeLight.
     */
    public void setKeyBackLightOff() {
        if (!isOnHWGXV3275()) {
            return;
        }

        startLight(LightsManager.LIGHT_ID_KEY_BACKLIGHT, LightsManager.COLOR_OFF,
                LightsManager.TURN_OFF);
    }

    /**
     * On other hardware this reports false without asking the service.
     */
    public boolean isKeyBackLightOn() {
        if (!isOnHWGXV3275()) {
            return false;
        }

        return isLightOn(LightsManager.LIGHT_ID_KEY_BACKLIGHT);
    }

    /**
     * The headset and mute helpers are gated on isOnHWGXV3240, a different check from the one the
     * key backlight uses.
     */
    public void setHeadsetLightOn() {
        if (!isOnHWGXV3240()) {
            return;
        }

        startLight(LightsManager.LIGHT_ID_KEY_HEADSET, LightsManager.COLOR_WHITE,
                LightsManager.KEEPING_SHOW);
    }

    public void setHeadsetLightOff() {
        if (!isOnHWGXV3240()) {
            return;
        }

        startLight(LightsManager.LIGHT_ID_KEY_HEADSET, LightsManager.COLOR_OFF,
                LightsManager.TURN_OFF);
    }

    public boolean isHeadsetLightOn() {
        if (!isOnHWGXV3240()) {
            return false;
        }

        return isLightOn(LightsManager.LIGHT_ID_KEY_HEADSET);
    }

    public void setMuteLightOn() {
        if (!isOnHWGXV3240()) {
            return;
        }

        startLight(LightsManager.LIGHT_ID_KEY_MUTE, LightsManager.COLOR_WHITE,
                LightsManager.KEEPING_SHOW);
    }

    public void setMuteLightOff() {
        if (!isOnHWGXV3240()) {
            return;
        }

        startLight(LightsManager.LIGHT_ID_KEY_MUTE, LightsManager.COLOR_OFF,
                LightsManager.TURN_OFF);
    }

    /**
     * Like the other query helpers, this returns false on non-matching hardware or when the remote
     * call fails.
     */
    public boolean isMuteLightOn() {
        if (!isOnHWGXV3240()) {
            return false;
        }

        return isLightOn(LightsManager.LIGHT_ID_KEY_MUTE);
    }

    /**
     * Fetches and compares the hardware version on every call without caching it, so each gated
     * helper repeats this lookup.
     */
    private boolean isOnHWGXV3275() {
        return HWVersion.getHWVersion().equals(HWVersion.HW_GXV3275);
    }

    private boolean isOnHWGXV3240() {
        return HWVersion.getHWVersion().equals(HWVersion.HW_GXV3240);
    }
}
