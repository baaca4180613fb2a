/*
 * Starts the app here: the real MainActivity under Robolectric, on a landscape tablet screen with
 * real drawing. It presses keys by touch and taps the header's buttons, printing what the screen
 * shows and which sounds SoundPool was asked to play, and saves a screenshot to target/. Run it
 * with: mvn test -Dtest=StartApp
 * Its helpers also serve the tests.
 */
package com.dallanix.shpiano;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The mdpi qualifier means a density of 1, so dp equal pixels here. For example, the activity's 12
 * dp padding becomes 12 pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartApp {

    /**
     * Indexed by the instrument number that a tap of the icon cycles through. These names are used
     * only in printed output.
     */
    private static final String[] INSTRUMENTS = {"piano", "xylophone", "cat", "dog"};

    /** Creates, starts and resumes MainActivity, then waits for its synth to be built. */
    static ActivityController<MainActivity> start() throws InterruptedException {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are already laid out on return.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        // The synth is built on a background thread, so this polls every 5 ms. When the deadline
        // passes it returns anyway, and the caller sees isReady() still false.
        long deadline = System.currentTimeMillis() + 20000;
        while (!controller.get().synth.isReady() && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        return controller;
    }

    /** Touches the middle of a key, down and up, as a finger would. */
    static void press(MainActivity activity, int key) {
        PianoKeysView keys = activity.keys;
        // Aims at the center of the key-th of eight equal slices of the width. For example, on an
        // 800-pixel-wide view key 2 gives x = (2.5 × 800) / 8 = 250.
        float x = (key + 0.5f) * keys.getWidth() / 8, y = keys.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        keys.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event reuses the down time and comes 40 ms later at the same point, so the
        // gesture reads as a tap, not a drag.
        keys.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** How often SoundPool was asked to play the synthesized note of a piano or xylophone key. */
    static int plays(MainActivity activity, int instrument, int key) throws Exception {
        // pool is private to PianoSynth, so reflection is needed to reach the SoundPool whose
        // shadow records playbacks.
        Field field = PianoSynth.class.getDeclaredField("pool");
        field.setAccessible(true);
        SoundPool pool = (SoundPool) field.get(activity.synth);
        // Only notes loaded from this path in the cache directory are counted. Sounds handed to
        // SoundPool as asset descriptors, such as the cat's, never show up here.
        File file = new File(activity.getCacheDir(), "piano_v4/s_" + instrument + "_" + key + ".wav");
        return shadowOf(pool).getPathPlaybacks(file.getAbsolutePath()).size();
    }

    /** The texts that a view draws, in drawing order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Bitmap.createBitmap rejects a zero width or height, so a view that has not been laid out
        // still gets a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()),
                Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        // Only this drawText overload, taking a String and x, y, is recorded. Text drawn through
        // other overloads does not appear in the list.
        view.draw(new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                out.add(text);
                // Passing the call on keeps the view's real drawing intact, which the screenshot
                // and the invalidation checks rely on.
                super.drawText(text, x, y, paint);
            }
        });
        return out;
    }

    /**
     * Mirrors the activity's private instrument index, which cannot be read from here. It stays
     * correct only if it is reset at the start of run and every icon tap goes through
     * tapInstrument.
     */
    private static int instrument;

    private static void show(MainActivity a, String step) throws Exception {
        StringBuilder sounds = new StringBuilder();
        // Only piano and xylophone are scanned, because plays can count only synthesized note
        // files.
        for (int inst = PianoSynth.PIANO; inst <= PianoSynth.XYLOPHONE; inst++) {
            for (int key = 0; key < 8; key++) {
                int n = plays(a, inst, key);
                if (n > 0) {
                    sounds.append(' ').append(INSTRUMENTS[inst]).append(' ')
                            .append(SongBook.SYLLABLES[key]).append(key).append(" x").append(n);
                }
            }
        }
        System.out.println("== " + step);
        System.out.println("   header: [" + a.getTitle() + "] mode=[" + a.modeButton.getText()
                + "] song=[" + a.songButton.getText() + "] instrument=" + INSTRUMENTS[instrument]);
        System.out.println("   stage: progress=" + a.stage.progress() + " guide=" + a.keys.guide()
                + " draws " + texts(a.stage));
        System.out.println("   sounds played so far:" + sounds);
    }

    private static void tapInstrument(MainActivity a) {
        a.instrumentIcon.performClick();
        // Uses the same (index + 1) % 4 step as the activity's click listener, so the two stay in
        // step.
        instrument = (instrument + 1) % 4;
    }

    @Test
    public void run() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity a = controller.get();
        // The field is static and survives between runs, so it is reset to match the fresh
        // activity's piano.
        instrument = 0;
        show(a, "started; synth ready=" + a.synth.isReady());

        for (int key : new int[] {0, 2, 4, 7}) {
            press(a, key);
        }
        show(a, "free play: pressed 도 미 솔 도");

        tapInstrument(a);
        press(a, 4);
        show(a, "instrument tapped once, pressed 솔");
        tapInstrument(a);
        press(a, 4);
        show(a, "instrument tapped again (cat), pressed 솔: cat_4.wav reached SoundPool"
                + " as a descriptor, which Robolectric loads as id 0, so no play is recorded");
        tapInstrument(a);
        tapInstrument(a);
        show(a, "instrument tapped twice more (dog, then piano)");

        a.modeButton.performClick();
        show(a, "mode button tapped");
        int[] notes = SongBook.get(0).notes;
        // Same off-by-one wrong key as in the tests, so it sounds but does not advance.
        press(a, (notes[0] + 1) % 8);
        show(a, "wrong key pressed");
        // The first song needs at least five notes. The screenshot then shows the guide on the
        // sixth.
        for (int i = 0; i < 5; i++) {
            press(a, notes[i]);
        }
        show(a, "first five notes followed");
        saveScreenshot(a, "target/shpiano.png");
        for (int i = 5; i < notes.length; i++) {
            press(a, notes[i]);
        }
        // Idling the main looper lets the delayed fanfare notes play before the sounds are
        // printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        show(a, "song finished, fanfare played");
        // After the celebration this press restarts the song instead of advancing it.
        press(a, 3);
        show(a, "one more key pressed");

        a.songButton.performClick();
        show(a, "song button tapped");
        // Starting from song 1, count() - 2 more taps reach the last index, and the tap after that
        // wraps back to song 0.
        for (int i = 2; i < SongBook.count(); i++) {
            a.songButton.performClick();
        }
        show(a, "song button tapped " + (SongBook.count() - 2) + " more times");
        a.songButton.performClick();
        show(a, "song button tapped once more");
        a.modeButton.performClick();
        show(a, "mode button tapped");

        controller.pause().resume();
        // Destroy releases the synth, so the line below prints ready=false.
        controller.pause().stop().destroy();
        System.out.println("== paused, resumed, destroyed; synth ready=" + a.synth.isReady());
        System.out.println("   screenshot: " + new File("target/shpiano.png").getAbsolutePath());
    }

    private static void saveScreenshot(MainActivity a, String path) throws Exception {
        View root = a.getWindow().getDecorView();
        // The decor view covers the whole configured screen, header included.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws. PNG is lossless, so
        // the quality value of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
