/*
 * Runs the app's launcher under Robolectric with native graphics and follows it to the screen it
 * starts. The test checks that three locations were loaded and that the search opened with an
 * empty result list, and saves a drawing of that screen as a PNG.
 */
package com.wl.usrapp;

import static app.order.Servers.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.cart.AppManager;

/**
 * The start, as the README's start command runs it: the launcher loads the business's locations and opens
 * the location search, whose screen is written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    /** Runs the launcher as the app starts and follows it to the screen it opens. */
    static Activity start() throws Exception {
        // a fresh start has no saved search location
        config.Constants.locationKey = "";
        Activity launcher = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The next intent is read only after the launcher is finishing, so it has already started
        // the screen it hands over to.
        await(launcher::isFinishing);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // Built from the launcher's own intent, so any extras it set reach the search screen as
        // they would in the app.
        Activity search = Robolectric.buildActivity(SearchLocationActivity.class, next).setup().get();
        return search;
    }

    @Test
    public void theLauncherLoadsTheLocationsAndOpensTheLocationSearch() throws Exception {
        Activity search = start();

        assertEquals(3, AppManager.getLocations().size());
        assertEquals(SearchLocationActivity.class, search.getClass());
        View screen = search.getWindow().getDecorView();
        // Sized from the laid-out decor view, because createBitmap throws on a zero width or
        // height. NATIVE graphics mode is what makes draw put real pixels into it.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The target folder must already exist, since FileOutputStream does not create folders and
        // throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // No search has run yet, so the list shows no rows.
        assertEquals(0, ((ListView) search.findViewById(R.id.resultList)).getCount());
    }
}
