package com.daltedex.smartdialer;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the host's screens.
 */
public class TPBaseActivity extends AppCompatActivity {
}
