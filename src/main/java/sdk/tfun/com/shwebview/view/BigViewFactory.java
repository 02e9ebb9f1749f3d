/*
 * Builds the expanded floating-menu panel from a list of items. The caller supplies the items and
 * a map from item name to action string, then calls loadViews, which picks a layout by item count
 * and wires each button. Each button's tag is replaced with its item name, and onClick looks that
 * name up in the action map to get the string passed to the registered listener. One instance is
 * kept, so its context and icon names come from the first getInstance call.
 */
package sdk.tfun.com.shwebview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdk.tfun.com.shwebview.R;
import sdk.tfun.com.shwebview.lib.base.util.LogUtils;
import sdk.tfun.com.shwebview.lib.base.util.ResourceUtil;

public class BigViewFactory extends RelativeLayout implements View.OnClickListener {

  private  Context mContext;
  private LayoutInflater mLayoutInflater;
  private static BigViewFactory mInstance = null;
  private List<FloatItem> mFloatItemList;
  /**
   * Keys are item names, which are also the strings set as button tags; values are what the
   * listener receives.
   */
  Map<String, String> itemActionMap;
  private OnItemClickListener  mOnItemClickListener;

  /**
   * Maps each localized label from string resources to a drawable name, so an item's name must
   * equal one of these labels for its icon to be found.
   */
  Map<String, String> mIconNameMap = new HashMap<>();

  public interface OnItemClickListener{
    void click(String actionString);
  }

  private BigViewFactory(Context context) {
    super(context);
    mContext = context;
    mIconNameMap.put(context.getString(R.string.big_view_account), "account");
    mIconNameMap.put(context.getString(R.string.big_view_fb_fans), "fb_fans");
    mIconNameMap.put(context.getString(R.string.big_view_help), "help");
    mIconNameMap.put(context.getString(R.string.big_view_news), "news");
    mIconNameMap.put(context.getString(R.string.big_view_recharge), "cha");

    mLayoutInflater = LayoutInflater.from(mContext);
  }

  private BigViewFactory(Context context, String str[]) {
    super(context);
    mContext = context;
  }

  /**
   * Later calls return the first instance and ignore the context they pass.
   */
  public static BigViewFactory getInstance(Context context) {
    if (mInstance == null) {
      synchronized (BigViewFactory.class) {
        if (mInstance == null) {
          mInstance = new BigViewFactory(context);
        }
      }
    }
    return mInstance;
  }

  public void  setItemList(List<FloatItem> itemList){
    mFloatItemList =itemList;
  }

  public void setItemAction(Map<String,String> actionMap){
    itemActionMap = actionMap;

  }
  /**
   * Both setItemList and setItemAction must be called with non-empty values first; otherwise this
   * throws IllegalArgumentException.
   */
  public View loadViews() {
    if (mFloatItemList == null || mFloatItemList.size() == 0) {
      throw new IllegalArgumentException("itemList should not be null!");
    }
    if (itemActionMap == null || itemActionMap.size() == 0) {
      throw new IllegalArgumentException("itemActionMap should not be null!");
    }

    return creatView();

  }

  private View creatView() {
    View inflateview = null;
    // one layout per number of items
    switch(mFloatItemList.size()) {
      case 1:
        inflateview = mLayoutInflater.inflate(ResourceUtil.getLayoutId(mContext, "big_view1"),null);
        break;
      case 2:
        inflateview = mLayoutInflater.inflate(ResourceUtil.getLayoutId(mContext, "big_view2"),null);
        break;
      case 3:
        inflateview = mLayoutInflater.inflate(ResourceUtil.getLayoutId(mContext, "big_view3"),null);
        break;
      case 4:
        inflateview = mLayoutInflater.inflate(ResourceUtil.getLayoutId(mContext, "big_view4"),null);
        break;
      case 5:
        inflateview = mLayoutInflater.inflate(ResourceUtil.getLayoutId(mContext, "big_view5"),null);
        break;

    }

    // Only counts 1 to 5 have a layout. Each layout must hold views tagged btn_0… and tv_0…; with
    // three items the loop looks up btn_0, btn_1 and btn_2.
    for (int i = 0; i < mFloatItemList.size();i++){
      Button btn = inflateview.findViewWithTag("btn_" + i);
      // Once retagged, the button carries its item name, which onClick reads back as the key into
      // itemActionMap.
      btn.setTag(mFloatItemList.get(i).getName());
      LogUtils.i("creatView: " + mFloatItemList.get(i).getName());
      // The icon is chosen through the label map, e.g. an item named with the recharge label gets
      // the drawable "cha".
      btn.setBackgroundResource(ResourceUtil.getDrawableId(mContext, mIconNameMap.get(mFloatItemList.get(i).getName())));

      btn.setOnClickListener(this);

      TextView textView = inflateview.findViewWithTag("tv_" + i);
      textView.setText(mFloatItemList.get(i).getName());
    }

    return inflateview;
  }


  @Override public void onClick(View v) {

    // The tag is the item name that creatView set on the button.
    String tag = (String) v.getTag();
    // A name with no entry in the map yields null, and that null is what the listener receives.
    String action= itemActionMap.get(tag);
    if (mOnItemClickListener != null){
      mOnItemClickListener.click(action);
    }
  }

  public void setOnItemClickListener(OnItemClickListener listener){
    mOnItemClickListener = listener;
  }



}
