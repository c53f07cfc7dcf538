package com.music.video.maker.utils;

/**
 * Keys of the stored preferences and of the remote-config ad settings, and the addresses the app
 * reads its effect and theme listings from.
 */
public class Constant {

    public static final String SAVE_NUMBER = "save_number";
    public static final String RATE = "rate";
    public static final String IMAGE_DATA = "image_data";
    public static final String VIDEO_PATH = "video_path";
    public static final String PIC_COUNT = "pic_count";

    public static final String PREF_SHOW_PLATEFORM_ID = "pref_show_plateform_id";
    public static final String PREF_NATIVE_AD_ID = "pref_native_ad_id";
    public static final String PREF_INTERSIAL_AD_ID = "pref_intersial_ad_id";
    public static final String PREF_BANNER_AD_ID = "pref_banner_ad_id";
    public static final String PREF_ADMOB_UNIT_ID = "pref_admob_unit_id";
    public static final String PREF_LAST_INTERSISIAL_INTERVAL = "pref_last_intersisial_interval";

    // Remote config: SHOW_PLATEFORM_AD_KEY names the platform, whose own key holds a JSON object
    // with the unit, native, banner and interstitial ids.
    public static final String SHOW_PLATEFORM_AD_KEY = "show_plateform_ad";
    public static final String ADMOB_AD_KEY = "admob";
    public static final String FACEBOOK_AD_KEY = "facebook";
    public static final String APP_NEXT_AD_KEY = "appnext";
    public static final String UNIT_AD_KEY = "unit_id";
    public static final String NATIVE_AD_KEY = "native_id";
    public static final String BANNER_AD_KEY = "banner_id";
    public static final String INTERSIAL_AD_KEY = "intersial_id";

    // The system properties "effects.url" and "themes.url" point the app at other servers.
    public static final String EFFECTS_URL = System.getProperty("effects.url", "http://effects.example/files/effect2/effect.php");
    public static final String BASE_URL = EFFECTS_URL.substring(0, EFFECTS_URL.lastIndexOf('/') + 1);
    public static final String THEMES_URL = System.getProperty("themes.url", "https://www.flickr.com/services/rest/?method=flickr.photosets.getPhotos&api_key=YOUR_FLICKR_API_KEY&photoset_id=72157712158694123&user_id=00000000%40N00&extras=description%2Curl_o%2Curl_m&per_page=500&format=json&nojsoncallback=1");
}
