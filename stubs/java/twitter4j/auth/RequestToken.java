// Stand-in for twitter4j's RequestToken: its authentication URL is the callback URL with an oauth_verifier.
package twitter4j.auth;

public class RequestToken {
    private final String token;
    private final String tokenSecret;
    private final String authenticationURL;
    private final String verifier;

    public RequestToken(String token, String tokenSecret, String authenticationURL, String verifier) {
        this.token = token;
        this.tokenSecret = tokenSecret;
        this.authenticationURL = authenticationURL;
        this.verifier = verifier;
    }

    public String getToken() { return token; }

    public String getTokenSecret() { return tokenSecret; }

    public String getAuthenticationURL() { return authenticationURL; }

    public boolean checkVerifier(String v) { return verifier != null && verifier.equals(v); }
}
