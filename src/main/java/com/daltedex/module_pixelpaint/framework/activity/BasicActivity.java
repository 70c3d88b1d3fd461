package com.daltedex.module_pixelpaint.framework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Base of the module's activities. onCreate reads the intent through getExtras, sets the layout
 * of getLayoutResId when it is not 0, then calls initWidget and initData. Subclasses that set
 * their content themselves keep getLayoutResId at 0.
 */
public class BasicActivity extends AppCompatActivity {
    protected String TAG = getClass().getSimpleName();
    /**
     * Time of the last onResume, in ms.
     */
    protected long onResumeTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent the activity cannot work with closes it.
        if (!getExtras(getIntent())) {
            finish();
            return;
        }
        if (getLayoutResId() != 0) {
            setContentView(getLayoutResId());
        }
        initWidget();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeTime = System.currentTimeMillis();
    }

    /**
     * Reads the launch intent; false closes the activity.
     */
    protected boolean getExtras(Intent intent) {
        return true;
    }

    protected int getLayoutResId() {
        return 0;
    }

    protected void initWidget() {
    }

    protected void initData() {
    }

    public <T extends View> T getView(int id) {
        return findViewById(id);
    }
}
