/*
 * Checks that the application, started by Robolectric from the manifest, has filled the location
 * tables of lawyer.db from the weather_location.xml asset. It counts the opening tags for
 * province, city and county in the raw asset text and compares each count with a COUNT(*) of the
 * matching table. It then walks every row of the combined county table to check the row's parent
 * names and its pinyin.
 */
package cn.rentetix.lawyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The start-up import of the location asset, through the real LawyerApplication from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationImportTest {

    @Test
    public void startImportsOneRowPerProvinceCityAndCounty() throws Exception {
        LawyerApplication app = (LawyerApplication) RuntimeEnvironment.getApplication();
        String xml;
        try (InputStream in = app.getAssets().open("weather_location.xml")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // asset as one string.
            xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // Opened read-only on the database file the start-up import wrote; the test only reads
        // from it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("lawyer.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        assertEquals(occurrences(xml, "<province "), count(db, "LOCATION_PROVINCE"));
        assertEquals(occurrences(xml, "<city "), count(db, "LOCATION_CITY"));
        assertEquals(occurrences(xml, "<county "), count(db, "LOCATION_COUNTY"));
        // The combined table holds one row per county, so its count must equal the county tag
        // count, not the sum of all three levels.
        assertEquals(occurrences(xml, "<county "), count(db, "LOCATION_PROVINCE_CITY_COUNTY"));
        // Guards against both sides being zero, which would let the equalities above pass on an
        // empty asset or an empty import.
        assertTrue(occurrences(xml, "<county ") > 0);

        // each county row carries its province, city and the pinyin of its name
        Cursor c = db.rawQuery("SELECT COUNTY_NAME, CITY_NAME, PROVINCE_NAME, PINYIN FROM LOCATION_PROVINCE_CITY_COUNTY", null);
        while (c.moveToNext()) {
            assertTrue(c.getString(1).length() > 0 && c.getString(2).length() > 0);
            String first = c.getString(0).substring(0, 1);
            // The pinyin must be capital letters, a space, the first character of the county name,
            // and a space; for a name starting with X, "ABC X rest" passes. The pinyin itself is
            // the failure message.
            assertTrue(c.getString(3), c.getString(3).matches("[A-Z]+ " + first + " .*"));
        }
        c.close();
        db.close();
    }

    /**
     * The table name is concatenated into the SQL, so only the fixed table names used above are
     * passed in.
     */
    private static long count(SQLiteDatabase db, String table) {
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        c.moveToFirst();
        long n = c.getLong(0);
        c.close();
        return n;
    }

    private static int occurrences(String text, String part) {
        int n = 0;
        // Each search restarts at i + 1, one past the last match, so every occurrence is counted
        // once.
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }
}
