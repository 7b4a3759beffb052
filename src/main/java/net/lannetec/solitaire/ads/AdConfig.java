package net.lannetec.solitaire.ads;

/**
 * Where the ad config is downloaded from and what the request tells about the app.
 * The start fills appId, appVersion and deviceId.
 */
public class AdConfig {
    //The config server (the stand-in in stubs/ by default)
    public static String configUrl = "http://localhost:8080/config";
    public static String deviceType = "android";
    public static String moduleVersion = "1";
    /**
     * These stay null until MainActivity fills them; appVersion stays null if the package lookup
     * fails.
     */
    public static String appId;
    public static String appVersion;
    public static String deviceId;
    //Pause between download attempts, in ms
    public static long retryDelay = 60 * 1000;
}
