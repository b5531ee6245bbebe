/*
 * Declares the touch entry point, scaling query and listener hook for photo gesture handling.
 */
package cn.com.zennotor.lib.core.library.photoview.gestures;

import android.view.MotionEvent;

public interface PhotoViewGestureDetector {

  public boolean onTouchEvent(MotionEvent ev);
  public boolean isScaling();
  public void setOnGestureListener(PhotoViewOnGestureListener listener);

}
