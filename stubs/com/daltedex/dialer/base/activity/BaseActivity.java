// Stand-in for BaseActivity of the maker's base library: a plain Activity.
package com.daltedex.dialer.base.activity;

import android.app.Activity;

public class BaseActivity extends Activity {
}
