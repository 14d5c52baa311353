package mytools.basic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local family list: rg_list rows are an ID, a nickname, a remark ('A' the member, 'Y' a
 * family member) and a birthday. db is open for writing from construction.
 */
public class MySqlite extends SQLiteOpenHelper {
    public SQLiteDatabase db;

    public MySqlite(Context context) {
        super(context, "rg_list.db", null, 1);
        db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table rg_list(_id integer primary key autoincrement,"
                + " rg_id text, rg_nam text, remark text, rg_born text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
