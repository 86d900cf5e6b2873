package android.hardware;

/** The "lights" system service. */
interface ILightsManager {
    /** Starts a light request; returns its index, which closeLight takes. */
    int startLight(int lightType, int lightARGB, int shineType);
    boolean isLightOn(int lightType);
    void closeLight(int index);
    void setLight(int lightId, int lightARGB, int onMs, int offMs);
    int startLedLight(int level, int lightColor, int onMs, int offMs);
}
