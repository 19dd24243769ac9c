/*
 * Holds three strings for a QR code entry, url, intent and parameter, set in the constructor and
 * read through getters. The "" initialisers are always overwritten, so a null argument stays null.
 */
package mono.mbookstore;

public class QrCode_List  {

    private String url = "";
    private String intent = "";
    private String parameter = "";

    public QrCode_List(String url, String intent, String parameter) {
        this.url = url;
        this.intent = intent;
        this.parameter = parameter;
    }

    public String getUrl()
    {
        return url;
    }

    public String getIntent()
    {
        return intent;
    }

    public String getParameter()
    {
        return parameter;
    }

}
