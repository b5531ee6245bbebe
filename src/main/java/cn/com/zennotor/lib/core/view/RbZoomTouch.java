/*
 * A touch listener that turns a two-finger pinch into a single scale ratio sent to OnZoomListener.
 * mode counts the fingers down, and oldDist holds the finger spacing measured when the second
 * finger lands. The ratio is reported only when a finger lifts and leaves one down. onTouch always
 * returns false, so the view still receives and handles every event itself.
 */
package cn.com.zennotor.lib.core.view;

import android.view.MotionEvent;
import android.view.View;

public class RbZoomTouch implements View.OnTouchListener {
    private int mode = 0;
    float oldDist;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking the action lets ACTION_POINTER_DOWN and ACTION_POINTER_UP match whichever
        // pointer index they carry.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // 主点按下
            case MotionEvent.ACTION_DOWN:

                mode = 1;
                break;
            // 副点按下
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                mode++;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            // 抬起
            case MotionEvent.ACTION_POINTER_UP:
                mode--;
                if(mode==1){//结束缩放
                    float newDist = spacing(event);
                    // Changes of 1 px or less are ignored. E.g. fingers 200 px apart at the start
                    // and 300 px at the lift report 1.5, and 300 px to 150 px reports 0.5.
                    if (newDist > oldDist + 1) {
                        zoom(newDist / oldDist);
                        oldDist = newDist;
                    }
                    if (newDist < oldDist - 1) {
                        zoom(newDist / oldDist);
                        oldDist = newDist;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                mode = 0;
                break;
        }
        return false;
    }

    private void zoom(float scale) {
        if(onZoomListener != null){
            onZoomListener.onZoom(scale);
        }
    }

    private float spacing(MotionEvent event) {
        // Measures between the first two pointers. At ACTION_POINTER_UP the lifting pointer is
        // still in the event, so both indices exist.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        //返回的是两点间的距离
        return (float) Math.sqrt(x * x + y * y);
    }

    OnZoomListener onZoomListener;
    public void setOnZoomListener(OnZoomListener onZoomListener){
        this.onZoomListener =onZoomListener;
    }

    public interface OnZoomListener{
        void onZoom(float scale);
    }


}
