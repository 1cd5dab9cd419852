/*
 * Robolectric test helpers: install registers fake packages with the shadow PackageManager, and
 * start installs three apps, grants both permission groups, sets up MainActivity and waits for
 * loading. Apps are read on loadThread and shown by a task posted to the main looper, so callers
 * wait with loaded.
 */
package com.abc.luzmoto;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppSettings;

/**
 * Installs apps on the Robolectric device and starts MainActivity, for the start command and the
 * tests.
 */
public class AppRun {

    public static void install(String packageName, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // This flag decides the list: LoadItemsTask puts flagged apps in the second one.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    // Two user apps and a system app beside this one, both permission groups granted, lists loaded
    public static ActivityController<MainActivity> start() throws InterruptedException {
        install("org.ejemplo.mensajes", "Mensajes", false);
        // Lower-case here, yet ignoring case it still sorts before Mensajes.
        install("org.ejemplo.banco", "banco", false);
        install("android.ejemplo.ajustes", "Ajustes", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppSettings.permissionGroups[0][0], AppSettings.permissionGroups[1][0]);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        loaded();
        return controller;
    }

    public static void loaded() throws InterruptedException {
        // Joining first lets the load thread post its UI pass, which idle then runs; with no
        // thread nothing is awaited.
        if (MainActivity.loadThread != null) MainActivity.loadThread.join();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
