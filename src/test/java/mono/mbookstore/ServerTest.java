package mono.mbookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import utils.CustomHttpClient;

/** The app's HTTP client reaches the stub store server over http and https, with UTF-8 both ways. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    private static JSONObject login(String email, String password) throws Exception {
        ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("params", "user_login"));
        form.add(new BasicNameValuePair("email", email));
        form.add(new BasicNameValuePair("password", password));
        form.add(new BasicNameValuePair("mac_address", "null"));
        form.add(new BasicNameValuePair("device_name", "robolectric"));
        form.add(new BasicNameValuePair("platform", "android"));
        form.add(new BasicNameValuePair("login_page", "splash"));
        return new JSONArray(CustomHttpClient.executeHttpPost("http://www.app-service.example/application-user_v1", form)).getJSONObject(0);
    }

    @Test
    public void passwordIsCheckedOverHttp() throws Exception {
        JSONObject ok = login("reader@mail.example", "pass1234");
        assertEquals("reader@mail.example", new JSONArray(ok.getString("user_profile")).getJSONObject(0).getString("user_email"));
        JSONObject refused = login("reader@mail.example", "wrong-one");
        assertEquals("false", refused.getString("status"));
        assertTrue(!refused.has("user_profile"));
    }

    @Test
    public void thaiTextComesBackOverHttps() throws Exception {
        JSONArray categories = new JSONArray(CustomHttpClient.executeHttpGet("https://www.bookshop.example/application-home?type_id=1"));
        String name = categories.toString();
        assertTrue(name, name.matches("(?s).*[\\u0E00-\\u0E7F].*"));
    }
}
