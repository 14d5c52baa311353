package tw.org.ELRONIA;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mytools.basic.FN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A first start: Splash, the privacy terms, a zone, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** The zone dialog lists each zone once, however often it is shown in the same process. */
    @Test
    public void zoneDialogListsEachZoneOnce() {
        for (int n = 0; n < 2; n++) {
            Ui.start(Sys_page.class, new Intent());
            Dialog terms = Ui.dialog();
            ((CheckBox) terms.findViewById(R.id.checkBox1)).setChecked(true);
            Ui.click(terms.findViewById(R.id.button2));
            assertEquals(FN.LOC().length, ((ListView) Ui.dialog().findViewById(R.id.listView)).getCount());
        }
    }

    @Test
    public void firstStartAcceptsTermsAndOpensChosenZone() {
        Ui.start(Splash.class, new Intent());
        Ui.waitFor(FN.SPLASH_DISPLAY_LENGHT);
        Activity page = Ui.next();
        assertTrue(page instanceof Sys_page);

        Dialog terms = Ui.dialog();
        Ui.click(terms.findViewById(R.id.button2));          // not ticked: stays
        assertTrue(terms.isShowing());
        ((CheckBox) terms.findViewById(R.id.checkBox1)).setChecked(true);
        Ui.click(terms.findViewById(R.id.button2));
        assertEquals("Y", FN.Set_SharePref(page, "read", "_ADMIN_PRIVACY_MARK", ""));

        ListView zones = (ListView) Ui.dialog().findViewById(R.id.listView);
        zones.performItemClick(zones.getAdapter().getView(3, null, zones), 3, 3);
        Activity main = Ui.next();
        assertTrue(main instanceof Sys_main);
        assertEquals("D", FN.zone);
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        // zone D has no chronic-prescription pickup: its tile shows the no-item icon
        ImageView tile = main.findViewById(R.id.item_btn5);
        assertEquals(R.drawable.ic_noitem, shadowOf(tile.getDrawable()).getCreatedFromResId());
    }
}
