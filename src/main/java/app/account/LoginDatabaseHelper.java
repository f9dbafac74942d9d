/*
 * Creates the login.db schema on first open. It builds a REGISTRATION table with an autoincrement
 * ID plus name, email and password columns, and a DefaultAddress table keyed by email that
 * DefaultAddressStore reads and writes.
 */
package app.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LoginDatabaseHelper extends SQLiteOpenHelper {


    public LoginDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table REGISTRATION( ID integer primary key autoincrement," +
                "Firstname  text," +
                "Lastname text," +
                "Email text," +
                "Password text); ");

        db.execSQL("create table DefaultAddress(address_id text," +
                "Firstname  text," +
                "Lastname text," +
                "telephone text," +
                "region text," +
                "street_no text," +
                "zone_no text,"+
                "building_no text,"+
                "country_id text," +
                "landmark text,"+
                "email text not null primary key)");
    }

    /**
     * Runs only when the version given to the constructor is higher than the stored one;
     * DefaultAddressStore passes 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS TEMPLATE");
        onCreate(db);
    }
}
