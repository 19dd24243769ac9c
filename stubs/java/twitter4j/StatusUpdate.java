// Stand-in for twitter4j's StatusUpdate: a status text with an optional media file.
package twitter4j;

import java.io.File;

public class StatusUpdate {
    private final String status;
    private File media;

    public StatusUpdate(String status) { this.status = status; }

    public StatusUpdate media(File file) {
        this.media = file;
        return this;
    }

    String getStatus() { return status; }

    File getMedia() { return media; }
}
