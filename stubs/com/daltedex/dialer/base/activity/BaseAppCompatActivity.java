// Stand-in for BaseAppCompatActivity of the maker's base library: a plain AppCompatActivity.
package com.daltedex.dialer.base.activity;

import android.support.v7.app.AppCompatActivity;

public class BaseAppCompatActivity extends AppCompatActivity {
}
