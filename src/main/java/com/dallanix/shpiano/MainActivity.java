/*
 * The one screen of the app, built in code: a header band with the title, a mode button, a song
 * button and the instrument icon, then the stage card, then the eight keys. It joins the parts:
 * each key press plays the current instrument through PianoSynth and, in free play, lands on the
 * stage; in follow mode the guide walks through the current song's notes, and the last one brings
 * the celebration. The synth is built on a background thread, so keys pressed before it is ready
 * stay silent.
 */
package com.dallanix.shpiano;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class MainActivity extends Activity {

    final PianoSynth synth = new PianoSynth();
    Button modeButton;
    Button songButton;
    InstrumentIconView instrumentIcon;
    StageView stage;
    PianoKeysView keys;

    private int instrument = PianoSynth.PIANO;
    private boolean follow;
    private int songIndex;
    /**
     * True from the last note of a song until the next key press, which starts the song again.
     */
    private boolean celebrating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(buildScreen());
        restart();
        new Thread(() -> synth.init(getApplicationContext()), "PianoSynth.init").start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        synth.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        synth.resume();
    }

    @Override
    protected void onDestroy() {
        synth.release();
        super.onDestroy();
    }

    private View buildScreen() {
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        int ink = getColor(R.color.ink);

        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setBackgroundColor(getColor(R.color.header));
        header.setPadding(pad, pad / 2, pad, pad / 2);

        TextView title = new TextView(this);
        title.setText(getString(R.string.app_name));
        title.setTextColor(ink);
        title.setTextSize(22);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        header.addView(title, new LinearLayout.LayoutParams(0, -2, 1f));

        modeButton = new Button(this);
        modeButton.setTextColor(ink);
        modeButton.setSingleLine();
        modeButton.setOnClickListener(v -> {
            follow = !follow;
            restart();
        });
        header.addView(modeButton);

        songButton = new Button(this);
        songButton.setTextColor(ink);
        songButton.setSingleLine();
        songButton.setOnClickListener(v -> {
            songIndex = (songIndex + 1) % SongBook.count();
            restart();
        });
        header.addView(songButton);

        instrumentIcon = new InstrumentIconView(this);
        instrumentIcon.setOnClickListener(v -> {
            instrument = (instrument + 1) % 4;
            instrumentIcon.setKind(instrument);
        });
        int iconSize = (int) (52 * density);
        header.addView(instrumentIcon, new LinearLayout.LayoutParams(iconSize, iconSize));

        stage = new StageView(this);
        keys = new PianoKeysView(this);
        keys.setOnKeyListener(this::onKey);

        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setBackgroundColor(getColor(R.color.cream));
        screen.addView(header, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout.LayoutParams stageParams = new LinearLayout.LayoutParams(-1, 0, 1f);
        stageParams.setMargins(pad, pad, pad, pad);
        screen.addView(stage, stageParams);
        LinearLayout.LayoutParams keysParams = new LinearLayout.LayoutParams(-1, 0, 2f);
        keysParams.setMargins(pad, 0, pad, pad);
        screen.addView(keys, keysParams);
        return screen;
    }

    /**
     * Starts the current song from its first note in the current mode; free play shows no guide.
     */
    private void restart() {
        SongBook.Song song = SongBook.get(songIndex);
        modeButton.setText(follow ? "노래 따라 하기" : "마음대로 치기");
        songButton.setText(song.name);
        celebrating = false;
        stage.setFollowMode(follow);
        stage.setSong(song);
        keys.clearParticles();
        keys.setGuide(follow ? song.notes[0] : -1);
    }

    private void onKey(int key) {
        synth.noteOn(instrument, key);
        if (!follow) {
            stage.pushKey(key);
            return;
        }
        if (celebrating) {
            restart();
            return;
        }
        SongBook.Song song = SongBook.get(songIndex);
        int progress = stage.progress();
        // A wrong key sounds but does not advance.
        if (key != song.notes[progress]) {
            return;
        }
        progress++;
        stage.setProgress(progress);
        if (progress < song.notes.length) {
            keys.setGuide(song.notes[progress]);
            return;
        }
        celebrating = true;
        keys.setGuide(-1);
        stage.celebrate();
        keys.fireworks();
        synth.fanfare();
    }
}
