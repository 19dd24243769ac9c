/*
 * Starts the app as a launcher would and prints what the home shows. The package manager resolves
 * the MAIN/LAUNCHER intent within the app's package, and the first match is started, then the
 * activity it starts. Once the home holds more than twelve texts, each is printed on its own line.
 */
package mono.mbookstore;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The start command's launcher: the manifest's launcher activity, then the home it opens, printed. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        Activity splash = Host.start(launch);
        final Activity main = Host.start(Host.nextStarted(splash));
        // The wait lets the home fill in past twelve texts before anything is printed.
        Host.runUntil(new Host.Check() {
            public boolean done() { return Host.texts(main.getWindow().getDecorView()).size() > 12; }
        });
        for (String text : Host.texts(main.getWindow().getDecorView())) System.out.println(text);
    }
}
