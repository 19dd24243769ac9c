// Stand-in for twitter4j's ConfigurationBuilder.
package twitter4j.conf;

public class ConfigurationBuilder {
    private String consumerKey, consumerSecret, accessToken, accessTokenSecret;

    public ConfigurationBuilder setDebugEnabled(boolean debug) { return this; }

    public ConfigurationBuilder setOAuthConsumerKey(String key) { this.consumerKey = key; return this; }

    public ConfigurationBuilder setOAuthConsumerSecret(String secret) { this.consumerSecret = secret; return this; }

    public ConfigurationBuilder setOAuthAccessToken(String token) { this.accessToken = token; return this; }

    public ConfigurationBuilder setOAuthAccessTokenSecret(String secret) { this.accessTokenSecret = secret; return this; }

    public Configuration build() {
        return new Configuration(consumerKey, consumerSecret, accessToken, accessTokenSecret);
    }
}
