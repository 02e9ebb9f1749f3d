/*
 * Maintains the pending-order table. getAnalysicList collects every stored order number,
 * uploadPurchasedSuccess reports each verified order with its stored amount as a purchase event,
 * and deleteDBList removes the orders the server answered for. Callers supply the open database
 * and manage its lifecycle.
 */
package sdk.tfun.com.shwebview.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

import sdk.tfun.com.shwebview.lib.api.ApiManager;
import sdk.tfun.com.shwebview.lib.base.application.App;
import sdk.tfun.com.shwebview.lib.base.util.LogUtils;

/**
 * 待校验订单表 paydata 的读写
 */
public class DBUtils {

    private static final String TABLE = "paydata";

    /**
     * @return 保存的订单号, 逗号分隔, 没有时为 ""
     */
    public static String getAnalysicList(SQLiteDatabase db) {
        StringBuilder list = new StringBuilder();
        Cursor cursor = db.query(TABLE, new String[]{"orderno"}, null, null, null, null, null);
        // Example: rows A1 and B2 give "A1,B2", and no rows give "".
        while (cursor.moveToNext()) {
            if (list.length() > 0) {
                list.append(",");
            }
            list.append(cursor.getString(0));
        }
        cursor.close();
        return list.toString();
    }

    /**
     * 校验成功的订单上报为购买事件
     */
    public static void uploadPurchasedSuccess(String succList, SQLiteDatabase db) {
        for (String orderNo : succList.split(",")) {
            Cursor cursor = db.query(TABLE, new String[]{"amount"}, "orderno = ?", new String[]{orderNo}, null, null, null);
            // An order number with no matching row is skipped and sends no event.
            if (cursor.moveToFirst()) {
                Map<String, String> map = new HashMap<>();
                map.put("br_revenue", cursor.getString(0));
                map.put("br_order_id", orderNo);
                LogUtils.logI("上报购买 : " + map, DBUtils.class);
                ApiManager.branchInterface.uploadEvent(App.getInstance(), "purchase", map);
            }
            cursor.close();
        }
    }

    /**
     * 删除已校验的订单 (成功和失败的)
     */
    public static void deleteDBList(String succList, String failList, SQLiteDatabase db) {
        // Java's split drops trailing empty strings. A succList of "A,B" with an empty failList
        // gives "A,B,", which deletes just A and B.
        for (String orderNo : (succList + "," + failList).split(",")) {
            db.delete(TABLE, "orderno = ?", new String[]{orderNo});
        }
    }
}
