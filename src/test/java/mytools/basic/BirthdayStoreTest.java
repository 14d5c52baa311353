/*
 * Two Robolectric tests. The first drives FN_WHEEL's date dialog and checks that the text it
 * writes into an EditText survives the substring and zero-padding parses used by other screens.
 * The second runs the family-list SQL on MySqlite's rg_list table, reopens the helper and checks
 * the rows that remain.
 */
package mytools.basic;

import android.database.Cursor;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tw.org.ELRONIA.R;
import wheelview.WheelView;

import static org.junit.Assert.assertEquals;

/**
 * The Robolectric runner supplies Android classes, so the activity, dialog and SQLite run on the
 * JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class BirthdayStoreTest {

    /** The wheel writes a 7-digit ROC date that Opd_rg_can (MMdd) and Mbr_family (%07d) read. */
    @Test
    public void wheelWritesRocDateItsReadersParse() {
        AppCompatActivity act = Robolectric.setupActivity(AppCompatActivity.class);
        EditText ed_bday = new EditText(act);
        FN_WHEEL.wheel_DLG(act, "", ed_bday);
        // The dialog just shown by wheel_DLG is fetched so its wheels can be set directly.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.year)).setCurrentItem(75);
        ((WheelView) d.findViewById(R.id.month)).setCurrentItem(3);
        ((WheelView) d.findViewById(R.id.day)).setCurrentItem(9);
        // btn1 writes the chosen date into ed_bday.
        d.findViewById(R.id.btn1).performClick();

        String text = ed_bday.getText().toString();
        // Year item 75, month item 3 and day item 9 are expected as 075, 03 and 09 with no
        // separators.
        assertEquals("0750309", text);
        // Dropping the three year digits leaves MMdd.
        assertEquals("0309", text.substring(3));
        // With no "/" present, 750309 padded by %07d gives back "0750309".
        assertEquals(text, String.format("%07d", Integer.valueOf(text.replace("/", ""))));
        assertEquals(text, String.format("%07d", Integer.valueOf("75" + "03" + "09"))); // Opd_reserve's SB
    }

    /** The family list's statements (Mbr_family, Opd_reserve) run on MySqlite's table. */
    @Test
    public void familyListStatementsRun() {
        AppCompatActivity act = Robolectric.setupActivity(AppCompatActivity.class);
        MySqlite h = new MySqlite(act);
        // _id values are not given, so the three inserts get 1, 2 and 3 in order, as the last
        // assertion shows for the first row.
        h.db.execSQL("insert into rg_list(rg_id,rg_nam,remark,rg_born) values (?,?,'Y',?)", new Object[]{"B123", "kid", "1000101"});
        h.db.execSQL("insert into rg_list(rg_id,rg_nam,remark,rg_born) values (?,'家屬','Y',?)", new Object[]{"C123", "750309"});
        h.db.execSQL("insert into rg_list(rg_id,rg_nam,remark,rg_born) values (?,?,?,?)", new Object[]{"A123", "A123", "A", ""});
        // Updates by rg_id; the next two update by _id, passed as strings.
        h.db.execSQL("update rg_list set rg_born=? where rg_id=?", new Object[]{"0750310", "C123"});
        h.db.execSQL("update rg_list set rg_nam=?,rg_born=? where _id=?", new Object[]{"me", "0650101", "3"});
        h.db.execSQL("update rg_list set rg_id=?,rg_nam=?,rg_born=? where _id=?", new Object[]{"B124", "kid2", "1000102", "1"});
        // Closed and reopened so the checks run through a new helper.
        h.db.close();

        h = new MySqlite(act);
        // Exactly one C123 row after the update.
        Cursor c = h.db.rawQuery("select count(*) as count from rg_list where rg_id=?;", new String[]{"C123"});
        c.moveToFirst();
        assertEquals(1, c.getInt(c.getColumnIndex("count")));
        // Removes row 2, the C123 row, leaving two rows.
        h.db.execSQL("delete from rg_list where _id=?", new Object[]{"2"});
        // Remark "A" sorts before "Y", so the A123 row comes first.
        c = h.db.rawQuery("select * " + " from rg_list order by remark asc", null);
        assertEquals(2, c.getCount());
        c.moveToNext();
        assertEquals("A123|me|0650101", c.getString(c.getColumnIndex("rg_id")) + "|"
                + c.getString(c.getColumnIndex("rg_nam")) + "|" + c.getString(c.getColumnIndex("rg_born")));
        c.moveToNext();
        // Row 1 keeps _id 1 after its rg_id changed from B123 to B124.
        assertEquals("1|B124|kid2|1000102|Y", c.getString(c.getColumnIndex("_id")) + "|" + c.getString(c.getColumnIndex("rg_id")) + "|"
                + c.getString(c.getColumnIndex("rg_nam")) + "|" + c.getString(c.getColumnIndex("rg_born")) + "|" + c.getString(c.getColumnIndex("remark")));
    }
}
