// Stand-in for twitter4j's Configuration (built by ConfigurationBuilder).
package twitter4j.conf;

public class Configuration {
    private final boolean debug;
    private final String consumerKey, consumerSecret, accessToken, accessTokenSecret;

    Configuration(boolean debug, String consumerKey, String consumerSecret, String accessToken, String accessTokenSecret) {
        this.debug = debug;
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.accessToken = accessToken;
        this.accessTokenSecret = accessTokenSecret;
    }

    public boolean isDebugEnabled() { return debug; }

    public String getOAuthConsumerKey() { return consumerKey; }

    public String getOAuthConsumerSecret() { return consumerSecret; }

    public String getOAuthAccessToken() { return accessToken; }

    public String getOAuthAccessTokenSecret() { return accessTokenSecret; }
}
