/*
 * Shows the app's download QR code with a caption naming the app, both taken from
 * AppInitConfigure, and offers to save that image on a long press. A long press builds a bottom
 * popup if none is held and shows it. While the popup is open the hosting activity's window is
 * faded and dimmed, and its dismiss listener restores the window and clears saveImagePop. Save
 * copies the raw QR resource to a timestamped .jpg under RbConst.CLIENT_IMAGE_PATH and reports the
 * outcome with Boast, and both Save and Cancel dismiss the popup.
 */
package cn.com.zennotor.lib.core.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.zennotor.lib.core.R;
import cn.com.zennotor.lib.core.config.AppInitConfigure;
import cn.com.zennotor.lib.core.config.RbConst;
import cn.com.zennotor.lib.core.tool.Boast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class QrCodeDownloadView extends FrameLayout {

    public QrCodeDownloadView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public QrCodeDownloadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    ImageView iv_qr_code_download;
    TextView tv_qr_code_download;
    /**
     * Inflates getLayoutContent into this view, so a subclass that overrides it must still provide
     * views with ids iv_qr_code_download and tv_qr_code_download, which are looked up right after.
     */
    protected void init(Context context)
    {
        inflate(context,getLayoutContent(),this);
        iv_qr_code_download = findViewById(R.id.iv_qr_code_download);
        tv_qr_code_download = findViewById(R.id.tv_qr_code_download);

        AppInitConfigure config = AppInitConfigure.get();
        iv_qr_code_download.setImageResource(config.getAppDownloadQrCodeRes());
        String appName = getContext().getString(config.getAppNameRes());
        String text = String.format("扫描二维码下载%s客户端",appName);
        tv_qr_code_download.setText(text);

        // The listener is on the whole view, not only the image, so a long press anywhere on it
        // opens the save popup.
        setOnLongClickListener(new OnSaveImage());
    }
    protected int getLayoutContent()
    {
        return R.layout.rb_ui_qr_code_download;
    }
    private class OnSaveImage implements OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            // The popup is built on a long press and kept until it is dismissed.
            if(saveImagePop == null)
            {
                saveImagePop = createSavePopupWindow();
            }
            // The popup is placed at the bottom of the window that holds this view.
            saveImagePop.showAtLocation(QrCodeDownloadView.this,
                    Gravity.BOTTOM, 0, 0);
            // Returning true consumes the long press, so no click is performed after it.
            return true;
        }
    }
    PopupWindow saveImagePop;

    private PopupWindow createSavePopupWindow()  {

        // 一个自定义的布局，作为显示的内容
        View contentView = View.inflate(getContext(),R.layout.rb_qr_code_long_click_popup, null);
        // The last argument makes the popup focusable, so it receives key events such as Back.
        final PopupWindow pop = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);



        pop.setOutsideTouchable(true);

        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        pop.setBackgroundDrawable(new PaintDrawable());

        // The view's context must be an Activity, because this cast fails for any other context.
        final Activity activity = (Activity) getContext();

        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // An alpha of 0.4 fades the activity window while the popup is open, and onDismiss sets it
        // back to 1.
        lp.alpha=0.4f;

        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);

        pop.setTouchable(true);

        pop.setFocusable(true);

        pop.setOutsideTouchable(true);

        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override

            public void onDismiss() {

                // Restores full window alpha and clears the dim when the popup closes, and drops
                // the popup so the next long press builds it again and dims anew.
                WindowManager.LayoutParams lp=activity.getWindow().getAttributes();

                lp.alpha=1f;

                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                activity.getWindow().setAttributes(lp);

                saveImagePop = null;

            }

        });
        TextView saveView = contentView.findViewById(R.id.tv_save);
        TextView cancelView = contentView.findViewById(R.id.tv_cancel);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // yyyyMMddHHmmss gives a 14-digit name down to the second, so two saves within the
                // same second write the same path and the later overwrites the earlier.
                SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                String str = formatter.format(curDate);
                String saveToPath = RbConst.CLIENT_IMAGE_PATH + File.separator + str + ".jpg";

                InputStream is = getContext().getResources().openRawResource(
                        AppInitConfigure.get().getAppDownloadQrCodeRes());
                try {
                    // The result of mkdirs is ignored: if the directory can't be made, the
                    // FileOutputStream constructor throws and the catch reports the failure.
                    new File(RbConst.CLIENT_IMAGE_PATH).mkdirs();
                    FileOutputStream fileOutputStream = new FileOutputStream(saveToPath);
                    byte[] buffer = new byte[8192];
                    int count = 0;
                    // Copies 8 KB at a time until read returns -1 at the end of the stream.
                    while ((count = is.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, count);
                    }
                    fileOutputStream.close();
                    is.close();
                    Boast.showText(getContext(),String.format("图片已保存至%s",saveToPath));
                } catch (Exception e) {
                    e.printStackTrace();
                    Boast.showText(getContext(),"图片保存失败");
                }
                // Dismissing runs onDismiss, which restores the window and clears saveImagePop.
                pop.dismiss();
            }
        });
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        return pop;
    }
}
