// Stand-in for twitter4j's TwitterFactory: tokens are made up; posted statuses (and media names) are recorded (logged).
package twitter4j;

import android.util.Log;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicLong;

import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;

public class TwitterFactory {
    private final Configuration conf;

    public TwitterFactory(Configuration conf) { this.conf = conf; }

    public Twitter getInstance() { return new Client(conf); }

    private static final SecureRandom random = new SecureRandom();
    private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

    static String token(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(Integer.toHexString(0x100 | random.nextInt(256)).substring(1));
        return sb.toString();
    }

    private static class Client implements Twitter {
        private final Configuration conf;

        Client(Configuration conf) { this.conf = conf; }

        private static boolean empty(String s) { return s == null || s.length() == 0; }

        private void needConsumer() throws TwitterException {
            if (empty(conf.getOAuthConsumerKey()) || empty(conf.getOAuthConsumerSecret()))
                throw new TwitterException("401: consumer key/secret not set");
        }

        public RequestToken getOAuthRequestToken(String callbackURL) throws TwitterException {
            needConsumer();
            if (empty(callbackURL)) throw new TwitterException("403: callback URL required");
            String verifier = token(16);
            String url = callbackURL + (callbackURL.indexOf('?') < 0 ? "?" : "&") + "oauth_verifier=" + verifier;
            return new RequestToken(token(16), token(16), url, verifier);
        }

        public AccessToken getOAuthAccessToken(RequestToken requestToken, String oauthVerifier) throws TwitterException {
            needConsumer();
            if (requestToken == null || !requestToken.checkVerifier(oauthVerifier))
                throw new TwitterException("401: invalid or missing oauth_verifier");
            return new AccessToken(Math.abs(random.nextLong() % 1000000000L) + "-" + token(20), token(22));
        }

        public Status updateStatus(String status) throws TwitterException {
            return post(status, null);
        }

        public Status updateStatus(StatusUpdate update) throws TwitterException {
            return post(update.getStatus(), update.getMedia() != null ? update.getMedia().getName() : null);
        }

        private Status post(final String text, String media) throws TwitterException {
            needConsumer();
            if (empty(conf.getOAuthAccessToken()) || empty(conf.getOAuthAccessTokenSecret()))
                throw new TwitterException("401: access token not set");
            if (empty(text) && media == null) throw new TwitterException("403: empty status");
            final long id = ids.incrementAndGet();
            Log.i("Twitter", "status " + id + ": " + text + (media != null ? " [media " + media + "]" : ""));
            return new Status() {
                public long getId() { return id; }
                public String getText() { return text; }
            };
        }
    }
}
