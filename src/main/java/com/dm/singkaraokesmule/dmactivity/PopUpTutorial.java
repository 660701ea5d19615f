/*
 * Plain dialog that shows the tutorial layout with no title bar, and whose close button dismisses
 * it.
 */
package com.dm.singkaraokesmule.dmactivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dm.singkaraokesmule.R;

/**
 * Tells where to find one's user name.
 */
public class PopUpTutorial extends Dialog {

    public PopUpTutorial(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, which fixes the window's features; called after it, this
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_tutorial);
        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
