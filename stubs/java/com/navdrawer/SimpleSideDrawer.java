// Stand-in for the outside SimpleSideDrawer library, written from this app's callers (Sys_main).
package com.navdrawer;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A side panel laid over the activity's content (android.R.id.content), so the activity finds
 * the panel's views too. It starts hidden; each toggle shows or hides it, and so does a tap on the
 * dimmed screen beside the panel.
 */
public class SimpleSideDrawer extends FrameLayout {

    public SimpleSideDrawer(Activity act) {
        super(act);
        setVisibility(GONE);
        setBackgroundColor(0x66000000);
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                toggleDrawer();
            }
        });
        ((ViewGroup) act.findViewById(android.R.id.content)).addView(this,
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLeftBehindContentView(int layout) {
        setBehindContentView(layout, Gravity.LEFT);
    }

    public void setRightBehindContentView(int layout) {
        setBehindContentView(layout, Gravity.RIGHT);
    }

    private void setBehindContentView(int layout, int gravity) {
        View panel = LayoutInflater.from(getContext()).inflate(layout, this, false);
        ((FrameLayout.LayoutParams) panel.getLayoutParams()).gravity = gravity;
        panel.setBackgroundColor(Color.WHITE);
        panel.setClickable(true);
        addView(panel);
    }

    public void toggleLeftDrawer() {
        toggleDrawer();
    }

    public void toggleRightDrawer() {
        toggleDrawer();
    }

    public void toggleDrawer() {
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
        bringToFront();
    }
}
