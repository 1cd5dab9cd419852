/*
 * Runs through JUnit only to show and record the main screen, not to assert anything. It installs
 * three user apps and one system app, builds MainActivity, allows the first permission dialog and
 * grants what was asked, then waits for the lists. It then draws the decor view into a bitmap at a
 * 360×640 dp xhdpi configuration, saves it as a PNG, and prints the text of every visible
 * non-empty TextView in tree order.
 */
package com.abc.luzmoto;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start command (see README), not a test: MainActivity under Robolectric on a few installed
 * apps, the first permission dialog answered, a screenshot in target/pantalla.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test public void start() throws Exception {

        // The apps are installed before the activity is built so that the loaded lists include
        // them.
        AppRun.install("org.ejemplo.mensajes", "Mensajes", false);
        AppRun.install("org.ejemplo.correo", "Correo", false);
        AppRun.install("org.ejemplo.banco", "Banco", false);
        AppRun.install("android.ejemplo.ajustes", "Ajustes", true);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The first permission dialog, answered as a user would: allow, then grant
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(activity.getApplication()).grantPermissions(asked);
        // Request code 0 matches the group 0 request made after the dialog's positive button.
        activity.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        AppRun.loaded();

        View window = activity.getWindow().getDecorView();
        // With these qualifiers the screen is 360×640 dp at xhdpi's 2x density, that is 720×1280
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory. FileOutputStream throws if the target
        // directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/pantalla.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/pantalla.png");
        printTexts(window);
    }

    /**
     * Walks depth first, printing a parent before its children. A view that is not VISIBLE skips
     * its whole subtree, even children marked visible.
     */
    public static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
    }
}
