/*
 * Drives the app under Robolectric from a script. It resolves the launcher intent, builds that
 * activity through its full lifecycle, and prints a text dump of the content view, any showing
 * dialog and the latest toast. Each step of the taps property is looked up as a view id, first in
 * a showing dialog and then in the activity, each under the app's package before the framework's.
 * A step with '=' sets text and prints nothing. Any other step clicks, drains the main looper, and
 * either opens the activity it started or reprints the current one.
 */
package com.app.scratchtowin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in Robolectric as Android would: opens the launcher activity that the manifest
 * names and prints what its screen shows. The system property "taps" (comma-separated) goes on
 * from there: a view id name taps that view (button1 is a dialog's positive button), id=text types
 * into a view, and each screen that a tap opens is printed in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Runs AsyncTask work inline on the calling thread, so its results are in place before the
        // screen is printed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = open(launch);
        // An unset property gives one empty string, which the empty check skips, so no taps run.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty()) {
                continue;
            }
            // Limit 2 keeps any further '=' in the typed text; for example, name=a=b types a=b
            // into the view found for name.
            String[] typed = tap.split("=", 2);
            View view = find(activity, typed[0]);
            if (typed.length == 2) {
                ((TextView) view).setText(typed[1]);
                continue;
            }
            System.out.println("> tap " + tap);
            view.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Only the next started intent is read; an intent without a component, such as a
            // settings action, keeps the current screen and reprints it.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                activity = open(started);
            } else {
                show(activity);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup drives create, start and resume and makes the window visible, so the layout is
        // ready to print.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + screen.getSimpleName());
        show(activity);
        return activity;
    }

    private static View find(Activity activity, String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Ids the app does not declare fall back to the framework package.
        for (String pkg : new String[]{activity.getPackageName(), "android"}) {
            int id = activity.getResources().getIdentifier(name, "id", pkg);
            // A showing dialog is searched before the activity, so an id present in both resolves
            // to the dialog's view.
            View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
            if (view == null) {
                view = activity.findViewById(id);
            }
            if (view != null) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view " + name + " on " + activity.getClass().getSimpleName());
    }

    private static void show(Activity activity) {
        print(activity.findViewById(android.R.id.content), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Resetting toasts makes each printout list only toasts raised since the previous one.
        ShadowToast.reset();
    }

    private static void print(View view, String indent) {
        // Hidden and gone subtrees are skipped entirely.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ListView) {
            ListAdapter adapter = ((ListView) view).getAdapter();
            // Rows are built from the adapter rather than taken from the list's children, so every
            // row prints even if it is not laid out; a null adapter prints nothing.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                System.out.println(indent + "row " + (i + 1) + ":");
                print(adapter.getView(i, null, (ViewGroup) view), indent + "  ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Plain groups add no indent or header, so only leaves and list rows appear in the
                // output.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        } else if (view instanceof TextView) {
            System.out.println(indent + ((TextView) view).getText());
        } else {
            System.out.println(indent + "[" + view.getClass().getSimpleName() + "]");
        }
    }
}
