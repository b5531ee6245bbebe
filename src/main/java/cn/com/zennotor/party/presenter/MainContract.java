/*
 * Declares the contract between the main screen and its presenter, plus shared constants: a
 * success status and the action strings for local broadcasts. The view reports version results and
 * exposes its current fragment; the presenter handles versions, ads, startup-data polling and the
 * app info upload.
 */
package cn.com.zennotor.party.presenter;

import cn.com.zennotor.lib.core.presenter.IRbPresenter;
import cn.com.zennotor.lib.core.ui.GroupBaseFragment;
import cn.com.zennotor.lib.core.ui.IRbView;
import cn.com.zennotor.party.model.AdBean;
import cn.com.zennotor.party.model.VersionBean;

public interface MainContract {

    String STATUS_SUCCESS = "success";

    //初始化数据完毕的回调通知
    static final String BROADCAST_INIT_BACK = "cn.com.zennotor.ngjb.global.initialization.back";
    static final String BROADCAST_INIT_REFRESH = "cn.com.zennotor.ngjb.global.initialization.refresh";
    static final String BROADCAST_DAY_NIGHT = "cn.com.zennotor.ngjb.global.day.night.switch";

    static final String BROADCAST_RECREATE = "cn.com.zennotor.ngjb.global.text.size.changed";
    
    interface IMainView extends IRbView {
        void onCheckVersionComplete(VersionBean version);

        /**
         * MainPresenter tests this for null and compares its tag with the home menu string.
         */
        GroupBaseFragment getCurrentFragment();
    }

    interface IMainPresenter extends IRbPresenter {

        void checkVersion(VersionBean version);

        void doAdData(AdBean adData);

        /**
         * The delay is in milliseconds, as it is passed straight to Handler.sendMessageDelayed.
         */
        void refreshInitial(int delayedTime);

        void uploadAppInfo();

        void initPushPlatform();

        void onStart();
    }
    
}
