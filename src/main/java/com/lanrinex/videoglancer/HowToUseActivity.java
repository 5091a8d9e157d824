/*
 * Has no state or listeners, so anything new on the page goes into activity_how_to_use.
 */
package com.lanrinex.videoglancer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The how-to page Settings opens: a title and the usage text from the string resources.
 */
public final class HowToUseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_use);
    }
}
