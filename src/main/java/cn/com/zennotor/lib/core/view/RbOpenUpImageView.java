/*
 * Lets the user pick gallery images one at a time and shows them as square thumbnails, up to
 * mostImages (4), next to an add button that hides once the limit is reached. Tapping the add
 * button starts an ACTION_PICK activity from the hosting Activity. That Activity must pass its
 * onActivityResult on to this view, which turns a picked URI into an RbOpenUpImageItemView
 * inserted into currentLayout and recorded in addedImages. An item's delete callback removes it
 * again, as does clear, and both show the add button. Every change in the count is reported to the
 * optional OnImageChangeListener as the maximum and the current count.
 */
package cn.com.zennotor.lib.core.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.zennotor.lib.core.R;
import cn.com.zennotor.lib.core.tool.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class RbOpenUpImageView extends FrameLayout {
    public RbOpenUpImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * This is the limit checked in onActivityResult, and it is also passed to the listener as
     * maxCount.
     */
    private int mostImages = 4;
    private int mostInLine = 4;

    ImageView iv_add_image;
    LinearLayout ll_main_panel;
    LinearLayout ll_first_layout;

    private OnImageChangeListener onImageChangeListener;
    private Context mContext;
    private void initView(Context context)
    {
        mContext = context;
        inflate(context,R.layout.rb_ui_open_up_image,this);

        ll_main_panel = findViewById(R.id.ll_main_panel);

        ll_first_layout = findViewById(R.id.ll_first_layout);
        iv_add_image = findViewById(R.id.iv_add_image);
        iv_add_image.setOnClickListener(new OnAddImage());
        // Thumbnails are inserted into currentLayout, which starts out as ll_first_layout.
        currentLayout = ll_first_layout;

        // The context must be an Activity, because it is used both to read the screen metrics here
        // and to start the picker.
        Activity act = (Activity)mContext;
        if(act != null)
        {
            // Fills dm with the display size that createImageView divides into item widths.
            act.getWindowManager().getDefaultDisplay().
                    getMetrics(dm);
        }
    }
    private LinearLayout currentLayout;
    private class OnAddImage implements OnClickListener
    {

        @Override
        public void onClick(View v) {
            // The result goes to the Activity under PHOTO_REQUEST_GALLERY (2), not to this view,
            // so the Activity has to pass it on to onActivityResult here.
            Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            ((Activity)mContext).startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
        }
    }

    private DisplayMetrics dm = new DisplayMetrics();
    private RbOpenUpImageItemView createImageView()
    {
        int width = dm.widthPixels;
        // Subtracts two 4dp paddings and 4×20 px of margins from the screen width, then splits the
        // rest four ways. At 1080 px wide, and if dip2px(4) gives 12, this is (1080 − (24 + 80)) /
        // 4 = 244 px.
        int itemWidth = ( width- ( DisplayUtils.dip2px(mContext,4.0f)*2+20*4))/ 4;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth,itemWidth);
        // The 10 px on each side is the 20 px per item that the width calculation subtracts.
        lp.setMargins(10,0,10,0);
        final RbOpenUpImageItemView imageView = new RbOpenUpImageItemView(mContext);
        imageView.setLayoutParams(lp);

        imageView.setOnDeleteListener(new RbOpenUpImageItemView.OnDeleteListener() {
            @Override
            public void onDelete() {
                // Removes the item from its parent and from addedImages, shows the add button
                // again, then reports the new count.
                ViewGroup vG = (ViewGroup)imageView
                        .getParent();
                vG.removeView(imageView);
                addedImages.remove(imageView);
                iv_add_image.setVisibility(View.VISIBLE);
                if(onImageChangeListener != null)
                    onImageChangeListener.countChange(mostImages,addedImages.size());
            }
        });
        return imageView;
    }
    private LinearLayout createNextLinearLayout()
    {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout newLinear = new LinearLayout(mContext);
        newLinear.setOrientation(LinearLayout.HORIZONTAL);
        newLinear.setLayoutParams(lp);
        return newLinear;
    }
    private ImageView createAddImageView()
    {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        ImageView addImageView = new ImageView(mContext);
        addImageView.setLayoutParams(lp);
        addImageView.setPadding(DisplayUtils.dip2px(mContext,16.0f),0,0,0);
        return addImageView;
    }
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private List<RbOpenUpImageItemView> addedImages = new ArrayList<>();
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            // A cancelled pick arrives with null data and adds nothing; resultCode is not checked.
            if (data != null) {
                RbOpenUpImageItemView addedImageView = createImageView();
                addedImageView.setImageUri(data.getData());
                int size = addedImages.size();
                // size is the count before this add, so with mostImages 4 the first three adds
                // keep the add button visible and the fourth (3 + 1 == 4) hides it.
                if(size + 1 == mostImages)
                {
                    iv_add_image.setVisibility(View.GONE);
                }
                else
                {
                    iv_add_image.setVisibility(View.VISIBLE);
                }
                // Inserting at index size places the new thumbnail after the earlier ones, and any
                // child of currentLayout already at that index moves one place right.
                currentLayout.addView(addedImageView, size);
                addedImages.add(addedImageView);
                if(onImageChangeListener != null)
                    onImageChangeListener.countChange(mostImages,addedImages.size());

            }
        }
    }
    public List<RbOpenUpImageItemView> getUpImageItemView()
    {
        return addedImages;
    }
    public interface OnImageChangeListener
    {
        /**
         * 图片张数改变时，通知
         * @param maxCount        最多张数
         * @param currentCount    当前张数
         */
        void countChange(int maxCount,int currentCount);
    }
    /**
     * Removes every added image from currentLayout, shows the add button again and reports a count
     * of 0.
     */
    public void clear()
    {
        // Items are removed from currentLayout only, which is where onActivityResult adds them.
        for(RbOpenUpImageItemView itemView: addedImages) {
            currentLayout.removeView(itemView);
        }
        addedImages.clear();
        iv_add_image.setVisibility(View.VISIBLE);
        if(onImageChangeListener != null)
            onImageChangeListener.countChange(mostImages,addedImages.size());
    }
    public void setOnImageChangeListener(OnImageChangeListener onImageChangeListener)
    {
        this.onImageChangeListener = onImageChangeListener;
    }
}
