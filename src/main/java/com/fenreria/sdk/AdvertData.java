/*
 * Describes one ad, parsed from JSON by Gson using the SerializedName keys, and lets it be passed
 * between components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * fields in the same order: nine strings and a long, the extra object as JSON text, the impression
 * trackers, the click trackers, three nested Parcelables, and last the ad object as JSON text. The
 * nested EntryStat, AppExt, AdConfig and AdImpTracker types pair their own write and read methods
 * the same way. adObject is transient, so Gson skips it, and it survives parcelling only through
 * AdObject's own JSON conversion.
 */
package com.fenreria.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class AdvertData implements Parcelable {

    @SerializedName("clicktrackers")
    String[] clickTrackers;

    @SerializedName("click_id")
    String clickId;
    @SerializedName("crid")
    String crid;
    @SerializedName("extra")
    JsonObject extra;

    @SerializedName("imptrackers")
    AdImpTracker[] impTrackers;

    @SerializedName("sid")
    String sid;

    @SerializedName("order_id")
    String orderId;

    @SerializedName("landing_page_version")
    long landingPageVersion;

    @SerializedName("bill_type")
    String billType;
    @SerializedName("source")
    String source;

    @SerializedName("entry_stat")
    EntryStat entryStat;


    @SerializedName("impid")
    String impId;

    @SerializedName("styleid")
    String styleId;

    @SerializedName("type")
    String type;

    @SerializedName("config")
    AdConfig config;

    @SerializedName("app_ext")
    AppExt appExt;

    /**
     * Excluded from Gson, set through setAdObject, and rebuilt from the parcel by passing its JSON
     * text and styleId to AdObject.fromJson.
     */
    transient AdObject adObject;

    /**
     * Required by the Parcelable contract; unparcelling goes through the protected Parcel
     * constructor.
     */
    public static final Creator<AdvertData> CREATOR = new Creator<AdvertData>() {
        public AdvertData createFromParcel(Parcel in) {
            return new AdvertData(in);
        }

        public AdvertData[] newArray(int size) {
            return new AdvertData[size];
        }
    };

    /**
     * Used by Gson and by callers; every field starts null, zero or false until filled.
     */
    public AdvertData() {
    }



    /**
     * Reads in exactly the order writeToParcel writes; changing one side without the other shifts
     * every later field onto the wrong data.
     */
    protected AdvertData(Parcel in) {
        impId = in.readString();
        styleId = in.readString();
        type = in.readString();
        orderId = in.readString();
        sid = in.readString();
        crid = in.readString();
        clickId = in.readString();
        this.source = in.readString();
        billType = in.readString();
        landingPageVersion = in.readLong();

        // A null string marks an absent extra; otherwise the text is parsed back into a JSON object.
        String extraString = in.readString();
        if (extraString != null) {
            extra = new GsonBuilder().create().fromJson(extraString, JsonObject.class);
        }
        // createTypedArray and createStringArray return null when a null array was written, so
        // absent trackers stay null after the round trip.
        impTrackers = in.createTypedArray(AdImpTracker.CREATOR);
        clickTrackers = in.createStringArray();
        // Each nested object is read with its own class's loader; a null written with
        // writeParcelable reads back as null.
        config = in.readParcelable(AdConfig.class.getClassLoader());
        appExt = in.readParcelable(AppExt.class.getClassLoader());
        entryStat = in.readParcelable(EntryStat.class.getClassLoader());

        String adObjectString = in.readString();
        if (adObjectString != null) {
            // styleId is already filled at this point because it is the second value read.
            adObject = AdObject.fromJson(adObjectString, styleId);
        }
    }

    public AdObject getAdObject() {
        return adObject;
    }

    public void setAdObject(AdObject adObject) {
        this.adObject = adObject;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    public int describeContents() {
        return 0;
    }

    public AppExt getAppExt() {
        return appExt;
    }

    public String getBillType() {
        return billType;
    }

    public String getClickId() {
        return clickId;
    }

    public String[] getClickTrackers() {
        return clickTrackers;
    }

    public AdConfig getConfig() {
        return config;
    }

    public String getCrid() {
        return crid;
    }

    public EntryStat getEntryStat() {
        return entryStat;
    }

    public JsonObject getExtra() {
        return extra;
    }

    public String getImpId() {
        return impId;
    }

    public AdImpTracker[] getImpTrackers() {
        return impTrackers;
    }

    public long getLandingPageVersion() {
        return landingPageVersion;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSid() {
        return sid;
    }

    public String getSource() {
        return source;
    }

    public String getStyleId() {
        return styleId;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "AdvertData(impid=" + this.getImpId() + ", styleId=" + this.getStyleId() + ", type=" + this.getType() + ", orderId=" + this.getOrderId() + ", sid=" + this.getSid() + ", crid=" + this.getCrid() + ", clickId=" + this.getClickId() + ", source=" + this.getSource() + ", billType=" + this.getBillType() + ", landingPageVersion=" + this.getLandingPageVersion() + ", extra=" + this.getExtra() + ", imptrackers=" + Arrays.deepToString(this.getImpTrackers()) + ", clickTrackers=" + Arrays.deepToString(this.getClickTrackers()) + ", config=" + this.getConfig() + ", appExt=" + this.getAppExt() + ", entryStat=" + this.getEntryStat() + ", adObject=" + this.getAdObject() + ")";
    }

    /**
     * Returns true for any instance, whatever its fields hold.
     */
    public boolean isValid() {
        return true;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(impId);
        dest.writeString(styleId);
        dest.writeString(type);
        dest.writeString(orderId);
        dest.writeString(sid);
        dest.writeString(crid);
        dest.writeString(clickId);
        dest.writeString(this.source);
        dest.writeString(billType);
        dest.writeLong(landingPageVersion);
        // JsonObject is not Parcelable, so extra travels as its JSON text, or as a null string
        // when absent, and the reader parses it back with Gson.
        dest.writeString(extra != null ? extra.toString(): null);
        dest.writeTypedArray(impTrackers, flags);
        dest.writeStringArray(clickTrackers);
        dest.writeParcelable(config, flags);
        dest.writeParcelable(appExt, flags);
        dest.writeParcelable(entryStat, flags);

        // The null branch still writes a string slot, keeping the reader's order intact and
        // letting it tell that no ad object was present.
        if (adObject != null) {
            dest.writeString(AdObject.toJson(adObject));
        } else {
            dest.writeString(null);
        }
    }

    /**
     * Stats block under entry_stat holding one string, which is the only value it parcels.
     */
    public static class EntryStat implements Parcelable {
        public static final Creator<EntryStat> CREATOR = new Creator<EntryStat>() {
            public EntryStat createFromParcel(Parcel in) {
                return new EntryStat(in);
            }

            public EntryStat[] newArray(int size) {
                return new EntryStat[size];
            }
        };
        @SerializedName("entry_play")
        private String entryPlay;

        public EntryStat() {
        }

        protected EntryStat(Parcel in) {
            entryPlay = in.readString();
        }

        public String getEntryPlay() {
            return entryPlay;
        }

        public void setEntryPlay(String entryPlay) {
            this.entryPlay = entryPlay;
        }

        public int describeContents() {
            return 0;
        }

        public String toString() {
            return "AdvertData.EntryStat(entryPlay=" + this.getEntryPlay() + ")";
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(entryPlay);
        }
    }


    /**
     * App details parcelled in the order bundle, app name, icon, matching the Parcel constructor.
     */
    public static class AppExt implements Parcelable {
        public static final Creator<AppExt> CREATOR = new Creator<AppExt>() {
            public AppExt createFromParcel(Parcel in) {
                return new AppExt(in);
            }

            public AppExt[] newArray(int size) {
                return new AppExt[size];
            }
        };
        @SerializedName("bundle")
        private String bundle;

        @SerializedName("app_name")
        private String appName;

        @SerializedName("icon")
        private String icon;

        public AppExt() {
        }

        protected AppExt(Parcel in) {
            bundle = in.readString();
            appName = in.readString();
            icon = in.readString();
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(bundle);
            dest.writeString(appName);
            dest.writeString(icon);
        }
    }

    /**
     * Carries one int from show_time, with no unit defined here; it reads 0 when the key is
     * absent.
     */
    public static class AdConfig implements Parcelable {
        public static final Creator<AdConfig> CREATOR = new Creator<AdConfig>() {
            public AdConfig createFromParcel(Parcel in) {
                return new AdConfig(in);
            }

            public AdConfig[] newArray(int size) {
                return new AdConfig[size];
            }
        };

        @SerializedName("show_time")
        private int showTime;

        public AdConfig() {
        }

        protected AdConfig(Parcel in) {
            showTime = in.readInt();
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(showTime);
        }
    }

    /**
     * Impression tracking rules and URLs. The parcel order is min rate, min time, dup time, urls,
     * which differs from the field declaration order; both parcel methods use that order, so it is
     * the one to keep.
     */
    public static class AdImpTracker implements Parcelable {
        public static final Creator<AdImpTracker> CREATOR = new Creator<AdImpTracker>() {
            public AdImpTracker createFromParcel(Parcel in) {
                return new AdImpTracker(in);
            }

            public AdImpTracker[] newArray(int size) {
                return new AdImpTracker[size];
            }
        };

        @SerializedName("imp_dup_time")
        private int impDupTime;

        @SerializedName("imp_min_rate")
        private float impMinRate;

        @SerializedName("imp_min_time")
        private int impMinTime;

        @SerializedName("urls")
        private String[] urls;

        public AdImpTracker() {
        }

        protected AdImpTracker(Parcel in) {
            impMinRate = in.readFloat();
            impMinTime = in.readInt();
            impDupTime = in.readInt();
            urls = in.createStringArray();
        }

        public int getImpDupTime() {
            return impDupTime;
        }

        public float getImpMinRate() {
            return impMinRate;
        }

        public int describeContents() {
            return 0;
        }

        public int getImpMinTime() {
            return impMinTime;
        }

        public String[] getUrls() {
            return urls;
        }

        public String toString() {
            return "AdvertData.AdImpTracker(impMinRate=" + this.getImpMinRate() + ", impMinTime=" + this.getImpMinTime() + ", impDupTime=" + this.getImpDupTime() + ", urls=" + Arrays.deepToString(this.getUrls()) + ")";
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(impMinRate);
            dest.writeInt(impMinTime);
            dest.writeInt(impDupTime);
            dest.writeStringArray(urls);
        }
    }
}
