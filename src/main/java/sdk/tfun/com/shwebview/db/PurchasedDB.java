/*
 * SQLite helper for the local database of paid orders that still await server verification. Its
 * single table holds one order number and one amount per row, and DBUtils reads and writes it.
 */
package sdk.tfun.com.shwebview.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 已支付、待校验的订单
 */
public class PurchasedDB extends SQLiteOpenHelper {

    private static final String DB_NAME = "purchased.db";
    private static final int DB_VERSION = 1;

    public PurchasedDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE paydata (id INTEGER PRIMARY KEY AUTOINCREMENT, orderno TEXT, amount TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 只有第一版
    }
}
