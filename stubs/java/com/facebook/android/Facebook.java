// Stand-in for the Facebook SDK's legacy com.facebook.android.Facebook: graph POSTs to a feed are recorded (logged).
package com.facebook.android;

import android.os.Bundle;
import android.util.Log;

import com.facebook.Session;

import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class Facebook {
    private static final AtomicInteger posts = new AtomicInteger();
    private final String token;

    public Facebook(String appId) { this.token = appId; }

    /**
     * Nothing is sent: only POSTs to a path ending in /feed that carry the open session's token
     * succeed, and they are logged and given a made-up id.
     */
    public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
        Session session = Session.getActiveSession();
        String used = params != null && params.getString("access_token") != null ? params.getString("access_token") : token;
        if (session == null || !session.isOpened() || used == null || !used.equals(session.getAccessToken()))
            return error("Invalid OAuth access token.", 190);
        if (!"POST".equalsIgnoreCase(httpMethod) || graphPath == null || !graphPath.endsWith("/feed"))
            return error("Unsupported request " + httpMethod + " " + graphPath, 100);
        String id = graphPath.substring(0, graphPath.indexOf('/')) + "_" + posts.incrementAndGet();
        JSONObject post = new JSONObject();
        try {
            if (params != null) for (String k : params.keySet()) if (!"access_token".equals(k)) post.put(k, params.getString(k));
            post.put("id", id);
        } catch (Exception e) {
            throw new IOException(e);
        }
        Log.i("Facebook", "feed post " + post);
        return "{\"id\":" + JSONObject.quote(id) + "}";
    }

    private static String error(String message, int code) {
        Log.w("Facebook", message);
        return "{\"error\":{\"message\":" + JSONObject.quote(message) + ",\"type\":\"OAuthException\",\"code\":" + code + "}}";
    }
}
