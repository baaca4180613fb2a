/*
 * Builds and plays short sounds for eight keys on four instruments through one SoundPool. init
 * must run before anything plays. It synthesizes piano and xylophone notes into WAV files in the
 * cache directory, reusing them when they already exist, and asks AnimalSounds for the two animal
 * instruments. It stores every returned sound id in soundIds. noteOn and fanfare look up those ids
 * by instrument and key, and do nothing while the pool is absent. release cancels pending fanfare
 * notes and drops the pool, after which init can build it again.
 */
package com.dallanix.shpiano;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

final class PianoSynth {

    /**
     * Instrument indices, used as the first index of soundIds.
     */
    static final int PIANO = 0;
    static final int XYLOPHONE = 1;
    static final int CAT = 2;
    static final int DOG = 3;

    private static final int RATE = 44100;
    /**
     * Semitone offsets of a major scale, from the root up to its octave, one per key.
     */
    private static final int[] SEMITONES = {0, 2, 4, 5, 7, 9, 11, 12};

    /**
     * Sound ids by instrument and then key; 0 means nothing was loaded, and play skips it.
     */
    private final int[][] soundIds = new int[4][8];
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SoundPool pool;
    /**
     * volatile so isReady on another thread sees the value init last wrote.
     */
    private volatile boolean ready;

    synchronized void init(Context context) {
        // After a successful init, repeated calls do nothing.
        if (pool != null) {
            return;
        }
        SoundPool sp = new SoundPool.Builder()
                .setMaxStreams(16)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();

        File dir = new File(context.getCacheDir(), "piano_v4");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Piano and xylophone are synthesized into cached WAV files; animal sounds come from AnimalSounds.
        for (int inst = 0; inst < 4; inst++) {
            for (int key = 0; key < 8; key++) {
                if (inst >= CAT) {
                    soundIds[inst][key] = AnimalSounds.load(context, sp, inst, key);
                } else {
                    File file = new File(dir, "s_" + inst + "_" + key + ".wav");
                    // A missing file, or one under 100 bytes that is too small for a 44-byte
                    // header plus real audio, is regenerated.
                    if (!file.exists() || file.length() < 100) {
                        short[] pcm = synthesize(inst, freq(key));
                        try {
                            writeWav(file, pcm);
                        } catch (IOException ignored) {
                            // When the write fails, that key's id stays 0, so the key stays
                            // silent.
                            continue;
                        }
                    }
                    // SoundPool returns an id at once and decodes in the background.
                    soundIds[inst][key] = sp.load(file.getAbsolutePath(), 1);
                }
            }
        }

        pool = sp;
        ready = true;
    }

    boolean isReady() {
        return ready;
    }

    synchronized void pause() {
        if (pool != null) {
            try {
                // Lifecycle pause and resume swallow any failure from the pool so the caller keeps
                // going.
                pool.autoPause();
            } catch (Throwable ignored) {
            }
        }
    }

    synchronized void resume() {
        if (pool != null) {
            try {
                pool.autoResume();
            } catch (Throwable ignored) {
            }
        }
    }

    synchronized void release() {
        ready = false;
        // Drops queued fanfare notes so none runs after the pool is gone.
        mainHandler.removeCallbacksAndMessages(null);
        SoundPool sp = pool;
        pool = null;
        if (sp != null) {
            try {
                sp.release();
            } catch (Throwable ignored) {
            }
        }
    }

    void noteOn(int instrument, int key) {
        play(instrument, key, 1.0f);
    }

    private void play(int instrument, int key, float volume) {
        // Reading the field once into a local keeps the null check and the play call on the same
        // pool.
        SoundPool sp = pool;
        if (sp == null || instrument < 0 || instrument > DOG
                || key < 0 || key > 7) {
            return;
        }
        int id = soundIds[instrument][key];
        if (id != 0) {
            sp.play(id, volume, volume, 1, 0, 1.0f);
        }
    }

    void fanfare() {
        if (pool == null) {
            return;
        }
        // Keys 0, 2 and 4 play at 0, 110 and 220 ms, followed by a chord of keys 0, 2, 4 and 7 at
        // 360 ms, all on the main thread.
        mainHandler.post(() -> play(PIANO, 0, 0.72f));
        mainHandler.postDelayed(() -> play(PIANO, 2, 0.72f), 110);
        mainHandler.postDelayed(() -> play(PIANO, 4, 0.78f), 220);
        mainHandler.postDelayed(() -> {
            play(PIANO, 0, 0.65f);
            play(PIANO, 2, 0.65f);
            play(PIANO, 4, 0.65f);
            play(PIANO, 7, 0.78f);
        }, 360);
    }

