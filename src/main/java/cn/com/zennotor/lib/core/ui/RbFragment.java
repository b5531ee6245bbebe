/*
 * Base fragment that takes the application, its map and a log tag named after its class at
 * construction, and keeps the attached context.
 */
package cn.com.zennotor.lib.core.ui;

import android.content.Context;
import android.support.v4.app.Fragment;

import cn.com.zennotor.lib.core.RbApplication;
import cn.com.zennotor.lib.core.model.RbMap;

public class RbFragment extends Fragment {

    /**
     * Null until onAttach runs.
     */
    protected Context pContext;

    protected String TAG = "==GXRB==" + getClass().getSimpleName();
    protected RbApplication appLike = RbApplication.get();
    protected RbMap appMap = appLike.getMap();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        pContext = context;
    }

}
