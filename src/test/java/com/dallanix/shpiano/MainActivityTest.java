/*
 * Robolectric tests that drive the real MainActivity the way a child would, through the StartApp
 * helpers. JUnit builds a fresh test instance for each test, so each test gets its own activity
 * with a built synth. Keys are pressed by touch, sounds are counted from SoundPool's recorded
 * playbacks, and screen content is read from the texts a view draws. Together the tests cover the
 * layout, free play, the instrument cycle, follow mode up to the celebration and restart, the song
 * button's wrap-around, and the synth's lifecycle.
 */
package com.dallanix.shpiano;

import static com.dallanix.shpiano.StartApp.plays;
import static com.dallanix.shpiano.StartApp.press;
import static com.dallanix.shpiano.StartApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final ActivityController<MainActivity> controller;
    private final MainActivity a;

    /**
     * StartApp.start waits up to twenty seconds for the background synth build, so a test that
     * runs after that limit finds keys silent.
     */
    public MainActivityTest() throws InterruptedException {
        controller = StartApp.start();
        a = controller.get();
    }

    /**
     * In follow mode, pressing every note in order ends the song, which leaves the activity in its
     * celebrating state.
     */
    private void playThrough(SongBook.Song song) {
        for (int note : song.notes) {
            press(a, note);
        }
    }

    /** Draws the view once and reports whether it asked for another frame on its own. */
    private static boolean schedulesNextFrame(View view) {
        texts(view);
        // The flag is cleared after texts has drawn once, so only an invalidate that the view
        // posts during the idle window counts.
        shadowOf(view).clearWasInvalidated();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return shadowOf(view).wasInvalidated();
    }

    @Test
    public void startShowsHeaderStageAndKeysOnCream() {
        // Screen children are reached by index, so these checks depend on buildScreen adding the
        // header, the stage and the keys in that order.
        ViewGroup screen = (ViewGroup) a.keys.getParent();
        assertEquals(a.getColor(R.color.cream), ((ColorDrawable) screen.getBackground()).getColor());
        ViewGroup header = (ViewGroup) screen.getChildAt(0);
        assertEquals(a.getColor(R.color.header), ((ColorDrawable) header.getBackground()).getColor());
        TextView title = (TextView) header.getChildAt(0);
        assertEquals("SHPiano", title.getText().toString());
        assertEquals(a.getColor(R.color.ink), title.getCurrentTextColor());
        assertSame(a.modeButton, header.getChildAt(1));
        assertSame(a.songButton, header.getChildAt(2));
        assertSame(a.instrumentIcon, header.getChildAt(3));
        assertEquals(SongBook.get(0).name, a.songButton.getText().toString());
        assertSame(a.stage, screen.getChildAt(1));
        assertSame(a.keys, screen.getChildAt(2));
        // Non-zero sizes show that setup() ran a real layout pass on the configured screen.
        assertTrue(a.keys.getWidth() > 0 && a.stage.getHeight() > 0);
    }

    @Test
    public void freePlayKeyPlaysPianoAndLandsOnStage() throws Exception {
        // A fresh activity starts in free play with the piano selected.
        press(a, 2);
        assertEquals(1, plays(a, PianoSynth.PIANO, 2));
        assertTrue(texts(a.stage).contains(SongBook.SYLLABLES[2]));
        // In free play restart sets no guide key, which reads back as -1.
        assertEquals(-1, a.keys.guide());
    }

    @Test
    public void instrumentIconStepsThroughTheFourSoundsAndBackToPiano() throws Exception {
        // One tap moves the instrument index from 0 to 1, which the test expects to be XYLOPHONE.
        a.instrumentIcon.performClick();
        press(a, 4);
        assertEquals(1, plays(a, PianoSynth.XYLOPHONE, 4));
        assertEquals(0, plays(a, PianoSynth.PIANO, 4));
        a.instrumentIcon.performClick();
        // Two more taps reach indexes 2 and 3. Play counts are cumulative, so the unchanged totals
        // below show that this press went to neither piano nor xylophone.
        a.instrumentIcon.performClick();
        press(a, 4);
        assertEquals(1, plays(a, PianoSynth.XYLOPHONE, 4));
        assertEquals(0, plays(a, PianoSynth.PIANO, 4));
        // The fourth tap wraps around, because (3 + 1) % 4 is 0, the piano.
        a.instrumentIcon.performClick();
        press(a, 4);
        assertEquals(1, plays(a, PianoSynth.PIANO, 4));
    }

    @Test
    public void followModeGuidesThroughTheSongToTheCelebration() throws Exception {
        SongBook.Song song = SongBook.get(0);
        a.modeButton.performClick();
        assertEquals(song.notes[0], a.keys.guide());
        // The stage keeps animating in follow mode before any key is pressed.
        assertTrue(schedulesNextFrame(a.stage));
        press(a, song.notes[0]);
        assertEquals(1, a.stage.progress());
        assertEquals(song.notes[1], a.keys.guide());
        for (int i = 1; i < song.notes.length; i++) {
            press(a, song.notes[i]);
        }
        assertEquals(song.notes.length, a.stage.progress());
        assertEquals(-1, a.keys.guide());
        assertTrue(texts(a.stage).contains("참 잘했어요!"));
        assertTrue(schedulesNextFrame(a.stage));
        // The fanfare ends on the high C, which this song never plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1, plays(a, PianoSynth.PIANO, 7));
    }

    @Test
    public void wrongKeyInFollowModeSoundsWithoutAdvancing() throws Exception {
        a.modeButton.performClick();
        // Adding one modulo eight always gives a different key that is still in range. For
        // example, if the first note is 7 the wrong key is 0.
        int wrong = (SongBook.get(0).notes[0] + 1) % 8;
        press(a, wrong);
        // The activity calls noteOn before checking the note, so a wrong key still sounds.
        assertEquals(1, plays(a, PianoSynth.PIANO, wrong));
        assertEquals(0, a.stage.progress());
        assertEquals(SongBook.get(0).notes[0], a.keys.guide());
    }

    @Test
    public void keyAfterTheCelebrationStartsTheSongAgain() {
        SongBook.Song song = SongBook.get(0);
        a.modeButton.performClick();
        playThrough(song);
        // While the activity is celebrating, a key press only restarts the song, so this press
        // does not count as the first note.
        press(a, song.notes[0]);
        assertEquals(0, a.stage.progress());
        assertEquals(song.notes[0], a.keys.guide());
        assertFalse(texts(a.stage).contains("참 잘했어요!"));
        press(a, song.notes[0]);
        assertEquals(1, a.stage.progress());
    }

    @Test
    public void songButtonAndModeButtonRestartFollowing() {
        a.modeButton.performClick();
        press(a, SongBook.get(0).notes[0]);
        // The song button restarts the song but leaves follow mode on, so the guide jumps to the
        // next song's first note.
        a.songButton.performClick();
        SongBook.Song next = SongBook.get(1);
        assertEquals(next.name, a.songButton.getText().toString());
        assertEquals(0, a.stage.progress());
        assertEquals(next.notes[0], a.keys.guide());
        press(a, next.notes[0]);
        // Switching back to free play resets progress and removes the guide.
        a.modeButton.performClick();
        assertEquals(0, a.stage.progress());
        assertEquals(-1, a.keys.guide());
    }

    @Test
    public void songButtonWrapsFromTheLastSongToTheFirst() {
        // count() - 1 taps move from index 0 to the last song. The next tap wraps to 0 through the
        // modulo, and the check for song 1 needs at least two songs.
        for (int i = 1; i < SongBook.count(); i++) {
            a.songButton.performClick();
        }
        assertEquals(SongBook.get(SongBook.count() - 1).name, a.songButton.getText().toString());
        a.songButton.performClick();
        assertEquals(SongBook.get(0).name, a.songButton.getText().toString());
        a.songButton.performClick();
        assertEquals(SongBook.get(1).name, a.songButton.getText().toString());
    }

    @Test
    public void synthIsBuiltOnCreateAndReleasedOnDestroy() throws Exception {
        assertTrue(a.synth.isReady());
        controller.pause();
        controller.resume();
        press(a, 0);
        assertEquals(1, plays(a, PianoSynth.PIANO, 0));
        // Destroy calls release, after which the synth reports that it is not ready.
        controller.pause().stop().destroy();
        assertFalse(a.synth.isReady());
    }
}
