// Stand-in for twitter4j's Twitter interface (the members the app calls).
package twitter4j;

import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public interface Twitter {
    RequestToken getOAuthRequestToken(String callbackURL) throws TwitterException;

    AccessToken getOAuthAccessToken(RequestToken requestToken, String oauthVerifier) throws TwitterException;

    Status updateStatus(String status) throws TwitterException;

    Status updateStatus(StatusUpdate latestStatus) throws TwitterException;
}
