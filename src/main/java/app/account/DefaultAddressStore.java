/*
 * Keeps one default address row in the DefaultAddress table of login.db, opened through
 * LoginDatabaseHelper. open() must run before any other method, because it is what assigns
 * mDatabase; until then every query throws NullPointerException. saveAddress checks
 * getAddressStatus, deletes any existing row and inserts the new one, so repeated saves leave a
 * single address. readAddress returns that row as eleven strings.
 */
package app.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** Keeps the default address in the local database. */
public class DefaultAddressStore {

    private final Context context;
    public SQLiteDatabase mDatabase;
    private LoginDatabaseHelper mDbHelper;

    public DefaultAddressStore(Context c) {
        context = c;
        mDbHelper = new LoginDatabaseHelper(c, "login.db", null, 1);
    }


    public String getAddressStatus() {
        // Only the row count matters: zero rows gives "NOT_EXIST", one or more gives "Exists". The
        // cursor is closed on both paths.
        Cursor cursor = mDatabase.rawQuery("SELECT * FROM  DefaultAddress ", null);
        if (cursor.getCount() < 1) {
            cursor.close();
            return "NOT_EXIST";
        }
        cursor.close();
        return "Exists";
    }


    /**
     * Any exception from the status check or the delete is swallowed, so callers get no signal
     * when the delete fails.
     */
    public void deleteAddress() {
        try {
            if (getAddressStatus().equals("Exists")) {
                getDatabase().execSQL("delete from DefaultAddress");
            }
        } catch (Exception e) {
        }

    }

    public SQLiteDatabase getDatabase() {
        return mDatabase;
    }

    /**
     * Entries follow the table's column order (address_id, first name, last name, telephone,
     * region, street, zone, building, country, landmark, email). If the table is empty, all eleven
     * entries stay null.
     */
    public String[] readAddress() {
        String[] allColumns = new String[11];

        Cursor cursor = mDatabase.rawQuery("SELECT * FROM  DefaultAddress ", null);
        cursor.moveToFirst();
        if (cursor.moveToFirst()) {
            allColumns[0] = (cursor.getString(0));
            allColumns[1] = (cursor.getString(1));
            allColumns[2] = (cursor.getString(2));
            allColumns[3] = (cursor.getString(3));
            allColumns[4] = (cursor.getString(4));
            allColumns[5] = (cursor.getString(5));
            allColumns[6] = (cursor.getString(6));
            allColumns[7] = (cursor.getString(7));
            allColumns[8] = (cursor.getString(8));
            allColumns[9] = (cursor.getString(9));
            allColumns[10] = (cursor.getString(10));
        }
        cursor.close();
        return allColumns;
    }

    /**
     * Both branches build the same values. When a row exists it is deleted first, so saving twice
     * still leaves one row. The country column is given a fixed code.
     */
    public void saveAddress(String address_id, String f_name, String l_name, String phone, String region, String country,
                            String street_no, String zone_no, String building_no, String landmark, String email) {
        if (getAddressStatus().equals("NOT_EXIST")) {
            ContentValues val = new ContentValues();
            val.put("address_id", address_id);
            val.put("firstname", f_name);
            val.put("lastname", l_name);
            val.put("telephone", phone);
            val.put("region", region);
            val.put("street_no", street_no);
            val.put("zone_no", zone_no);
            val.put("building_no", building_no);
            val.put("country_id", "QA");
            val.put("landmark", landmark);
            val.put("email", email);
            // SQLiteDatabase.insert returns -1 instead of throwing on a constraint failure, such
            // as a null email against the not-null primary key, and the result here is not
            // checked.
            mDatabase.insert("DefaultAddress", "NO_VALUES", val);
        } else if (getAddressStatus().equals("Exists")) {
            deleteAddress();
            ContentValues val = new ContentValues();
            val.put("address_id", address_id);
            val.put("firstname", f_name);
            val.put("lastname", l_name);
            val.put("telephone", phone);
            val.put("region", region);
            val.put("street_no", street_no);
            val.put("zone_no", zone_no);
            val.put("building_no", building_no);
            val.put("country_id", "QA");
            val.put("landmark", landmark);
            val.put("email", email);
            mDatabase.insert("DefaultAddress", "NO_VALUES", val);
        }
    }


    public DefaultAddressStore open() {
        mDatabase = mDbHelper.getWritableDatabase();
        return this;
    }
}
