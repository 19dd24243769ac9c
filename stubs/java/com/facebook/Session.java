// Stand-in for the Facebook SDK 3.x Session: it opens for the account written in stubs/facebook.properties.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.UUID;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 64206;
    private static Session active;
    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private Properties account;

    public Session(Context context) {
    }

    public static synchronized Session getActiveSession() { return active; }

    public static synchronized void setActiveSession(Session session) { active = session; }

    /**
     * Unlike the SDK, no login screen is shown: the session opens at once if the file named by the
     * facebook.properties system property has a non-blank id, and otherwise it ends in
     * CLOSED_LOGIN_FAILED.
     */
    public static Session openActiveSession(final Activity activity, final boolean allowLoginUI, final StatusCallback callback) {
        final Session session = new Session(activity);
        session.open();
        setActiveSession(session);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean opened = session.isOpened();
                if (callback != null) callback.call(session, session.state, opened ? null : new Exception("Log in attempt aborted."));
                if (!opened && allowLoginUI) deliverCancel(activity);
            }
        });
        return session;
    }

    // The real login screen returns RESULT_CANCELED under request code 64206 when no sign-in happens.
    private static void deliverCancel(Activity activity) {
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                m.invoke(activity, DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_CANCELED, null);
                return;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (Exception e) {
                Log.e("Session", "login result not delivered", e);
                return;
            }
        }
    }

    private synchronized void open() {
        File file = new File(System.getProperty("facebook.properties", "stubs/facebook.properties"));
        Properties p = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            p.load(in);
        } catch (Exception e) {
            p = null;
        }
        if (p != null && p.getProperty("id", "").trim().length() > 0) {
            account = p;
            accessToken = "stub" + UUID.randomUUID().toString().replace("-", "");
            state = SessionState.OPENED;
        } else {
            Log.w("Session", "no account in " + file.getAbsolutePath());
            state = SessionState.CLOSED_LOGIN_FAILED;
        }
    }

    synchronized Properties getAccount() { return account; }

    public synchronized boolean isOpened() { return state.isOpened(); }

    public synchronized boolean isClosed() { return state.isClosed(); }

    public synchronized void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
        accessToken = null;
        account = null;
    }

    public synchronized String getAccessToken() { return accessToken; }

    /**
     * This only reports whether the request code is the login code; unlike the SDK, it processes
     * no login result.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return requestCode == DEFAULT_AUTHORIZE_ACTIVITY_CODE;
    }
}
