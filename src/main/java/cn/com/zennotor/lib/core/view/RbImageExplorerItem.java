/*
 * Shows one image as a single page of RbImageExplorer, loading it from its URL into the inflated
 * image_view through MyPicasso. Only the three-argument constructor inflates the layout and starts
 * the load; the one-argument constructor does neither. setUrl only stores a new URL and does not
 * reload the image.
 */
package cn.com.zennotor.lib.core.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.zennotor.lib.core.R;
import cn.com.zennotor.lib.core.net.MyPicasso;

public class RbImageExplorerItem extends FrameLayout {



    private String url;
    private ImageView imageView;
    private RbImageExplorer explorer;

    public RbImageExplorerItem(Context context) {
        super(context);
    }

    public RbImageExplorerItem(Context context, RbImageExplorer explorer, String url) {
        super(context);
        this.url = url;
        this.explorer = explorer;
        inflate(context, R.layout.rb_ui_image_explorer_item, this);
        initImage();
    }

    public void setUrl(String url) {
        this.url = url;
    }
    public String getUrl() {
        return url;
    }

    private void initImage() {

        imageView = findViewById(R.id.image_view);
        MyPicasso.with(getContext()).load(url).into(imageView);
    }
}