    // Equal-tempered frequency of the key, starting at middle C (MIDI 60).
    private static double freq(int key) {
        // Example: key 4 is 4 semitones up, giving 440 · 2^((4 + 60 - 69) / 12) = 440 · 2^(-5/12)
        // ≈ 329.6 Hz.
        return 440.0 * Math.pow(2.0, (SEMITONES[key] + 60 - 69) / 12.0);
    }

    private static short[] synthesize(int instrument, double f) {
        switch (instrument) {
            case XYLOPHONE:
                return xylophone(f);
            case CAT:
                return cat(f);
            case DOG:
                return dog(f);
            case PIANO:
            default:
                return piano(f, 1.5);
        }
    }

    /**
     * Sums five partials tuned slightly sharp by 1.0007, with higher ones decaying faster, plus 12
     * ms of fading noise. A 3 ms attack of 132 samples and a 2206-sample end fade of about 50 ms
     * keep both edges from clicking.
     */
    private static short[] piano(double f, double seconds) {
        int n = (int) Math.round(seconds * RATE);
        short[] out = new short[n];
        // Seeding the noise from the frequency makes each note's samples reproducible.
        Random rnd = new Random((long) (f * 1000));
        int attack = Math.max(1, (int) (0.003 * RATE));
        double[] amp = {0.62, 0.24, 0.11, 0.07, 0.04};
        double[] decay = {1.8, 2.8, 4.0, 5.2, 6.6};
        for (int i = 0; i < n; i++) {
            double t = i / (double) RATE;
            double a = Math.min(1.0, i / (double) attack);
            double tail = Math.min(1.0, (n - i) / 2206.0);
            double s = 0;
            for (int h = 0; h < amp.length; h++) {
                double hf = f * (h + 1) * 1.0007;
                s += amp[h] * Math.exp(-decay[h] * t) * Math.sin(2 * Math.PI * hf * t);
            }
            if (t < 0.012) {
                s += (rnd.nextDouble() * 2 - 1) * 0.08 * Math.exp(-260 * t);
            }
            out[i] = clamp(s * a * tail * 0.9 * 32767);
        }
        return out;
    }

    /**
     * Three partials at 1, 3.93 and 9.1 times f over 0.85 s. A 2 ms attack of 88 samples and an
     * 883-sample end fade of about 20 ms smooth both edges.
     */
    private static short[] xylophone(double f) {
        double seconds = 0.85;
        int n = (int) Math.round(seconds * RATE);
        short[] out = new short[n];
        double[] mult = {1.0, 3.930, 9.100};
        double[] amp = {0.55, 0.22, 0.07};
        double[] decay = {7.5, 12.0, 22.0};
        int attack = Math.max(1, (int) (0.002 * RATE));
        for (int i = 0; i < n; i++) {
            double t = i / (double) RATE;
            double a = Math.min(1.0, i / (double) attack);
            double tail = Math.min(1.0, (n - i) / 883.0);
            double s = 0;
            for (int h = 0; h < mult.length; h++) {
                s += amp[h] * Math.exp(-decay[h] * t) * Math.sin(2 * Math.PI * f * mult[h] * t);
            }
            out[i] = clamp(s * a * tail * 0.92 * 32767);
        }
        return out;
    }

    /**
     * The pitch starts at 0.86·f, peaks at 1.2·f at 27.5% of the length and returns to 0.86·f by
     * 55%. It then drops to 0.64·f at the end, under a 7.5 Hz vibrato of ±2%.
     */
    private static short[] cat(double f) {
        double seconds = 0.62;
        int n = (int) Math.round(seconds * RATE);
        short[] out = new short[n];
        Random rnd = new Random(31337);
        double phase = 0;
        for (int i = 0; i < n; i++) {
            double t = i / (double) RATE;
            double u = t / seconds;
            double rise = 0.86 + 0.34 * Math.sin(Math.PI * Math.min(1.0, u / 0.55));
            double fall = Math.max(0, (u - 0.55) / 0.45) * 0.22;
            double vib = 1.0 + 0.02 * Math.sin(2 * Math.PI * 7.5 * t);
            double fr = f * (rise - fall) * vib;
            // Accumulating phase one sample at a time lets the frequency glide without jumps in
            // the waveform.
            phase += 2 * Math.PI * fr / RATE;
            // The envelope rises over 45 ms and decays exponentially after 0.18 s; the next step
            // adds a linear fade over the last 80 ms.
            double env = Math.min(1.0, t / 0.045) * Math.exp(-1.9 * Math.max(0, t - 0.18));
            if (t > seconds - 0.08) {
                env *= Math.max(0, (seconds - t) / 0.08);
            }
            double body = 0.60 * Math.sin(phase) + 0.24 * Math.sin(2 * phase) + 0.10 * Math.sin(3 * phase);
            double breath = (rnd.nextDouble() * 2 - 1) * 0.05 * Math.exp(-4 * t);
            out[i] = clamp((body + breath) * env * 0.92 * 32767);
        }
        return out;
    }

