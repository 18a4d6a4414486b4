/*
 * The start command's host (see README): under Robolectric it starts the stand-in servers, opens the
 * manifest's launcher and follows the app from the splash through the terms to the home screen,
 * printing each screen that opens and its texts. Run by `mvn test -Dtest=Start`.
 */
package host;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        System.out.println("stand-in servers at " + AppHost.boot());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        ActivityInfo launcher = found.get(0).activityInfo;
        AppHost host = new AppHost().printTo(System.out);
        host.launch(Class.forName(launcher.name).asSubclass(android.app.Activity.class), main);
        host.run(4000);
        String agree = RuntimeEnvironment.getApplication().getString(com.ecom.thsrc.R.string.i_agree);
        if (AppHost.find(host.top().getWindow().getDecorView(), agree) != null) {
            System.out.println("-- tap: " + agree);
            AppHost.tap(agree);
        }
        host.run(8000);
        System.out.println("screens opened: " + host.opened());
    }
}
