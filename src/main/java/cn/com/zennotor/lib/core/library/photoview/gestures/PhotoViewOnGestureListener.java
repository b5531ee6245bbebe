package cn.com.zennotor.lib.core.library.photoview.gestures;

/** 此处主要是监听移动，缩放。已经fling */

public interface PhotoViewOnGestureListener {

  /**
   * Callback for when the user drags or flings the image by a single pointer.
   *
   * @param dx -
   *            The change of the on-screen X position of the pointer
   * @param dy -
   *            The change of the on-screen Y position of the pointer
   */
  public void onDrag(float dx, float dy);

  /**
   * Callback for when the user swipes quickly - causing a fling.
   *
   * @param startX -
   *            The X position of the pointer at the start of the fling
   * @param startY -
   *            The Y position of the pointer at the start of the fling
   * @param velocityX -
   *            The velocity of the fling in the X axis
   * @param velocityY -
   *            The velocity of the fling in the Y axis
   */
  public void onFling(float startX, float startY, float velocityX, float velocityY);

  /**
   * Callback for when the user pinch-zooms the image.
   *
   * @param scaleFactor -
   *            The factor to scale the current image by
   * @param focusX -
   *            The focus X position which the user is pinching from
   * @param focusY -
   *            The focus Y position which the user is pinching from
   */
  public void onScale(float scaleFactor, float focusX, float focusY);

}
