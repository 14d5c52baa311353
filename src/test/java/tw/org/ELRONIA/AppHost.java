package tw.org.ELRONIA;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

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
 * A person's taps can be handed in, in order, as -Dapp.input=ID,ID,...: each taps the view of that
 * id (the app's, or else Android's such as a dialog's button1) in the dialog on top, or else on the
 * screen, and ID:N taps row N of that list.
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
        for (String tap : System.getProperty("app.input", "").split(",")) {
            if (tap.isEmpty()) continue;
            String[] part = tap.split(":");
            Dialog top = Ui.dialog();
            View v = null;
            for (View window : new View[]{top != null && top.isShowing() ? top.getWindow().getDecorView() : null, screen.getWindow().getDecorView()})
                for (String pkg : new String[]{screen.getPackageName(), "android"})
                    if (v == null && window != null) v = window.findViewById(screen.getResources().getIdentifier(part[0], "id", pkg));
            if (part.length > 1) {
                int row = Integer.parseInt(part[1]);
                ((ListView) v).performItemClick(((ListView) v).getAdapter().getView(row, null, (ListView) v), row, row);
                Ui.settle();
            } else if (v instanceof CheckBox) {
                ((CheckBox) v).toggle();
            } else {
                Ui.click(v);
            }
            Activity opened = Ui.next();
            if (opened != null) screen = opened;
        }
        Ui.waitFor(1000);
        Ui.picture(screen.getWindow().getDecorView(), "target/start.png");
        System.out.println("== " + screen.getClass().getSimpleName() + "\n" + Ui.texts(screen.getWindow().getDecorView()));
        Dialog dialog = Ui.dialog();
        if (dialog != null && dialog.isShowing()) {
            Ui.picture(dialog.getWindow().getDecorView(), "target/start-dialog.png");
            System.out.println("== dialog\n" + Ui.texts(dialog.getWindow().getDecorView()));
        }
    }
}
