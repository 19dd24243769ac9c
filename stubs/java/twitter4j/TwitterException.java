// Stand-in for twitter4j's TwitterException (checked).
package twitter4j;

public class TwitterException extends Exception {
    public TwitterException(String message) { super(message); }
}
