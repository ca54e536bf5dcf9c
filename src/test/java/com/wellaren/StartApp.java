/*
 * Opens MainActivity for one module inside a Robolectric test and saves a PNG of what it draws. A
 * ForumServer is started first, so requests the activity makes while loading can reach it. It is
 * stopped in the finally block whether or not the capture succeeds. Between setup and capture,
 * queued background work and main-looper messages are run so that the picture shows the loaded
 * state.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import forum.server.ForumServer;

/**
 * The start command (README): mvn -B test -Dtest=StartApp -Dmodule=3 starts MainActivity under
 * Robolectric on that module (default 1), with the forum stand-in serving at the forum module's
 * URL, lets its loading finish and writes a screenshot, whose path it prints.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The module property is read as a long, so a non-numeric value fails here with
        // NumberFormatException before anything starts.
        long moduleId = Long.parseLong(System.getProperty("module", "1"));
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // The listening port comes from module 3's URL in the app data, so the app's forum
        // requests land on this server.
        ForumServer server = new ForumServer(ForumServer.load("stubs/forum/server/forum.json"),
                Uri.parse(app.forumManager.getModule(3).url).getPort());
        try {
            Intent intent = new Intent(app, MainActivity.class).putExtra("ARG_MODULE_ID", moduleId);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            // Work is drained in this order: main looper, then background tasks, then main looper
            // again. The clock is then advanced one second so that messages posted with a delay
            // also run.
            TestUi.finish();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            View screen = activity.getWindow().getDecorView();
            // The decor view needs a non-zero size from layout, because createBitmap rejects a
            // zero width or height.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The directory comes from the screenshot.dir property, default target/screenshots.
            // Module 3 is written to module-3.png.
            File file = new File(System.getProperty("screenshot.dir", "target/screenshots"), "module-" + moduleId + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
