/*
 * Drives Robolectric activities in tests and reads what they show. Each helper that waits runs
 * queued main-looper work through idle. waitFor repeats that with 50 ms sleeps, so results posted
 * from other threads are delivered before the caller checks started intents, dialogs or list rows.
 * dialogMessage and fab fail the test with an assertion instead of returning nothing.
 */
package com.dm.singkaraokesmule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part in the tests: starting screens, waiting for the stand-in servers' answers to
 * arrive on the main looper, and reading what the screen shows.
 */
final class TestHost {

    private TestHost() {
    }

    static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume; the idle after it runs
        // whatever those callbacks posted to the main looper.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, as background answers arrive. */
    static void waitFor(BooleanSupplier condition) {
        // 300 rounds with a 50 ms sleep give roughly 15 seconds before failing; a condition
        // already true after the first idle returns without sleeping.
        for (int i = 0; i < 300; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Rethrown unchecked because waitFor declares no checked exceptions, so an
                // interrupt fails the test.
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** The next screen that the activity started, checked against the expected class. */
    static Intent started(Activity activity, Class<?> screen) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // peek leaves the intent queued, so this get removes that same intent; the check compares
        // fully qualified class names.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String dialogMessage() {
        String message = dialogMessageOrNull();
        assertNotNull(message);
        return message;
    }

    static String dialogMessageOrNull() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown or the latest dialog has no standard message view.
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lays the list out and gives the view of one row. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Without this measure and layout pass the holder lookup finds no row and itemView throws;
        // 4000 pixels of height leave room to bind the scrolled-to row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static FloatingActionButton fab(FloatingActionMenu menu, String label) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            // Only direct children are searched; the first button whose label matches exactly is
            // returned.
            if (child instanceof FloatingActionButton && label.equals(((FloatingActionButton) child).getLabelText())) {
                return (FloatingActionButton) child;
            }
        }
        throw new AssertionError("no button " + label);
    }
}
