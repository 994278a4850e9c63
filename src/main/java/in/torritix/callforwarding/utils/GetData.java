/*
 * Opens a SQLite database named "region" at version 1, with a country_name table of id and country
 * columns. checkCountry copies the country text of the row with id 1 into CallForwardApplication's
 * region, which BaseFragment branches on when building dial codes.
 */
package in.torritix.callforwarding.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import in.torritix.callforwarding.application.CallForwardApplication;

public class GetData extends SQLiteOpenHelper {
    public GetData(Context context) {
        super(context, "region", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // onCreate runs only when the database file is first made; IF NOT EXISTS keeps a repeat
        // create from failing.
        db.execSQL("CREATE TABLE IF NOT EXISTS country_name(id INTEGER, country VARCHAR)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    /**
     * Copies the region of row id 1 into CallForwardApplication.region, and the last matching row
     * wins. It returns whether such a row exists.
     */
    public boolean checkCountry() {

        String query = "SELECT * FROM country_name WHERE id = '1' ";
        Cursor cursor = this.getReadableDatabase().rawQuery(query, null);
        while (cursor.moveToNext()) {
            CallForwardApplication.Companion.setRegion(cursor.getString(cursor.getColumnIndex("country")));
        }
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }
}
