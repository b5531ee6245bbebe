/*
 * Declares the welcome screen's view and presenter contract and two int constants for its ad mode,
 * with an AdMode annotation that limits annotated ints to those two values under lint checks and
 * is retained only in source.
 */
package cn.com.zennotor.party.presenter;

import android.support.annotation.IntDef;

import cn.com.zennotor.lib.core.presenter.IRbPresenter;
import cn.com.zennotor.lib.core.ui.IRbView;
import cn.com.zennotor.party.model.InitBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface WelcomeContract {

    interface IWelcomeView extends IRbView {
        void sendColumnBroadcast(InitBean bean);
    }

    interface IWelcomePresenter extends IRbPresenter {
    }

    public final static int MODE_LAUNCHER = 1;
    public final static int MODE_AD = 2;

    @IntDef({MODE_LAUNCHER, MODE_AD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AdMode {
    }
}
