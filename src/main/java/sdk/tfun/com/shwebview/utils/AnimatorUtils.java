/*
 * Slides the floating ball horizontally with an ObjectAnimator over the system's short animation
 * duration, keeping only one ball animation alive: each new slide cancels the previous one. A
 * per-animation flag tells cancellation apart from normal completion, so the caller's end callback
 * runs only for slides that finish.
 */
package sdk.tfun.com.shwebview.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

/**
 * 悬浮小球的动画
 */
public class AnimatorUtils {

    private final long mDuration;
    private ObjectAnimator mSmallViewAnim;

    public interface ViewAnimListener {
        void end();
    }

    public AnimatorUtils(Context context) {
        mDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    /**
     * 小球滑到 translation (x), 隐藏一半; 正常结束时回调 listener, 取消时不回调
     */
    public void doHideSmallView(View view, int translation, final ViewAnimListener listener) {
        cancleSmallViewAnim();
        // Animates View.X, the view's absolute left position, to the target value rather than its
        // translation.
        mSmallViewAnim = ObjectAnimator.ofFloat(view, View.X, translation);
        mSmallViewAnim.setDuration(mDuration);
        mSmallViewAnim.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // Android calls onAnimationEnd after onAnimationCancel, so this flag is what keeps
                // a cancelled slide from reaching the listener.
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    listener.end();
                }
            }
        });
        mSmallViewAnim.start();
    }

    public boolean isSmallViewAnimRunning() {
        return mSmallViewAnim != null && mSmallViewAnim.isRunning();
    }

    public void cancleSmallViewAnim() {
        if (mSmallViewAnim != null) {
            mSmallViewAnim.cancel();
        }
    }
}
