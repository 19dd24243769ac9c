// Stand-in for Firebase's FirebaseInstanceId: the token is made once per process.
package com.google.firebase.iid;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    /**
     * The token is random and made locally, not issued by Firebase's servers.
     */
    public synchronized String getToken() {
        if (token == null) {
            SecureRandom r = new SecureRandom();
            StringBuilder sb = new StringBuilder();
            String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
            for (int i = 0; i < 11; i++) sb.append(chars.charAt(r.nextInt(chars.length())));
            sb.append(':');
            for (int i = 0; i < 140; i++) sb.append(chars.charAt(r.nextInt(chars.length())));
            token = sb.toString();
        }
        return token;
    }
}
