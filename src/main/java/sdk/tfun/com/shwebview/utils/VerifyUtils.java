/*
 * Saves a purchase order into a local database and, after a delay, sends the whole list of stored
 * orders to the check-order endpoint, then acts on the reply. verifyDelay schedules doCheckOrder
 * on a Handler, and for three particular delays it first inserts the current order. doCheckOrder
 * reads the list through DBUtils and signs the request with an MD5 of its query. In the callback
 * it passes the reported success and failure lists back to DBUtils. The database handle opened in
 * the constructor is shared by every step, and helper.close() is called when a check ends.
 */
package sdk.tfun.com.shwebview.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.tapfuns.utils.task.RequestCallBack;
import com.tapfuns.utils.task.TapfunsCommandExecute;

import org.json.JSONObject;

import sdk.tfun.com.shwebview.db.PurchasedDB;
import sdk.tfun.com.shwebview.lib.base.util.CommonUtils;
import sdk.tfun.com.shwebview.lib.base.util.Constants;
import sdk.tfun.com.shwebview.lib.base.util.LogUtils;
import sdk.tfun.com.shwebview.service.ParseJsonService;

public class VerifyUtils {
	
	  private String checkOrderUrl = Constants.BASEURL + "api/check_order.php";
	  private Activity mActivity;
	  private PurchasedDB helper = null;
	  private SQLiteDatabase db = null;
	  
	  private String mPayMoney;

	  private String mSdkOrderNo;
	  
	  /**
	   * Leaves the order number and amount null; only the three-argument constructor supplies the
	   * values that saveDataToDB writes.
	   */
	  public VerifyUtils(Activity activity) {
		  helper = new PurchasedDB(activity);
		  db = helper.getReadableDatabase();
		  this.mActivity = activity;
	  }
	  
	  public VerifyUtils(Activity activity ,String sdkOrder ,String payMoney) {
		  helper = new PurchasedDB(activity);
		  db = helper.getReadableDatabase();
		  this.mActivity = activity;
		  this.mSdkOrderNo = sdkOrder;
		  this.mPayMoney = payMoney;
	  }
	  
	/**
	 * times is the delay in milliseconds. new Handler() binds to the calling thread's Looper, so
	 * this must be called on a thread that has one, such as the main thread.
	 */
	public void verifyDelay(int times) {

		// the first retry delays store the order so it can be checked again later
		if (times == 3000 || times == 30000 || times == 300000) {
			// Each call with one of these delays adds another row for this order.
			saveDataToDB();
		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Each run checks every stored order, not just the one this instance was built
				// for.
				doCheckOrder();
			}
		}, times); 
	}
	  
	  private void doCheckOrder() {
	    String orderList = DBUtils.getAnalysicList(db);

	    LogUtils.logI("启动加载结束，从数据库获取订单 ： " + orderList, VerifyUtils.class);
	    if (orderList.equals("") || orderList == null) {

	      LogUtils.logI("analysic_list is null，do not need to check!", VerifyUtils.class);
	      helper.close();
	    }else{
	      String timestamp = System.currentTimeMillis() + "";
	      // The sign covers the two query values in exactly this order, so the server can rebuild
	      // the key from the URL and compare MD5 digests.
	      String key = "analysic_list=" + orderList + "&" + "timestamp=" + timestamp;
	      String sign = CommonUtils.getMD5(key);
	      String url = checkOrderUrl + "?analysic_list=" + orderList + "&timestamp=" + timestamp + "&sign=" + sign;

	      LogUtils.logI("校验订单的链接 : " + url, VerifyUtils.class);

	      TapfunsCommandExecute.getInstance().executeGet(mActivity, url, new RequestCallBack() {
	       @Override
	          public void getRequestResult(String result) {
	          LogUtils.logI("校验订单结果 : " + result, VerifyUtils.class);
	          ParseJsonService service = new ParseJsonService();

	          // Rows are touched only when the reply reports success; otherwise the stored list
	          // stays for a later run.
	          if (service.getRequestSuccess(result)) {
	            JSONObject resultRaw = service.parseMsg(result);
	            String succList = service.getSuccessList(resultRaw);
	            String failList = service.getFailList(resultRaw);

	            LogUtils.logI("succList : " + succList, VerifyUtils.class);
	            LogUtils.logI("failList : " + failList, VerifyUtils.class);

	            // The success list is reported before the delete step receives it along with the
	            // failure list.
	            DBUtils.uploadPurchasedSuccess(succList, db);

	            DBUtils.deleteDBList(succList, failList, db);

	          }
	          // Reached whether or not the reply reported success.
	          helper.close();
	        }
	      });
	    }
	  }

	  private void saveDataToDB() {      
	    ContentValues values = new ContentValues();
	    values.put("orderno", mSdkOrderNo);
	    values.put("amount", mPayMoney);
	    // Writes one row to the paydata table, with the amount stored as the string that was
	    // passed in.
	    db.insert("paydata", null, values);
	  }
}
