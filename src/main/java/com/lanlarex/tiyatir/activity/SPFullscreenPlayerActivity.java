package com.lanlarex.tiyatir.activity;

import android.os.Bundle;

import com.lanlarex.tiyatir.base.SPBaseActivity;
import com.lanlarex.tiyatir.fragment.svideo.SPFullscreenPlayerFragment;

/**
 * Landscape host (see the manifest) of the full-screen short-video player. The intent extra
 * "config" (an SPPlayConfig) is handed on as the fragment's "config" param.
 */
public class SPFullscreenPlayerActivity extends SPBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SPFullscreenPlayerFragment fragment = new SPFullscreenPlayerFragment();
        // setParam stores a non-String extra as Gson JSON. The fragment reads it back by class.
        fragment.setParam("config", getIntent().getSerializableExtra("config"));
        // The player becomes the only screen in the stack, so back finishes this activity.
        redirectTo(fragment);
    }
}
