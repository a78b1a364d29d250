package com.fenreria.sdk;

/**
 * The ad's own JSON, kept as given, with the style id of the advert it belongs to.
 */
public class AdObject {

    /**
     * json is never parsed here; toJson returns exactly the string given.
     */
    private final String json;
    private final String styleId;

    private AdObject(String json, String styleId) {
        this.json = json;
        this.styleId = styleId;
    }

    public static AdObject fromJson(String json, String styleId) {
        return new AdObject(json, styleId);
    }

    public static String toJson(AdObject adObject) {
        return adObject.json;
    }

    @Override
    public String toString() {
        // The whole json is included, so this string can be long.
        return "AdObject(styleId=" + styleId + ", json=" + json + ")";
    }
}
