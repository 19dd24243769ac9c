// Stand-in for twitter4j's Configuration (built by ConfigurationBuilder).
package twitter4j.conf;

public class Configuration {
    private final String consumerKey, consumerSecret, accessToken, accessTokenSecret;

    Configuration(String consumerKey, String consumerSecret, String accessToken, String accessTokenSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.accessToken = accessToken;
        this.accessTokenSecret = accessTokenSecret;
    }

    public String getOAuthConsumerKey() { return consumerKey; }

    public String getOAuthConsumerSecret() { return consumerSecret; }

    public String getOAuthAccessToken() { return accessToken; }

    public String getOAuthAccessTokenSecret() { return accessTokenSecret; }
}
