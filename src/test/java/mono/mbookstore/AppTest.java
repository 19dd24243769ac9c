package mono.mbookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mono.global.InitialParams;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void applicationIsInitialParamsAndResourcesResolve() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof InitialParams);
        assertEquals("mono.mbookstore", app.getPackageName());
        assertTrue(app.getString(R.string.app_name).length() > 0);
    }
}
