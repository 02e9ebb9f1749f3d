/*
 * Shows a draggable floating ball over an activity. A tap opens either a separate menu window or,
 * when the server returns one item, an expanded view swapped into the ball's own window. The
 * constructor posts a request for the menu items, and only a successful reply adds the items,
 * builds views in initViewsAndDatas, wires listeners in initEvents and calls show, so most fields
 * stay null until then. The vertical position mFloatWindowY is shared and rewritten by every
 * switch between ball and menu, and a Handler's delayed messages half-hide the ball, collapse the
 * menu and re-show the ball. A long press followed by a drag opens a close strip at the bottom,
 * and releasing on its button removes the ball, after which show does nothing.
 */
package sdk.tfun.com.shwebview.view;

import and.pojour.com.shhttp.SHHttpUtils;
import and.pojour.com.shhttp.builder.PostBuilder;
import and.pojour.com.shhttp.response.JsonResponseListener;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.tfun.com.shwebview.R;
import sdk.tfun.com.shwebview.lib.base.util.CommonUtils;
import sdk.tfun.com.shwebview.lib.base.util.Constants;
import sdk.tfun.com.shwebview.lib.base.util.LocaleUtils;
import sdk.tfun.com.shwebview.lib.base.util.LogUtils;
import sdk.tfun.com.shwebview.lib.base.util.ResourceUtil;
import sdk.tfun.com.shwebview.lib.base.util.ToastUtils;
import sdk.tfun.com.shwebview.utils.AnimatorUtils;

/**
 *
 * 管理小视图与大视图，引导入口
 */

public class PopWindowManager {

    private Activity mActivity;

    /**
     * Content of the ball window, inflated from small_view and holding btn_small; destroy clears
     * it and initWindowParams inflates it again when null.
     */
    private View mSmallView;

    /**
     * 大视图
     */
    private View mBigView;

    /**
     * Receives the touch, click and long-click listeners that drive all ball movement and mode
     * changes.
     */
    private Button btn_small;
    /**
     * Looked up inside the menu view; a click collapses back to the ball.
     */
    private Button btn_big;
    /**
     * Looked up in the close strip; its position decides in shouldRemoveView whether a release
     * removes the ball.
     */
    private Button btn_close;
    /**
     * 关闭窗口
     */
    private RelativeLayout mCloseView;
    /**
     * Created anew for each long press, because mCloseView is reset to null on release.
     */
    private PopupWindow mPopupCloseWindow;

    /**
     * Holds the ball, and in single-item mode also the expanded view that is swapped in and out.
     */
    private PopupWindow mPopupFloatBall;
    /**
     * Used only while singleItem is false.
     */
    private PopupWindow mPopupFloatMenu;

    /**
     * Menu side length in pixels, set only for 2 to 5 items and 0 otherwise.
     */
    private int bigViewWidth;
    /**
     * Side length of the ball window, dip2px(55), also used to clamp the ball to the bottom edge.
     */
    private int bigBallWidth;

    /**
     * Half of dip2px(SMALL_BALL_WIDTH); hideSmallView passes it negated as the slide target.
     */
    private int halfSmallBallWidth;
    /**
     * 大视图宽度
     */
    public static final int BIG_VIEW4_WIDTH = 230;
    /**
     * 小视图宽度
     */
    public static final int SMALL_BALL_WIDTH = 50;

    /**
     * Half of bigViewWidth, used to centre the menu vertically on the ball.
     */
    private int halfBigViewWidth;
    /**
     * 存放最终item
     */
    List<FloatItem> mFloatItemList;
    /**
     * Decor view of the activity, used only as the anchor for every showAtLocation call.
     */
    private View rootView;
    private int deviceHeight;
    private int deviceWidth;
    /**
     * 悬浮图标位置，y
     */
    private int mFloatWindowY;
    /**
     * True for exactly one item; it chooses between the menu window and swapping content in the
     * ball window.
     */
    private boolean singleItem = false;
    /**
     * While true, every touch event makes sure the close strip exists; ACTION_UP clears it.
     */
    private boolean isLongClick = false;
    /** 用于window外部点击*/
    private boolean isOutSideTouce = true;
    /**单按钮，泡泡大窗口是否显示*/
    private boolean isBigViewShowing;
    /**隐藏view*/
    private boolean isRemoved;
    /**
     * Item name to jump_url, handed to BigViewFactory together with mFloatItemList.
     */
    Map<String, String> itemActionMap;
    /**
     * 悬浮按钮初始化接口地址
     */
    private String floatWindowServiceUrlRq;

