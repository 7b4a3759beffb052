/*
 * Downloads an encoded JSON ad configuration on a background thread, then uses what it parsed to
 * decide whether a fullscreen ad should show and where the banner goes. start2 runs the retry
 * loop. downloadConfig builds the request URL, reads and decodes the body, and hands it to
 * parseConfig. parseConfig fills the networks list and the two ConfigMaps in place and sets the
 * static enabled flag. shouldShowFullscreen and getBannerPlacement read those maps, and
 * getBannerPlacement also remembers the banner's gravity and visibility between calls. Both query
 * methods give a neutral answer while enabled is false, as it is until a config or setEnabled
 * turns it on.
 */
package net.lannetec.solitaire.ads;

import android.app.Activity;
import android.os.Build;
import android.util.Base64;
import android.view.Gravity;

import java.io.BufferedInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.lannetec.common.util.Settings;

/**
 * Basic class for working with advertising. This class is designed so that
 * the particular implementation of the advertising are not familiar with the
 * classes.
 */
public class AdManager {

    //The instance of the singleton
    private static AdManager instance;
    //True if the class has been launched
    private boolean initialized;
    //specifies whether the mode is enabled. False - all calls without effects.
    //True - are calls to the ad networks
    private static boolean enabled;

    //Configurations
    protected AdListener listener;
    /**
     * Written by the download thread and read by its loop condition; once true, any later start2
     * thread exits at once.
     */
    protected boolean downloaded;
    /**
     * Stays true from the first start2 call until a usable config ends the loop, so a second call
     * meanwhile starts no extra thread.
     */
    private boolean downloading;
    //The list of fullscreen advertising probabilities
    protected ConfigMap fullscreenChances = new ConfigMap();
    //List of advertising placement banner
    protected ConfigMap bannerConfigs = new ConfigMap();
    //List ad networks
    public ArrayList<AdNetwork> networks = new ArrayList<AdNetwork>();

    //The current position of the banner
    protected int bannerGravity = Gravity.CENTER_VERTICAL;
    //Banner
    protected boolean bannerShown;

    AdManager() {

    }

    /**
     * Creates the instance on the first call and returns that same one on every later call; the
     * constructor is package-private, so outside the package this is the only way in.
     */
    public static AdManager getInstance() {
        if (instance == null)
            instance = new AdManager();
        return instance;
    }


    /**
     * Records the listener, marks the manager initialized and starts at most one download thread
     * at a time. The listener is cast to Activity for every log call, so it has to be an Activity.
     * After a successful download, later calls still start a thread, but downloaded is already
     * true, so its loop ends immediately.
     */
    public void start2(final AdListener listener) {
        initialized = true;
        this.listener = listener;
        if(!downloading) {
            downloading = true;
            new Thread() {
                public void run(){
                    while( !downloaded ){
                        AdLog.log((Activity)listener, "Starting download");
                        // A failed download waits AdConfig.retryDelay and tries again; the loop
                        // has no retry limit.
                        if( !downloadConfig()) {
                            try {
                                Thread.sleep(AdConfig.retryDelay);
                            } catch (Exception e) {
                                AdLog.log((Activity)listener, "Error sleeping: " + (e != null ? e.getMessage() : "no info"));
                            }
                        } else {
                            // A config that parsed but enables ads with no known active network is
                            // treated as unusable: downloaded is reset and the thread sleeps, then
                            // downloads again. Only a usable config ends the loop.
                            if( networks.size() == 0 && enabled) {
                                downloaded = false;
                                try {
                                    Thread.sleep(AdConfig.retryDelay);
                                } catch (Exception e) {
                                    AdLog.log((Activity)listener, "Error sleeping: " + (e != null ? e.getMessage() : "no info"));
                                }
                            } else {
                                // Reached when at least one known active network was kept or ads
                                // are disabled. For example, a body whose JSON fails to parse
                                // leaves enabled as it was, so with enabled still false the loop
                                // ends here with no networks.
                                downloading = false;
                                AdLog.log((Activity)listener, "Complete download. Thread is die");
                                break;
                            }
                        }
                    }
                }
            }.start();
        }
    }

