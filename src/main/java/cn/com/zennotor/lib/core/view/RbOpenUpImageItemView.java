/*
 * Inflates a thumbnail layout into this FrameLayout, loads a picked image into it with Picasso,
 * and forwards clicks on the delete icon to a listener that can be set later.
 */
package cn.com.zennotor.lib.core.view;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.zennotor.lib.core.R;

import com.squareup.picasso.Picasso;

/**
 * RbOpenUpImageView中的一张已选图片，右上角的删除按钮通知OnDeleteListener
 */
public class RbOpenUpImageItemView extends FrameLayout {

    private ImageView iv_image;
    private OnDeleteListener onDeleteListener;

    public RbOpenUpImageItemView(Context context) {
        super(context);
        inflate(context, R.layout.rb_ui_open_up_image_item, this);
        iv_image = findViewById(R.id.iv_image);
        View deleteView = findViewById(R.id.iv_delete);
        // The handler reads the listener at click time, so setOnDeleteListener may be called after
        // construction. With no listener set, a click does nothing.
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteListener != null) {
                    onDeleteListener.onDelete();
                }
            }
        });
    }

    /**
     * 显示选取的图片（按控件大小缩放裁剪后加载）
     */
    public void setImageUri(Uri uri) {
        // fit() waits until the ImageView has its size; centerCrop then scales the image to fill
        // the view and trims the overflow.
        Picasso.with(getContext()).load(uri).fit().centerCrop().into(iv_image);
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public interface OnDeleteListener {
        /** 删除按钮被点击 */
        void onDelete();
    }
}