    /**
     * Touch offset inside the button at ACTION_DOWN, subtracted from raw coordinates while moving
     * so the ball keeps its grab point.
     */
    int mTouchStartX;
    int mTouchStartY;
    /**
     * Reset to 0 on each release, so the ball always snaps back to the left edge.
     */
    private int mFloatWindowX;
    /**
     * True only during a rightward drag past the 3 px threshold; it makes dealWithOnTouchEvent
     * consume the event.
     */
    private boolean mIsMoving;

    /**
     * What codes for mTimeHandler; removeTimer cancels all three.
     */
    private static final int HIDE_SMALL_VIEW = 1;
    private static final int HIDE_BIG_VIEW = 2;
    private static final int SHOW_SMALL_VIEW = 3;
    /**
     * Delays in milliseconds: the ball half-hides 2 s after the last interaction, the menu
     * collapses after 4 s, and the ball reappears 200 ms after the menu closes.
     */
    private static final int HIDE_SMALL_TIME = 2000;
    private static final int HIDE_BIG_TIME = 4000;
    private static final int SHOW_SMALL_TIME = 200;

    private AnimatorUtils mAnimatorUtils;

    /**
     * Bound to the looper of the thread that builds this object; all timed changes between ball,
     * half-hidden ball and menu are posted here.
     */
    private Handler mTimeHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Skipped until the views exist.
                case HIDE_SMALL_VIEW:
                    if (mSmallView != null && btn_small != null) {
                        hideSmallView();
                    }
                    break;
                case HIDE_BIG_VIEW://如果隐藏，则变为小球
                    changeToFloatBall();
                    break;
                // Restores the normal drawable, since hideSmallView may have left the hidden one
                // on the button.
                case SHOW_SMALL_VIEW:
                    if (!mActivity.isFinishing())
                        mPopupFloatBall.showAtLocation(rootView, Gravity.TOP | Gravity
                                .LEFT, 0, mFloatWindowY);
                    btn_small.setBackgroundResource(ResourceUtil.getDrawableId(mActivity, "tf_seletor"));
                    break;
            }
        }
    };

    /**
     * Starts the network request at once; until it succeeds no view or window exists, so dismiss
     * then only clears timers.
     */
    public PopWindowManager(Activity activity) {
        mFloatItemList = new ArrayList<>();
        itemActionMap = new HashMap<>();
        floatWindowServiceUrlRq = Constants.BASEURL + "api/float_ball_init.php";
        this.mActivity = activity;
        initItems();
    }


    /**
     * 初始化事件
     */
    private void initEvents() {
        // dealWithOnTouchEvent returns false except during a drag, which lets the button's click
        // and long-click listeners see taps and presses.
        btn_small.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return dealWithOnTouchEvent(event);
            }
        });

        btn_small.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeToFloatMenu();
            }
        });

        btn_big.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeToFloatBall();
            }
        });
        //跳转
        BigViewFactory.getInstance(mActivity).setOnItemClickListener(new BigViewFactory.OnItemClickListener() {
                    @Override
                    public void click(String url) {
                        LogUtils.logI("jump url : " + url, PopWindowManager.class);
                        if (!mActivity.isFinishing()) {
                            Intent intent = new Intent(mActivity, SHWebViewActivity.class);
                            intent.putExtra("url", url);
                            mActivity.startActivity(intent);
                        }
                        changeToFloatBall();
                    }
        });
        btn_small.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                btn_small.setBackgroundResource(ResourceUtil.getDrawableId(mActivity, "tf_seletor"));
                isLongClick = true;
                // Returning true consumes the long press, so releasing it does not also click; the
                // flag drives the close-strip handling in dealWithOnTouchEvent.
                return true;
            }
        });
    }

    /**
     * Collapses the menu, or the single-item expanded view, back to the ball and restarts the
     * timers. In menu mode it turns the menu's top Y back into a ball Y: if dip2px(230) is 690 and
     * dip2px(25) is 75, a menu at Y 300 gives a ball at 300 + (345 - 75) = 570, the inverse of the
     * middle case in changeToFloatMenu.
     */
    private void changeToFloatBall() {
        // Undoes any half-hide offset before the ball is shown again.
        mSmallView.setX(0);
        removeTimer();
        if (!singleItem) {
            // Near the top the ball snaps to 0; near the bottom it sits flush at deviceHeight -
            // bigBallWidth.
            if(mFloatWindowY <= CommonUtils.dip2px(mActivity,10)){
                mFloatWindowY = 0;
                mPopupFloatMenu.setAnimationStyle(ResourceUtil.getStyleId
                        (mActivity, "PopupAnimationTop"));
            }else if(mFloatWindowY >= deviceHeight - bigViewWidth - 30){
                mFloatWindowY = deviceHeight-bigBallWidth;
                mPopupFloatMenu.setAnimationStyle(ResourceUtil.getStyleId
                        (mActivity, "PopupAnimationBottom"));
            }else{
                mFloatWindowY = mFloatWindowY + (halfBigViewWidth - CommonUtils.dip2px(mActivity, 25));
                mPopupFloatMenu.setAnimationStyle(ResourceUtil.getStyleId
                        (mActivity, "PopupAnimationMiddle"));
            }
            // Clearing the flag keeps the menu's dismiss listener from shifting mFloatWindowY a
            // second time.
            isOutSideTouce = false;
            if (!mActivity.isFinishing())
                mPopupFloatMenu.dismiss();
            isOutSideTouce = true;

            // changeToFloatMenu dismissed the ball window, so SHOW_SMALL_VIEW brings it back after
            // 200 ms and HIDE_SMALL_VIEW half-hides it at 2 s.
            startTimer(SHOW_SMALL_VIEW, SHOW_SMALL_TIME);
            startTimer(HIDE_SMALL_VIEW, HIDE_SMALL_TIME);
        } else {
            // Clearing the flag keeps the single-item dismiss listener from re-showing the ball,
            // because this branch does that itself below.
            isOutSideTouce = false;
            if(!mActivity.isFinishing())
                mPopupFloatBall.dismiss();
            isOutSideTouce = true;

            mPopupFloatBall.setContentView(mSmallView);
            mPopupFloatBall.setWidth(bigBallWidth);
            mPopupFloatBall.setHeight(bigBallWidth);
            mFloatWindowX = 0;
            mPopupFloatBall.setOutsideTouchable(false);
            if (!mActivity.isFinishing())
                mPopupFloatBall.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT,
                        mFloatWindowX, mFloatWindowY);
            isBigViewShowing = false;
            startTimer(HIDE_SMALL_VIEW, HIDE_SMALL_TIME);
        }
    }

    /**
     * The null checks allow calls before the request completes. removeTimer runs last, so timers
     * queued by the dismiss listeners are dropped as well.
     */
    public void dismiss() {
      if (mPopupFloatBall != null) mPopupFloatBall.dismiss();
      if (mPopupFloatMenu != null) mPopupFloatMenu.dismiss();
      if (mPopupCloseWindow != null) mPopupCloseWindow.dismiss();
      removeTimer();
    }

    /**
     * mCloseView is rebuilt on the next long press and mSmallView by initWindowParams.
     */
    public void destroy() {
      dismiss();
      mSmallView = null;
      mBigView = null;
      mCloseView = null;
    }

    /**
     * Turns the ball's Y into the menu's top Y so the menu centres on the ball, clamped near the
     * edges. With bigViewWidth 690, dip2px(25) 75, dip2px(30) 90 and deviceHeight 2000: a ball at
     * 1000 lies between 345 and 2000 - 510 = 1490, so the menu opens at 1000 - 270 = 730. A ball
     * at 200 opens it at 30, and one at 1600 opens it at 2000 - 690 - 30 = 1280.
     */
    private void changeToFloatMenu() {
        btn_small.setBackgroundResource(ResourceUtil.getDrawableId(mActivity, "tf_seletor"));
        isLongClick = false;
        removeTimer();
        if (!singleItem) {
            if (!mActivity.isFinishing())
                mPopupFloatBall.dismiss();
            if (mFloatWindowY < halfBigViewWidth) {
                mFloatWindowY = 30;
                mPopupFloatMenu.setAnimationStyle(ResourceUtil.getStyleId
                        (mActivity, "PopupAnimationTop"));
            }else if(mFloatWindowY >= halfBigViewWidth && mFloatWindowY < deviceHeight - (halfBigViewWidth + CommonUtils.dip2px(mActivity, 25)+CommonUtils.dip2px
                    (mActivity,30))){
                mFloatWindowY = mFloatWindowY  - (halfBigViewWidth - CommonUtils.dip2px(mActivity,
                        25));
                mPopupFloatMenu.setAnimationStyle(ResourceUtil.getStyleId
                        (mActivity, "PopupAnimationMiddle"));
            }else {
                mFloatWindowY = deviceHeight - bigViewWidth-30;
                mPopupFloatMenu.setAnimationStyle(ResourceUtil.getStyleId
                        (mActivity, "PopupAnimationBottom"));
            }

            // The menu always opens 30 px from the left edge.
            if (!mActivity.isFinishing())
                mPopupFloatMenu.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT, 30,
                        mFloatWindowY);
            startTimer(HIDE_BIG_VIEW, HIDE_BIG_TIME);
        } else {
            // Swaps the expanded view into the same window, dip2px(130) wide. Outside touches now
            // dismiss it, and the listener from initWindowParams then puts the ball back.
            if (!mActivity.isFinishing())
                mPopupFloatBall.dismiss();
            mPopupFloatBall.setContentView(mBigView);
            mPopupFloatBall.setWidth(CommonUtils.dip2px(mActivity, 130));
            mPopupFloatBall.setHeight(bigBallWidth);
            isBigViewShowing = true;
            mPopupFloatBall.setOutsideTouchable(true);
            if (!mActivity.isFinishing())
                mPopupFloatBall.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT, CommonUtils
                                .dip2px(mActivity, 10),
                        mFloatWindowY);
            startTimer(HIDE_BIG_VIEW, HIDE_BIG_TIME);
        }
    }

    /**
     * Moves the ball with the finger and decides whether the event is consumed. The result is true
     * only while mIsMoving is set, so taps and long presses still reach the button's listeners.
     * Every event cancels pending timers, and ACTION_UP restarts the half-hide timer.
     */
    private boolean dealWithOnTouchEvent(MotionEvent event) {
        removeTimer();
        boolean intercept = true;
        // Runs on every event of a long press, but showCloseWindow builds the strip only while
        // mCloseView is null, so once per press.
        if (isLongClick) {
            /**长按时显示删除区域*/
            showCloseWindow();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartX = (int) event.getX();
                mTouchStartY = (int) event.getY();
                mIsMoving = false;
                break;
            case MotionEvent.ACTION_UP:
                // A non-null mCloseView means the strip is up. Releasing near btn_close removes
                // the ball and sets isRemoved, so later show calls do nothing.
                if (isLongClick && mCloseView != null) {
                    if (shouldRemoveView()) {
                        if (!mActivity.isFinishing())
                            mPopupFloatBall.dismiss();
                        isRemoved = true;
                    } else {
                        // Otherwise the ball snaps to x 0 at its current Y.
                        mFloatWindowX = 0;
                        mPopupFloatBall.update(mFloatWindowX, mFloatWindowY, -1, -1);
                    }
                    if (!mActivity.isFinishing())
                        mPopupCloseWindow.dismiss();
                    isLongClick = false;
                    mCloseView = null;
                } else {
                    mFloatWindowX = 0;
                    mPopupFloatBall.update(mFloatWindowX, mFloatWindowY, -1, -1);
                }
                startTimer(HIDE_SMALL_VIEW, HIDE_SMALL_TIME);
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen position minus the grab offset gives the window's new top-left
                // corner.
                int x = (int) event.getRawX() - mTouchStartX;
                int y = (int) event.getRawY() - mTouchStartY;
                mFloatWindowX = x;
                mFloatWindowY = y;
                // Keeps the ball fully on screen vertically; X is not clamped here.
                if(mFloatWindowY < 0){
                    mFloatWindowY = 0;
                }else if(mFloatWindowY >= deviceHeight - bigBallWidth){
                    mFloatWindowY = deviceHeight - bigBallWidth;
                }
                // Both offsets must exceed 3 px before the window follows. A drag at or left of x
                // 0 counts as not moving and passes the event on.
                if (Math.abs(x) > 3 && Math.abs(y) > 3) {
                    if (mFloatWindowX > 0) {
                        mIsMoving = true;
                    } else {
                        mIsMoving = false;
                        intercept = false;
                    }
                    // A width and height of -1 keep the window's current size.
                    mPopupFloatBall.update(mFloatWindowX, mFloatWindowY, -1, -1, true);
                }
                break;
        }
        // When not dragging, the half-hide slide and its animation are undone so the whole ball is
        // under the finger.
        if (!mIsMoving) {//可以被隐藏
            if (mFloatWindowX <= 0
                    || mAnimatorUtils.isSmallViewAnimRunning()) {
                mSmallView.setX(0);
                mAnimatorUtils.cancleSmallViewAnim();
                btn_small.setBackgroundResource(ResourceUtil.getDrawableId(mActivity, "tf_seletor"));
            }
            intercept = false;
        }

        return intercept;
    }

    /**
     * Shows a full-width strip dip2px(120) high, flush with the bottom of deviceHeight.
     */
    private void showCloseWindow() {
        if (mCloseView == null) {
            mCloseView = (RelativeLayout) LayoutInflater.from(mActivity).inflate
                    (ResourceUtil.getLayoutId(mActivity, "close_view"), null);
            mCloseView.setLayoutParams(new ViewGroup.LayoutParams(deviceWidth, CommonUtils
                    .dip2px(mActivity, 120)));
            btn_close = mCloseView
                    .findViewById(ResourceUtil.getId(mActivity, "btn_close"));
            mPopupCloseWindow = new PopupWindow(mActivity);
            mPopupCloseWindow.setContentView(mCloseView);
            mPopupCloseWindow.setWidth(deviceWidth);
            mPopupCloseWindow.setHeight(CommonUtils.dip2px(mActivity, 120));
            mPopupCloseWindow.setBackgroundDrawable(new BitmapDrawable());
            int y = deviceHeight- CommonUtils.dip2px(mActivity, 120);
            if (!mActivity.isFinishing())
                mPopupCloseWindow.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT, 0,
                        y);
        }
    }

    /**
     * Compares the ball with btn_close inside the strip on both axes, and both gaps must be under
     * dip2px(25). Vertically it compares the ball's distance to the screen bottom with btn_close's
     * bottom in the strip. With deviceHeight 2000, a bottom of 200 and a threshold of 75, a ball
     * at Y 1820 gives |2000 - 1820 - 200| = 20, which is close enough.
     */
    private boolean shouldRemoveView() {
        float distX = Math.abs(btn_close.getX() - mFloatWindowX);
        float distY = Math.abs(deviceHeight - mFloatWindowY - btn_close.getBottom());
        if (distX < CommonUtils.dip2px(mActivity, 25) && distY < CommonUtils.dip2px(mActivity,
                25))
            return true;
        return false;
    }

    /**
     * Must run after the items are added, since their count picks single-item mode and menu size;
     * it also builds both views that initEvents then wires.
     */
    private void initViewsAndDatas() {
        deviceHeight = CommonUtils.getDeviceHeight(mActivity);
        deviceWidth = CommonUtils.getDeviceWidth(mActivity);
        bigBallWidth = CommonUtils.dip2px(mActivity, 55);
        halfSmallBallWidth = CommonUtils.dip2px(mActivity, SMALL_BALL_WIDTH) / 2;
        rootView = mActivity.getWindow().getDecorView();

        // One item means no menu. With 0 or more than 5 items no case matches, so singleItem stays
        // false and bigViewWidth stays 0.
        switch (mFloatItemList.size()) {
            case 1:// 单一按钮不出现菜单
                singleItem = true;
                break;
            case 2:
                bigViewWidth = CommonUtils.dip2px(mActivity, 180);
                halfBigViewWidth = bigViewWidth/2;
                singleItem = false;
                break;
            case 3:
            case 4:
            case 5:
                bigViewWidth = CommonUtils.dip2px(mActivity, BIG_VIEW4_WIDTH);
                halfBigViewWidth = bigViewWidth/2;
                singleItem = false;
                break;
        }

        // createBigView reads mFloatItemList, so the list must be final by now.
        mSmallView = createSmallView();
        mBigView = createBigView();

        mAnimatorUtils = new AnimatorUtils(mActivity);
    }

    /**
     * The shared BigViewFactory receives the list and the name-to-url map before loadViews builds
     * the view.
     */
    private View createBigView(){
        BigViewFactory.getInstance(mActivity).setItemList(mFloatItemList);
        BigViewFactory.getInstance(mActivity).setItemAction(itemActionMap);
        View view = BigViewFactory.getInstance(mActivity).loadViews();
        btn_big = view.findViewById(ResourceUtil.getId(mActivity, "btn_big"));
        return view;
    }

    private View createSmallView(){
        View view =  LayoutInflater.from(mActivity).inflate(
                ResourceUtil.getLayoutId(mActivity, "small_view"), null);
        btn_small = view.findViewById(ResourceUtil.getId(mActivity, "btn_small"));
        return view;
    }

    /**
     * http 请求得到悬浮菜单项，根据 item 的数量决定视图样式
     */
    private void initItems() {
        Map<String, String> map = new HashMap<>();
        // The signature is the MD5 of uname, game id and timestamp joined without separators, sent
        // along with the same three values.
        String sign = CommonUtils.getMD5(Constants.UNAME + Constants.GAME_ID + Constants
                .TIMESTAMP);
        map.put("uname", Constants.UNAME);
        map.put("game_code", Constants.GAME_ID);
        map.put("timestamp", Constants.TIMESTAMP);
        map.put("extra", "icon_cha");
        map.put("lang", LocaleUtils.getApplicationLocaleString());
        map.put("sign", sign);
        LogUtils.logI("uid : " + Constants.UID,
                PopWindowManager.class);
        LogUtils.logI("url : " + floatWindowServiceUrlRq,
                PopWindowManager.class);
        ((PostBuilder) SHHttpUtils.getInstance().post().url
                (floatWindowServiceUrlRq)).params(map).enqueue(new JsonResponseListener() {
            @Override
            public void onSuccess(int code, JSONObject obj, JSONArray array) {
                LogUtils.logI("floatWindowServiceUrlRq json : " + obj,
                        PopWindowManager.class);
                try {
                    // Only a ret of the string "0" continues; any other reply leaves the manager
                    // without views, and nothing is shown.
                    if (obj.getString("ret").equals("0")) {
                        JSONObject js = obj.getJSONObject("msg");
                        // Item order, and so menu order, follows these checks rather than the
                        // JSON. A key without jump_url is dropped in addItem, which lowers the
                        // count.
                        if (js != null) {
                            if (js.has("icon_usr")) {
                                addItem(mActivity.getString(R.string.big_view_account), js, "icon_usr");
                            }
                            if (js.has("icon_que")) {
                                addItem(mActivity.getString(R.string.big_view_help), js, "icon_que");
                            }
                            if (js.has("icon_fb")) {
                                addItem(mActivity.getString(R.string.big_view_fb_fans), js, "icon_fb");
                            }
                            if (js.has("icon_msg")) {
                                addItem(mActivity.getString(R.string.big_view_news), js, "icon_msg");
                            }
                            if (js.has("icon_cha")) {
                                addItem(mActivity.getString(R.string.big_view_recharge), js, "icon_cha");
                            }
                            // Order matters: views need the final item count, events need the
                            // views, and show needs both.
                            initViewsAndDatas();
                            initEvents();
                            show();
                        }

                    }
                } catch (JSONException e) {
                    // A malformed reply is reported in a toast and nothing is shown.
                    ToastUtils.showRToast(mActivity, e.getMessage());
                    LogUtils.logI(e.getMessage(), PopWindowManager.class);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int code, String err) {
                // A failed request is reported in a toast, and the ball never appears.
                ToastUtils.showToast(mActivity, err);
                LogUtils.logI(err, PopWindowManager.class);
            }
        });

    }

    /**
     * If the entry or its jump_url is missing, the JSONException is raised before the add, so
     * neither the list nor the map gets the item.
     */
    private void addItem(String name, JSONObject js, String icon) {
        FloatItem item ;
        try {
            item = new FloatItem(name, js.getJSONObject(icon).getString("jump_url"));
            mFloatItemList.add(item);
            itemActionMap.put(name, js.getJSONObject(icon).getString("jump_url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 显示图标
     */
    public void show() {
        // isRemoved is set only when the ball is dropped on the close button.
        if(!isRemoved) {
            initWindowParams();
            if (!mActivity.isFinishing())
                mPopupFloatBall.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT, 0,
                        mFloatWindowY);
            //设置时间隐藏主按钮
            startTimer(HIDE_SMALL_VIEW, HIDE_SMALL_TIME);
        }
    }

    /**
     * 初始化popupWindow 参数
     */
    private void initWindowParams() {
        if (mSmallView == null) {
            mSmallView = createSmallView();
        }
        mSmallView.setX(0);
        btn_small.setBackgroundResource(ResourceUtil.getDrawableId(mActivity, "tf_seletor"));
        mFloatWindowX = 0;
        // Only the first show defaults the ball to two thirds down the screen, so deviceHeight
        // 2000 gives Y 1333. Later calls keep the last position.
        if (mFloatWindowY == 0 && mPopupFloatBall == null) {
            mFloatWindowY = deviceHeight * 2 / 3;
        }
        if (mPopupFloatBall == null) {
            mPopupFloatBall = new PopupWindow(mActivity);
        }
        mPopupFloatBall.setContentView(mSmallView);
        mPopupFloatBall.setWidth(bigBallWidth);
        mPopupFloatBall.setHeight(bigBallWidth);
        mPopupFloatBall.setBackgroundDrawable(new BitmapDrawable());

        // In single-item mode, an outside tap that dismisses the expanded view swaps the ball back
        // in and shows it again.
        if (singleItem) {
            mPopupFloatBall.setOutsideTouchable(false);
            mPopupFloatBall.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // isBigViewShowing is false when the ball itself was dismissed, which must not
                    // bring it back.
                    if(isOutSideTouce && isBigViewShowing) {
                        mPopupFloatBall.setContentView(mSmallView);
                        mPopupFloatBall.setWidth(bigBallWidth);
                        mPopupFloatBall.setHeight(bigBallWidth);
                        mFloatWindowX = 0;
                        if (!mActivity.isFinishing())
                            mPopupFloatBall.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT,
                                    mFloatWindowX, mFloatWindowY);
                        isBigViewShowing = false;
                        mPopupFloatBall.setOutsideTouchable(false);
                        startTimer(HIDE_SMALL_VIEW, HIDE_SMALL_TIME);
                    }
                }
            });
        }
        if (!singleItem) {
            if (mPopupFloatMenu == null) {
                mPopupFloatMenu = new PopupWindow(mActivity);
            }
            mPopupFloatMenu.setContentView(mBigView);
            mPopupFloatMenu.setWidth(bigViewWidth);
            mPopupFloatMenu.setHeight(bigViewWidth);
            mPopupFloatMenu.setBackgroundDrawable(new BitmapDrawable());
            mPopupFloatMenu.setOutsideTouchable(true);
            mPopupFloatMenu.setAnimationStyle(ResourceUtil.getStyleId
                    (mActivity, "PopupAnimationMiddle"));
            // Runs when the menu closes by an outside tap or by the public dismiss. It turns the
            // menu's Y back into a ball Y as changeToFloatBall does, but with a dip2px(10) bottom
            // margin instead of 30 px.
            mPopupFloatMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    if (isOutSideTouce) {
                        mTimeHandler.removeMessages(HIDE_BIG_VIEW);
                        if (mFloatWindowY <= CommonUtils.dip2px(
                                mActivity, 10)) {
                            mFloatWindowY = 0;
                        } else if (mFloatWindowY >= deviceHeight - bigViewWidth - CommonUtils
                                .dip2px(mActivity, 10)) {
                            mFloatWindowY = deviceHeight - bigBallWidth;
                        } else {
                            mFloatWindowY = mFloatWindowY + (halfBigViewWidth - CommonUtils
                                    .dip2px(mActivity, 25));
                        }
                        startTimer(SHOW_SMALL_VIEW, SHOW_SMALL_TIME);
                        startTimer(HIDE_SMALL_VIEW, HIDE_SMALL_TIME);
                    }

                }
            });
        }
    }

    /**
     * 隐藏，显示定时器
     */
    private void startTimer(int what, int delay) {
        // Messages are not deduplicated; callers run removeTimer first where only one pending
        // message should exist.
        Message msg = new Message();
        msg.what = what;
        mTimeHandler.sendMessageDelayed(msg, delay);
    }
    private void removeTimer() {
        mTimeHandler.removeMessages(HIDE_BIG_VIEW);
        mTimeHandler.removeMessages(HIDE_SMALL_VIEW);
        mTimeHandler.removeMessages(SHOW_SMALL_VIEW);
    }

    /**
     * 控件隐藏一半
     */
    private void hideSmallView() {
        // Animates the small view to x -halfSmallBallWidth and switches the button to tf_hide when
        // the animation ends; the update keeps the window at its stored position and size.
        mAnimatorUtils.doHideSmallView(mSmallView, -halfSmallBallWidth , new AnimatorUtils
                        .ViewAnimListener() {
            @Override
            public void end() {
                btn_small.setBackgroundResource(ResourceUtil.getDrawableId(mActivity, "tf_hide"));
            }
        });
        mPopupFloatBall.update(mFloatWindowX, mFloatWindowY, -1, -1);
    }

}
