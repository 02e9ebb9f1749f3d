/*
 * A VideoView that, after VideoView's own measurement, enlarges its measured size to fill the
 * width and height offered by the parent whenever the measurement comes out smaller.
 */
package sdk.tfun.com.shwebview.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {

  public CustomVideoView(Context context) {
    super(context);
  }

  public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  public CustomVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int measureWidth = getMeasuredWidth();
    int measureHeight = getMeasuredHeight();

    // stretch the video so it fills the available space
    if (measureWidth < width) {
      // width * height / width reduces to height. With 1080x1920 offered and 900x1600 measured,
      // the result becomes 1080x1920. If width is 0 this branch is skipped, because a measured
      // width cannot be below zero.
      measureHeight = width * height / width;
      measureWidth = width;
    }

    if (measureHeight < height) {
      // Reduces to width, so both dimensions end up equal to the offered size.
      measureWidth = width * height / height;
      measureHeight = height;
    }
    setMeasuredDimension(measureWidth, measureHeight);
  }
}
