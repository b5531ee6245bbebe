/*
 * Shows the guide layout until the user either taps the enter button or presses back. Both paths
 * run intoMain, which records that the first launch is over, opens MainActivity and finishes the
 * guide.
 */
package cn.com.zennotor.party.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.zennotor.party.R;
import cn.com.zennotor.party.config.SystemCleanableStore;

/**
 * 引导页，首次启动时由启动页打开。
 * 点击“立即体验”或返回键离开：记录已非首次启动，进入主界面
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        View btn_guide_enter = findViewById(R.id.btn_guide_enter);
        btn_guide_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intoMain();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back leaves the guide the same way the button does, never back to the splash.
        intoMain();
    }

    private void intoMain() {
        // From now on isFirstLauncher returns false, until SystemCleanableStore is cleared at
        // PERSISTENT_SECOND.
        SystemCleanableStore.get(act).setFirstLauncher(false);
        Intent intent = new Intent(act, MainActivity.class);
        startActivity(intent);
        // Finishing removes the guide from the back stack, so back from MainActivity cannot reach
        // it.
        finish();
    }
}