    /**
     * Over 0.30 s the pitch falls linearly from 1.35·f to 0.6·f. A 6 ms attack, fast decay and a
     * 50 ms end fade shape it, with a low-passed noise burst decaying at 22 per second.
     */
    private static short[] dog(double f) {
        double seconds = 0.30;
        int n = (int) Math.round(seconds * RATE);
        short[] out = new short[n];
        Random rnd = new Random(90210);
        double phase = 0;
        double low = 0;
        int attack = Math.max(1, (int) (0.006 * RATE));
        for (int i = 0; i < n; i++) {
            double t = i / (double) RATE;
            double u = t / seconds;
            double fr = f * (1.35 - 0.75 * u);
            phase += 2 * Math.PI * fr / RATE;
            double env = Math.min(1.0, i / (double) attack) * Math.exp(-7.5 * t);
            if (t > seconds - 0.05) {
                env *= Math.max(0, (seconds - t) / 0.05);
            }
            // One-pole low-pass filtered noise.
            double noise = rnd.nextDouble() * 2 - 1;
            low = low * 0.82 + noise * 0.18;
            double body = 0.50 * Math.sin(phase) + 0.26 * Math.sin(2 * phase) + 0.14 * Math.sin(3 * phase);
            double bark = 0.35 * low * Math.exp(-22 * t);
            out[i] = clamp((body + bark) * env * 0.96 * 32767);
        }
        return out;
    }

    /**
     * Saturates instead of wrapping: 40000 becomes 32767 rather than a negative short.
     */
    private static short clamp(double v) {
        if (v > 32767) {
            return 32767;
        }
        if (v < -32768) {
            return -32768;
        }
        return (short) Math.round(v);
    }

    // 16-bit mono PCM WAV.
    private static void writeWav(File file, short[] pcm) throws IOException {
        // Two bytes per 16-bit sample.
        int dataSize = pcm.length * 2;
        byte[] buf = new byte[44 + dataSize];
        buf[0] = 'R';
        buf[1] = 'I';
        buf[2] = 'F';
        buf[3] = 'F';
        // The RIFF size counts everything after its own eight bytes: 36 remaining header bytes
        // plus the data.
        putIntLE(buf, 4, 36 + dataSize);
        buf[8] = 'W';
        buf[9] = 'A';
        buf[10] = 'V';
        buf[11] = 'E';
        buf[12] = 'f';
        buf[13] = 'm';
        buf[14] = 't';
        buf[15] = ' ';
        // A 16-byte fmt chunk: format 1 (PCM), one channel, RATE samples per second, RATE · 2
        // bytes per second, 2-byte blocks and 16 bits per sample.
        putIntLE(buf, 16, 16);
        putShortLE(buf, 20, 1);
        putShortLE(buf, 22, 1);
        putIntLE(buf, 24, RATE);
        putIntLE(buf, 28, RATE * 2);
        putShortLE(buf, 32, 2);
        putShortLE(buf, 34, 16);
        buf[36] = 'd';
        buf[37] = 'a';
        buf[38] = 't';
        buf[39] = 'a';
        putIntLE(buf, 40, dataSize);
        int idx = 44;
        for (short s : pcm) {
            // Samples are stored low byte first, as WAV expects.
            buf[idx++] = (byte) (s & 0xff);
            buf[idx++] = (byte) ((s >> 8) & 0xff);
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(buf);
        }
    }

    /**
     * Writes v little-endian, low byte first, at offset o.
     */
    private static void putIntLE(byte[] b, int o, int v) {
        b[o] = (byte) (v & 0xff);
        b[o + 1] = (byte) ((v >> 8) & 0xff);
        b[o + 2] = (byte) ((v >> 16) & 0xff);
        b[o + 3] = (byte) ((v >> 24) & 0xff);
    }

    private static void putShortLE(byte[] b, int o, int v) {
        b[o] = (byte) (v & 0xff);
        b[o + 1] = (byte) ((v >> 8) & 0xff);
    }
}
