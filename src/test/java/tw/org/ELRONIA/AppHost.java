package tw.org.ELRONIA;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import mytools.basic.FN;

/**
 * The app's host: starts the manifest's LAUNCHER activity as a device would, lets the splash delay
 * pass, saves a picture of the screen that opens as target/start.png and prints its texts.
 * Run it with: mvn -B test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Ui.start((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch);
        Ui.waitFor(FN.SPLASH_DISPLAY_LENGHT);
        Activity screen = Ui.next();
        Ui.picture(screen.getWindow().getDecorView(), "target/start.png");
        System.out.println("== " + screen.getClass().getSimpleName() + "\n" + Ui.texts(screen.getWindow().getDecorView()));
        Dialog dialog = Ui.dialog();
        if (dialog != null && dialog.isShowing()) {
            Ui.picture(dialog.getWindow().getDecorView(), "target/start-dialog.png");
            System.out.println("== dialog\n" + Ui.texts(dialog.getWindow().getDecorView()));
        }
    }
}
