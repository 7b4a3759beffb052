/*
 * One ad network entry from the config; AdManager keeps only entries whose id is listed in
 * knownNetworks and that are active.
 */
package net.lannetec.solitaire.ads;

public class AdNetwork {
    public static final String[] knownNetworks = {"appodeal"};

    public String networkId;
    public String appId;
    public String devId;
    public AdType adType;

    public AdNetwork(String networkId, String appId, String devId, AdType adType) {
        this.networkId = networkId;
        this.appId = appId;
        this.devId = devId;
        this.adType = adType;
    }

    public enum AdType {
        BANNER, INTERSTITIAL, BOTH
    }
}
