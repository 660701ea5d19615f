package com.dm.singkaraokesmule.dmactivity;

import android.content.Intent;
import android.os.Bundle;

/**
 * Audio player: MovPlayer with the audio extras handed on under its names.
 */
public class MusPlayer extends MovPlayer {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        intent.putExtra("videoUrl", intent.getStringExtra("audioUrl"));
        intent.putExtra("videoTitle", intent.getStringExtra("audioTitle"));
        intent.putExtra("videoThumb", intent.getStringExtra("audioThumb"));
        super.onCreate(savedInstanceState);
    }
}
