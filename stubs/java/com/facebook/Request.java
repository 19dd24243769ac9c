// Stand-in for the Facebook SDK 3.x Request: the me-request answers with the session's account.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Request {
    public static final String TAG = Request.class.getSimpleName();

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    /**
     * No network call is made: the user comes from the session's account properties, and the
     * callback is posted with a null user when the session is not open.
     */
    public static RequestAsyncTask executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
        Properties account = session != null && session.isOpened() ? session.getAccount() : null;
        final GraphUser user = account != null ? new User(account) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onCompleted(user, new Response(user));
            }
        });
        return new RequestAsyncTask();
    }

    private static class User implements GraphUser {
        private final Map<String, String> map = new HashMap<String, String>();

        User(Properties p) {
            for (String k : p.stringPropertyNames()) map.put(k, p.getProperty(k).trim());
            if (!map.containsKey("name")) map.put("name", (getFirstName() + " " + getLastName()).trim());
        }

        public Object getProperty(String name) { return map.get(name); }
        public String getId() { return map.get("id"); }
        public String getFirstName() { return map.containsKey("first_name") ? map.get("first_name") : ""; }
        public String getLastName() { return map.containsKey("last_name") ? map.get("last_name") : ""; }
        public String getBirthday() { return map.get("birthday"); }

        @Override
        public String toString() { return "GraphUser" + new JSONObject(map); }
    }
}
