/*
 * Shows one image, whose URL comes from the "url" argument, in a zoomable view and lets the user
 * save it. onCreateView wraps the ImageView in a PhotoViewAttacher. onActivityCreated then shows
 * the default resource and starts an asynchronous MyPicasso load into imageTarget. That is why
 * onCreateView must run first: the target and the attacher both rely on mImageView and mAttacher.
 * A tap on the photo finishes the host activity. A long press opens a popup whose save button
 * downloads the URL again with RbDownloadTask into a timestamped file, and ImageSaveListener
 * reports how it went.
 */
package cn.com.zennotor.lib.core.library.photoview.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zennotor.lib.core.R;
import cn.com.zennotor.lib.core.config.AppInitConfigure;
import cn.com.zennotor.lib.core.config.RbConst;
import uk.co.senab.photoview.PhotoViewAttacher;
import cn.com.zennotor.lib.core.net.MyPicasso;
import cn.com.zennotor.lib.core.net.RbDownloadTask;
import cn.com.zennotor.lib.core.tool.Boast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 引用PhotoView类库，主要用于图片的放大缩小
 */
public class ImageDetailFragment extends Fragment {
    private String mImageUrl;
    private ImageView mImageView;
    private ProgressBar progressBar;
    private PhotoViewAttacher mAttacher;
    private PopupWindow saveImagePop; //长按保存图片的弹出框

    /**
     * Held in a field so the target stays reachable while the load is in flight. It receives the
     * result instead of the ImageView being passed straight to the request.
     */
    Target imageTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;// 缩放的比例
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            // Only images larger than 1080x1920 in both directions are shrunk. For example, width
            // 2000 and height 3000 becomes 1080 by (int)(1080.0 * 3000 / 2000) = 1620, which keeps
            // the aspect ratio. A 1000x4000 image fails the width test and is shown as loaded.
            if (height > 1920 && width > 1080) {
                // The 1080.0 literal makes the product a double, so the ratio is not cut down by
                // integer division before the cast.
                int newHeight = (int) (1080.0 * height / width);
                int newWidth = 1080;
                Bitmap putImage = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);


                mImageView.setImageBitmap(putImage);// 由ImageView显示缩略图

            } else {
                mImageView.setImageBitmap(bitmap);
            }


            progressBar.setVisibility(View.GONE);
            mAttacher.update();//需要手动调用update方法，否则图片可能显示不完整
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {

            // The callback can arrive after the fragment is detached or the activity is closing,
            // so the toast is shown only while a live activity exists.
            if (getActivity() != null && !getActivity().isFinishing()) {
                Toast.makeText(getActivity(), "图片无法显示", Toast.LENGTH_SHORT).show();
            }
            // The ImageView keeps the default resource that onActivityCreated set, because a
            // Target is not given the error image to display.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
            // Only the spinner is shown here; the placeholder drawable passed in is not applied to
            // the view.
            progressBar.setVisibility(View.VISIBLE);
        }
    };

    /**
     * The URL is kept in the arguments Bundle under "url", which onCreate reads back, so it
     * survives the fragment being recreated by the system.
     */
    public static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the URL is null. MyPicasso.load then treats it as empty and loads the
        // default icon instead.
        mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.rb_photo_view_image_detail_fragment, container,
                false);
        mImageView = v.findViewById(R.id.image);
        // The attacher must exist before any bitmap arrives, since onBitmapLoaded calls
        // mAttacher.update().
        mAttacher = new PhotoViewAttacher(mImageView);
        mAttacher.setOnLongClickListener(imageLongClickListener);
        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // Any tap on the image closes the whole activity, not just this fragment.
                getActivity().finish();
            }
        });

        progressBar = v.findViewById(R.id.loading);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The default image is shown right away, so the view is not empty before the network
        // result arrives.
        int defaultImageRes = AppInitConfigure.get().getImageDefaultRes();
        mImageView.setImageResource(defaultImageRes);
        // With no active network, or with image loading turned off, MyPicasso loads the default
        // icon instead of the URL.
        MyPicasso.with(getContext()).load(mImageUrl).into(imageTarget);
    }

    View.OnLongClickListener imageLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // The popup is built on a long press and kept until it is dismissed. Returning true
            // consumes the long press.
            if (saveImagePop == null)
                saveImagePop = createSavePopupWindow();
            saveImagePop.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);

            return true;
        }
    };

    /**
     * 初始化保存图片弹出框
     */
    private PopupWindow createSavePopupWindow() {
        View popView = View.inflate(getContext(), R.layout.rb_image_long_click_popup, null);
        // The last argument makes the popup focusable, so it takes key and touch input while it is
        // open.
        final PopupWindow pop = new PopupWindow(popView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new PaintDrawable());
        //改变activity透明度
        final Activity activity = getActivity();
        // Lowering the window alpha to 0.4 dims the activity behind the popup; onDismiss sets it
        // back to 1 and drops the popup, so the next long press builds it and dims again.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.4f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
        pop.setTouchable(true);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                activity.getWindow().setAttributes(lp);
                saveImagePop = null;
            }
        });

        TextView saveView = popView.findViewById(R.id.tv_save);
        TextView cancelView = popView.findViewById(R.id.tv_cancel);

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name has second precision, so two saves in the same second write to the same
                // path.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                String fileName = dateFormat.format(new Date(System.currentTimeMillis())) + ".jpg";
                String imagePath = RbConst.CLIENT_IMAGE_PATH + File.separator + fileName;
                // The activity captured when the popup was built is the context for the download
                // and the dismiss listener.
                RbDownloadTask downloadTask = new RbDownloadTask(activity, imagePath, new ImageSaveListener());
                // The original URL is fetched again, so the saved file holds the full downloaded
                // bytes, not the downscaled bitmap shown on screen.
                downloadTask.execute(mImageUrl);
                // Dismissing runs the OnDismissListener, which restores the window alpha and
                // clears saveImagePop.
                pop.dismiss();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pop.dismiss();
            }
        });

        return pop;
    }

    /**
     * Its callbacks come from RbDownloadTask's progress, post-execute and cancelled hooks, all on
     * the main thread, so they can show messages directly.
     */
    class ImageSaveListener implements RbDownloadTask.DownloadListener {

        @Override
        public void onSuccess(String imageUrl, String savePath) {

            // The same live-activity guard as the image target, because the download can finish
            // after the user has left.
            if (getActivity() != null && !getActivity().isFinishing()) {
                Boast.showText(getActivity(), String.format("图片已保存至%s", savePath));
            }
        }

        /**
         * Progress is not shown for saves.
         */
        @Override
        public void onProgress(Integer... progress) {

        }

        /**
         * A cancelled save gives the user no message.
         */
        @Override
        public void onCancel() {

        }

        @Override
        public void onFailed() {

            // Any non-success, non-cancel result, including an HTTP error or an I/O failure, ends
            // up here.
            if (getActivity() != null && !getActivity().isFinishing()) {
                Boast.showText(getActivity(),"图片保存失败");
            }
        }
    }
}
