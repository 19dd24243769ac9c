// Stand-in for twitter4j's Status (a posted tweet).
package twitter4j;

public interface Status {
    long getId();

    String getText();
}
