/*
 * Runs the app for a look at its first screen rather than as a check. It asserts nothing and fails
 * only if resolving, building or idling throws.
 */
package com.beldelor.flashmathforkids;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start: launches the manifest's MAIN/LAUNCHER activity in Robolectric as Android does and
 * prints the visible views of its screen with their texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // If no activity matches, resolveActivity returns null and the activityInfo read fails
        // here.
        ActivityInfo launcher = context.getPackageManager().resolveActivity(intent, 0).activityInfo;
        // The class is loaded by name, so whichever activity the manifest marks as launcher is
        // started. asSubclass throws if it is not an Activity.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.name).asSubclass(Activity.class), intent).setup().get();
        // Five seconds of idled time let delayed work, such as the typed title, finish before
        // printing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        System.out.println("Launched " + launcher.name);
        print(activity.getWindow().getDecorView());
    }

    /**
     * Walks depth-first in child order, without indentation. An invisible or gone view hides its
     * whole subtree, and only leaf views are printed.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else {
            String text = view instanceof TextView ? ": " + ((TextView) view).getText() : "";
            System.out.println(view.getClass().getSimpleName() + text);
        }
    }
}
