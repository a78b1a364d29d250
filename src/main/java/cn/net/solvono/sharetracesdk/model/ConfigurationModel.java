/*
 * Holds the app's settings, parsed from the configuration.json asset into nested beans: three ad
 * blocks, a project block and a payment block. load reads the whole asset line by line, joins the
 * lines, maps the text with Gson and replaces the shared static instance that getConfig returns.
 * Until load succeeds, getConfig returns a default instance whose beans are all null; if load
 * throws, the previous instance stays in place. Gson fills fields by their Java names, so JSON
 * keys must match those names exactly.
 */
package cn.net.solvono.sharetracesdk.model;

import android.content.Context;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ConfigurationModel {

    private IronSourceBean ironSource;

    private AppLovinBean applovin;

    private OKSpin okSpin;

    private ProjectBean project;

    private GooglePayModel googlePayModel;

    /**
     * Starts as an empty instance, so getConfig returns a non-null object even before any load.
     */
    private static ConfigurationModel config = new ConfigurationModel();


    public static ConfigurationModel getConfig() {
        return config;
    }

    /**
     * Throws IOException when the asset cannot be opened or read; config is assigned only at the
     * end, so a failure leaves it unchanged.
     */
    public static ConfigurationModel load(Context context) throws IOException {
        BufferedReader br = new BufferedReader(
                new InputStreamReader(context.getResources().getAssets().open(
                        "configuration.json")));
        StringBuilder sb = new StringBuilder();
        String temp;
        while ((temp = br.readLine()) != null) {
            // readLine strips line terminators, so the lines are joined end to end; in JSON this
            // only removes whitespace between tokens.
            sb.append(temp);
        }
        br.close();
        temp = sb.toString();
        // Keys missing from the JSON leave object fields null, booleans false and ints zero; an
        // empty asset makes Gson return null, which then becomes the shared config.
        config = new Gson().fromJson(temp,ConfigurationModel.class);
        return config;
    }

    public AppLovinBean getApplovin() {
        return applovin;
    }

    public GooglePayModel getGooglePayModel() {
        return googlePayModel;
    }

    public IronSourceBean getIronSource() {
        return ironSource;
    }

    public OKSpin getOkSpin() {
        return okSpin;
    }

    public ProjectBean getProject() {
        return project;
    }

    public void setApplovin(AppLovinBean applovin) {
        this.applovin = applovin;
    }

    public void setGooglePayModel(GooglePayModel googlePayModel) {
        this.googlePayModel = googlePayModel;
    }

    public void setIronSource(IronSourceBean ironSource) {
        this.ironSource = ironSource;
    }

    public void setOkSpin(OKSpin okSpin) {
        this.okSpin = okSpin;
    }

    public void setProject(ProjectBean project) {
        this.project = project;
    }


    /**
     * Settings block holding an app key, a placements string and a state string, all kept as raw
     * text with no parsing here.
     */
    public static class OKSpin {
        private String placements;
        private String state;
        private String appKey;

        public String getAppKey() {
            return appKey;
        }

        public String getPlacements() {
            return placements;
        }

        public String getState() {
            return state;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        public void setPlacements(String placements) {
            this.placements = placements;
        }

        public void setState(String state) {
            this.state = state;
        }
    }


    /**
     * Payment settings: an event token, product and subscription ID arrays, and a useful flag that
     * reads false when its key is absent.
     */
    public static class GooglePayModel{

        private String eventToken;
        private String[] productIDs;
        private String[] subIDs;

        private boolean useful;

        public String getEventToken() {
            return eventToken;
        }

        /**
         * Returns the stored array itself, so changes made by a caller show up in the shared
         * config.
         */
        public String[] getProductIDs() {
            return productIDs;
        }

        public String[] getSubIDs() {
            return subIDs;
        }

        public boolean isUseful() {
            return useful;
        }

        public void setEventToken(String eventToken) {
            this.eventToken = eventToken;
        }

        public void setProductIDs(String[] productIDs) {
            this.productIDs = productIDs;
        }

        public void setSubIDs(String[] subIDs) {
            this.subIDs = subIDs;
        }

        public void setUseful(boolean useful) {
            this.useful = useful;
        }
    }

    /**
     * Project-wide settings: two URLs, a flush bulk size and interval as plain ints with no unit
     * or range checked here, a key and secret pair, a gzip flag, id1 and id2, and three more
     * flags. Missing numeric keys read as 0.
     */
    public static class ProjectBean {
        private String baseUrl;
        private String dataUrl;

        private int flushBulkSize;
        private int flushInterval;

        private String gaKey;
        private String gaSecret;


        private boolean gzipData;
        private String id1;
        private String id2;


        private boolean rewardOnError;
        private boolean useOK;
        private boolean test;

        public String getBaseUrl() {
            return baseUrl;
        }

        public String getDataUrl() {
            return dataUrl;
        }

        public int getFlushBulkSize() {
            return flushBulkSize;
        }

        public int getFlushInterval() {
            return flushInterval;
        }

        public String getGaKey() {
            return gaKey;
        }

        public String getGaSecret() {
            return gaSecret;
        }

        public String getId1() {
            return id1;
        }

        public String getId2() {
            return id2;
        }

        public boolean isGzipData() {
            return gzipData;
        }

        public boolean isRewardOnError() {
            return rewardOnError;
        }

        public boolean isTest() {
            return test;
        }

        public boolean isUseOK() {
            return useOK;
        }

        public void setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        public void setDataUrl(String dataUrl) {
            this.dataUrl = dataUrl;
        }

        public void setFlushBulkSize(int flushBulkSize) {
            this.flushBulkSize = flushBulkSize;
        }

        public void setFlushInterval(int flushInterval) {
            this.flushInterval = flushInterval;
        }

        public void setGaKey(String gaKey) {
            this.gaKey = gaKey;
        }

        public void setGaSecret(String gaSecret) {
            this.gaSecret = gaSecret;
        }

        public void setGzipData(boolean gzipData) {
            this.gzipData = gzipData;
        }

        public void setId1(String id1) {
            this.id1 = id1;
        }

        public void setId2(String id2) {
            this.id2 = id2;
        }

        public void setRewardOnError(boolean rewardOnError) {
            this.rewardOnError = rewardOnError;
        }

        public void setTest(boolean test) {
            this.test = test;
        }

        public void setUseOK(boolean useOK) {
            this.useOK = useOK;
        }
    }


    /**
     * Ad settings with an app key and on/off flags for banner, inter and video; the flag getters
     * are named get rather than is, which matters to any code that looks them up by name.
     */
    public static class IronSourceBean {
        private String appKey;
        private boolean banner;
        private boolean inter;
        private boolean video;


        public String getAppKey() {
            return appKey;
        }

        public boolean getBanner() {
            return banner;
        }

        public boolean getInter() {
            return inter;
        }

        public boolean getVideo() {
            return video;
        }


        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        public void setBanner(boolean banner) {
            this.banner = banner;
        }

        public void setInter(boolean inter) {
            this.inter = inter;
        }

        public void setVideo(boolean video) {
            this.video = video;
        }

    }

    /**
     * Unlike the previous ad block, banner, inter, video and extra_video here are strings and only
     * debug is a flag; extra_video keeps its underscore so that Gson matches a JSON key of that
     * exact name.
     */
    public static class AppLovinBean {

        private String banner;
        private boolean debug;
        private String extra_video;
        private String inter;
        private String video;

        public String getBanner() {
            return banner;
        }

        public String getExtra_video() {
            return extra_video;
        }

        public String getInter() {
            return inter;
        }

        public String getVideo() {
            return video;
        }

        public boolean isDebug() {
            return debug;
        }

        public void setBanner(String banner) {
            this.banner = banner;
        }

        public void setDebug(boolean debug) {
            this.debug = debug;
        }

        public void setExtra_video(String extra_video) {
            this.extra_video = extra_video;
        }

        public void setInter(String inter) {
            this.inter = inter;
        }

        public void setVideo(String video) {
            this.video = video;
        }
    }
}