    //Download config Ads and fill lists
    protected boolean downloadConfig() {
        // Cleared first so every exception path returns false. Only a body that is read, decoded
        // and passed to parseConfig sets it to true, and parseConfig swallows its own JSON errors.
        downloaded = false;
        try {
            // Parameters are joined in a fixed order; sdk_init comes from Settings, and the last
            // one appends the Android release string, e.g. software_name=Android12.
            String urlString =  AdConfig.configUrl + "?";
            urlString += "device_type=" + AdConfig.deviceType + "&";
            urlString += "module_version=" + AdConfig.moduleVersion + "&";
            urlString += "app_id=" + AdConfig.appId + "&";
            urlString += "app_ver=" + AdConfig.appVersion + "&";
            urlString += "device_id=" + AdConfig.deviceId + "&";
            urlString += "sdk_init=" + Settings.get("sdk_init") + "&";
            urlString += "software_name=Android" + Build.VERSION.RELEASE;
            URL url = new URL(urlString);

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            try {
                urlConnection.setConnectTimeout(10 * 1000);
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                int bufferRead = 0;
                char[] buffer = new char[0x10000];
                StringBuilder out = new StringBuilder();
                Reader r = new InputStreamReader(in, "utf-8");
                // Reads up to 0x10000 chars per call until read returns -1; a read of 0 just loops
                // again, and chunks are appended in order.
                while (true) {
                    bufferRead = r.read(buffer, 0, buffer.length);
                    if (bufferRead > 0) {
                        out.append(buffer, 0, bufferRead);
                    }
                    if (bufferRead < 0) {
                        break;
                    }
                }
                // Decoding the body from Base64, reversing the result and decoding it from Base64
                // again yields the JSON text. Malformed Base64 throws IllegalArgumentException,
                // which the catch below treats as a failed download.
                String dec = out.toString();
                dec = new String(Base64.decode(dec, Base64.DEFAULT),"UTF-8");
                dec = new StringBuilder(dec).reverse().toString();
                dec = new String(Base64.decode(dec, Base64.DEFAULT),"UTF-8");

                // The listener doubles as the Activity for logging. parseConfig appends to
                // networks and writes into both maps without clearing them first.
                parseConfig((Activity)listener, dec, networks, fullscreenChances, bannerConfigs);
                downloaded = true;
            } catch(Exception e){
                downloaded = false;
                AdLog.log((Activity)listener,"Error while download: " + (e != null ? e.getMessage() : "no info"));
            } finally {
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            // Reached when the URL cannot be built or the connection cannot be opened; nothing is
            // logged on this path.
            downloaded = false;
        }
        return downloaded;
    }

    //Parse JSON
    protected void parseConfig(Activity activity ,String text, ArrayList<AdNetwork> networks,
                               ConfigMap fullscreenChances, ConfigMap bannerConfigs) {
        JSONObject json = null;
        try {
            json = new JSONObject(text);
            // Only an ad_module_active of exactly 1 enables ads; any other number disables them.
            // Text that is not JSON, or a missing key, returns here with enabled and all three
            // collections unchanged.
            enabled = json.getInt("ad_module_active") == 1 ? true : false;
        } catch (JSONException e) {
            AdLog.log(activity, "Error forming json: " + e.getMessage());
            return;
        }
        //Parse ad networks
        try {
            // A missing ad_network array skips only this section; the fullscreen and banner
            // sections below are parsed independently.
            JSONArray networksArray = json.getJSONArray("ad_network");
            for(int i=0; i < networksArray.length(); i++) {
                String networkId="", appId="", devId="";
                AdNetwork.AdType adType = null;
                boolean networkActive = false;
                // Keys are read in order, so a missing one stops the rest. An entry with
                // ad_network_id and active but no app_id keeps an empty appId and devId and a null
                // adType, yet is still added if known and active. An entry without ad_network_id
                // is never added.
                try {
                    networkId = networksArray.getJSONObject(i).getString("ad_network_id");
                    // A missing or null active counts as active; otherwise only the value 1 does.
                    networkActive = networksArray.getJSONObject(i).isNull("active") ? true : (networksArray.getJSONObject(i).getInt("active") == 1 ? true : false);
                    appId = networksArray.getJSONObject(i).getString("app_id");
                    devId = networksArray.getJSONObject(i).getString("dev_id");
                    // Every parsed network gets BOTH.
                    adType = AdNetwork.AdType.BOTH;
                } catch (JSONException e) {
                   //Nothing is overwritten fields are default
                }
                if(isKnownNetwork(networkId) && networkActive)
                    networks.add(new AdNetwork(networkId, appId, devId, adType));
            }
        } catch (JSONException e){
            //Nothing is overwritten fields are default
        }
        //Parse fullscreen
        try {
            JSONArray fullscreenParse = json.getJSONArray("fullscreen_showing_config");
            for(int i=0; i < fullscreenParse.length(); i++) {
                String id = null, chance = null;
                try {
                    // A chance given as a JSON number is returned as its string form and parsed. A
                    // later entry with the same id overwrites an earlier one.
                    id = fullscreenParse.getJSONObject(i).getString("id");
                    chance = fullscreenParse.getJSONObject(i).getString("chance");
                    fullscreenChances.put(id, Integer.parseInt(chance));
                } catch (JSONException | NumberFormatException e) {
                    //An entry without an id or a numeric chance is skipped
                }
            }
        } catch (JSONException e){
            //Nothing is overwritten fields are default
        }
        //Parse banner
        try {
            JSONArray bannerParse = json.getJSONArray("banner_showing_config");
            for(int i=0; i < bannerParse.length(); i++) {
                String id = null, show = null;
                int gravity= 0;
                try {
                    id = bannerParse.getJSONObject(i).getString("id");
                    show = bannerParse.getJSONObject(i).getString("show");
                    // top maps to 16 and bottom to 8, the values stored as bannerGravity and
                    // returned by getBannerGravity; any other string maps to -1.
                    if( show.equals("top"))
                        gravity = 16;
                    else if( show.equals("bottom"))
                        gravity = 8;
                    else
                        gravity = -1;//-1 hides the banner
                } catch(JSONException e) {
                    //Nothing is overwritten fields are default
                }
                // The put also runs after a JSONException. An entry without id is stored under the
                // null key, and one without show keeps gravity 0, which getBannerPlacement treats
                // as a visible position.
                bannerConfigs.put(id, gravity);
            }
        } catch (JSONException e){
            //Nothing is overwritten fields are default
        }
    }

    /**
     * Exact, case-sensitive match against AdNetwork.knownNetworks; the empty id left by a failed
     * parse never matches.
     */
    private static boolean isKnownNetwork(String networkId) {
        boolean found = false;
        for(int i =0; i < AdNetwork.knownNetworks.length; i++) {
            if(networkId.equals(AdNetwork.knownNetworks[i])) {
                found = true;
                break;
            }
        }
        return found;
    }

    //Determine whether a fullscreen ad should be shown at the given position
    public boolean shouldShowFullscreen(String id) {
        boolean result = false;
        if(!enabled)
            ;//leave false
        else {
            // onFire shows every time ads are enabled, whatever the map holds. Otherwise a missing
            // id or a chance of 0 never shows, a negative chance never shows, and a chance of 100
            // or more always shows, since the roll never reaches 100.
            if( id.equals("onFire") )
                result = true;
            else if(fullscreenChances == null)
                result = (AdLog.random.nextBoolean() && AdLog.random.nextBoolean());//25% chance
            else if( !fullscreenChances.containsKey(id) || fullscreenChances.get(id) == 0 )
                result = false;
            else {
                // With nextInt(100) giving 0..99 the ad shows when the roll is below the chance,
                // so chance 30 shows 30 of 100 times.
                result = AdLog.random.nextInt(100) >= fullscreenChances.get(id) ? false: true;
            }
        }
        return result;
    }

    /**
     * PLACE is returned only after bannerGravity has been updated, so a caller gets the new
     * position from getBannerGravity.
     */
    public enum BannerPlacement {
        HIDE, NONE, PLACE
    }

    //Determine the position of the banner
    public BannerPlacement getBannerPlacement(String id) {
        // bannerShown and bannerGravity carry over between calls. With screen A at 16, the first
        // call returns PLACE and a repeat returns NONE. A screen configured as -1 returns HIDE and
        // clears bannerShown, and going back to A returns PLACE again. While disabled, NONE comes
        // back and the state is untouched.
        BannerPlacement place;
        if(!enabled)
            place = BannerPlacement.NONE;
        else {
            if (!bannerConfigs.containsKey(id))
            {
                bannerShown = false;
                place = BannerPlacement.HIDE;
            } else {
                if (bannerConfigs.get(id) == -1 ) {
                    bannerShown = false;
                    place = BannerPlacement.HIDE;
                } else {
                    if (bannerGravity == bannerConfigs.get(id) && bannerShown) {
                        place = BannerPlacement.NONE;
                    } else {
                        bannerShown = true;
                        bannerGravity = bannerConfigs.get(id);
                        place = BannerPlacement.PLACE;
                    }
                }
            }
        }
        return place;
    }

    /**
     * Replaces the listener only after start2 has run and while ads are enabled; otherwise the
     * call is ignored and the old listener stays.
     */
    public static void setListener(final AdListener listener) {
        AdManager adm = AdManager.getInstance();
        if(adm.initialized && enabled) {
            adm.listener = listener;
        }
    }

    public int getBannerGravity() {
        return bannerGravity;
    }

    /**
     * parseConfig writes the same static flag, so a config parsed after this call replaces the
     * value set here.
     */
    public static void setEnabled(boolean enab) {
        enabled = enab;
        AdLog.log((Activity) AdManager.getInstance().listener, "stop advt");
    }

}
