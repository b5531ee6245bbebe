/*
 * Declares the settings view, which either shows version info or opens an update dialog. It also
 * declares a presenter for the version check and beta-mode taps; this presenter interface does not
 * extend IRbPresenter.
 */
package cn.com.zennotor.party.me.presenter;

import cn.com.zennotor.lib.core.ui.IRbView;
import cn.com.zennotor.party.model.VersionBean;

public interface SettingContract {

    interface ISettingView extends IRbView{
        void setVersionInfo(VersionBean data);
        void openUpdateDialog(VersionBean data);
    }

    interface ISettingPresenter{

        void requestVersionInfo(boolean isClick);

        void requestClosedBetaMode();

    }

}
