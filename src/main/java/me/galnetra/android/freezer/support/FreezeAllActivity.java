package me.galnetra.android.freezer.support;

import android.app.Activity;
import android.os.Bundle;

import me.galnetra.android.freezer.core.CoreService;

/**
 * Started by the one-click freeze-all shortcut: freezes all with the result toast, shows nothing.
 */
public class FreezeAllActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("me.galnetra.android.freezer.EXTRA_FREEZE_ALL", false)) {
            CoreService.requestFreezeAllWithMode(this, false);
        }
        finish();
    }
}
