/*
 * Lets JavaScript in a WebView call Java static methods by name and get results back through a JS
 * callback. executeM receives a JSON string such as
 * {"cb":"fn","data":{"m":"saveFiles","param":{...}}}. onDispatchMethod uses reflection to find the
 * public method named by data.m with the parameters (WebView, JSONObject, String), then invokes it
 * with the WebView, the data object and the callback id. The target replies through invokeSuccess
 * or invokeFailed. These evaluate "cb({...})" in the WebView with code 0 or -1.
 */
package com.jalvivik.ok.gp.web;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.jalvivik.ok.gp.code.FileSaver;
import com.jalvivik.ok.gp.utils.DebugFlags;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsMediationInterface {
    public static final String TAG = "JsMediationInterface";

    private final WebView mWebView;

    public JsMediationInterface(WebView webView) {
        this.mWebView = webView;
    }


    // Looks up a public static method of this class by name and invokes it with the request data
    public static void onDispatchMethod(WebView webView, String methodName, JSONObject jsonObject) {
        // cb is declared outside the try so the catch can report failure to the same callback. If
        // the error happens before cb is read, cb stays null and invokeFailed only logs.
        String cb = null;
        try {
            cb = jsonObject.optString("cb");
            JSONObject realParams = jsonObject.optJSONObject("data");
            // getMethod matches only public methods with exactly this parameter list. An unknown
            // or empty name throws NoSuchMethodException, which the catch turns into a code -1
            // callback. invoke with a null target works only for static methods.
            Method method = JsMediationInterface.class.getMethod(methodName, WebView.class, JSONObject.class, String.class);
            String msg = TAG + " Dispatching method: " + method
                    + " with data= " + realParams
                    + "; callbackID= " + cb;
            if (DebugFlags.Singleton.isEnabled()) {
                Log.i("OkSpin", msg);
            }
            method.invoke(null, webView, realParams, cb);
        } catch (Throwable e) {
            e.printStackTrace();
            invokeFailed(webView, cb);
        }
    }

    /**
     * Without a callback id nothing is sent and the call is only logged. Otherwise JS receives
     * {"code":0,"data":...}. With org.json, a null data removes the key, which leaves just
     * {"code":0}.
     */
    public static void invokeSuccess(WebView webView, String callbackId, Object data) {
        if (TextUtils.isEmpty(callbackId)) {
            String msg = TAG + " invokeJSCallback -- no callbackId provided";
            if (DebugFlags.Singleton.isEnabled()) {
                Log.i("OkSpin", msg);
            }
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 0);
            jsonObject.put("data", data);
            invokeJSCallback(webView, callbackId, jsonObject.toString());
        } catch (Exception e) {
            String msg = TAG + " Exception in callback to JS: " + e;
            if (DebugFlags.Singleton.isEnabled()) {
                Log.e("OkSpin", msg);
            }
        }
    }

    /**
     * The failure payload carries only the code, for example fn({"code":-1}).
     */
    public static void invokeFailed(WebView webView, String callbackId) {
        if (TextUtils.isEmpty(callbackId)) {
            String msg = TAG + " invokeJSCallback -- no callbackId provided";
            if (DebugFlags.Singleton.isEnabled()) {
                Log.i("OkSpin", msg);
            }
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", -1);
            String jsCode = String.format("%s(%s)", callbackId, jsonObject);
            if (webView != null) {
                JsExecutor.execute(webView, jsCode);
            } else {
                String msg = TAG + " No available WebView to execute js";
                if (DebugFlags.Singleton.isEnabled()) {
                    Log.e("OkSpin", msg);
                }
            }
        } catch (Exception e) {
            String msg = TAG + " Exception in callback to JS: " + e;
            if (DebugFlags.Singleton.isEnabled()) {
                Log.e("OkSpin", msg);
            }
            e.printStackTrace();
        }
    }

    /**
     * args is inserted into the script as is, so it must already be a valid JS expression such as
     * JSON text. Without a WebView the call is only logged.
     */
    public static void invokeJSCallback(WebView webView, String callbackId, String args) {
        String jsCode = String.format("%s(%s)", callbackId, args);
        if (webView != null) {
            JsExecutor.execute(webView, jsCode);
        } else {
            String msg = TAG + " No available WebView to execute js";
            if (DebugFlags.Singleton.isEnabled()) {
                Log.e("OkSpin", msg);
            }
        }
    }

    @JavascriptInterface
    public void executeM(String params) {
        try {
            String msg = TAG + " executeMethod params: " + params;
            if (DebugFlags.Singleton.isEnabled()) {
                Log.i("OkSpin", msg);
            }
            JSONObject jsonObject = new JSONObject(params);
            JSONObject data = jsonObject.optJSONObject("data");
            // A missing data object or "m" field gives an empty method name, which dispatch
            // reports as a failure.
            String method = data != null ? data.optString("m") : "";

            String msg2 = TAG + " dispatchMethod method: " + method;
            if (DebugFlags.Singleton.isEnabled()) {
                Log.i("OkSpin", msg2);
            }
            // The whole request is passed on, not just data, because onDispatchMethod reads "cb"
            // from the top level.
            onDispatchMethod(mWebView, method, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * jsonObject here is the request's data object, so the file list comes from data.param.files.
     * If param is absent, obj is null and the resulting exception reaches onDispatchMethod's catch
     * as a code -1 callback. A null result from FileSaver is reported as failure; any other result
     * is sent back as the success data.
     */
    public static void saveFiles(WebView webView, JSONObject jsonObject, String callbackId) {
        JSONObject obj = jsonObject.optJSONObject("param");
        JSONArray files = obj.optJSONArray("files");
        FileSaver.save(files, savedFiles -> {
            if (savedFiles == null) {
                invokeFailed(webView, callbackId);
            } else {
                invokeSuccess(webView, callbackId, savedFiles);
            }
        });
    }
}
