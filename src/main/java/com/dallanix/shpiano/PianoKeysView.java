/*
 * Draws a row of eight colored keys, turns touches into key presses, and animates flashes, a guide
 * highlight and floating glyph particles. onTouchEvent maps each pointer's x to a key through
 * keyAt, which uses the same gap and key-width layout as keyRect and onDraw. hit then sets that
 * key's flash, spawns a particle burst and notifies the listener. onDraw advances every animation
 * by the elapsed frame time, fading flashes and moving particles. It keeps scheduling frames only
 * while needsAnimation reports a guide, a live particle or a nonzero flash.
 */
package com.dallanix.shpiano;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

final class PianoKeysView extends View {

    /**
     * Receives the index of each key pressed or slid onto; hit filters the index first, so only 0
     * to 7 arrive.
     */
    interface OnKeyListener {
        void onKeyDown(int key);
    }

    private static final int CREAM_HIGHLIGHT = 0xFFFFFFFF;
    private static final int INK = 0xFF463527;
    /**
     * One color per key index; burst and onDraw index this array directly, so they need a key from
     * 0 to 7, while keyColor falls back to TEAL.
     */
    private static final int[] KEY_COLOR = {
            0xFFF4574F,
            0xFFF79A3E,
            0xFFF0C229,
            0xFF63BE4B,
            0xFF1F8FCB,
            0xFF3B62B2,
            0xFF7B5EA7,
            0xFFF4574F
    };

    private static final int TEAL = 0xFF14B0A9;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Path path = new Path();
    private final Random random = new Random();
    /**
     * Per-key flash level: hit sets it to 1 and onDraw lowers it by 3.6 per second, so a press
     * fades out in about 0.28 s.
     */
    private final float[] flash = new float[8];
    /**
     * Pointer id to the key it last played, so a moving finger retriggers only when it crosses
     * onto a different key.
     */
    private final SparseIntArray pointerKey = new SparseIntArray();

    /**
     * Live particles from burst and fireworks; drawParticles ages them and removes expired ones
     * each frame.
     */
    private final List<Particle> particles = new ArrayList<>();
    private final float density;

    private OnKeyListener listener;
    /**
     * Uptime of the previous onDraw, used to derive the frame step dt.
     */
    private long lastFrame;
    /**
     * Guide pulse phase in [0, 1), advanced by 0.9 per second only while frames are being
     * scheduled.
     */
    private float pulse;
    /**
     * -1 means no guide; any value of 0 or more keeps the frame loop running.
     */
    private int guideKey = -1;

    PianoKeysView(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        text.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        text.setTextAlign(Paint.Align.CENTER);
        // Seeds the frame clock so the first onDraw measures a small dt instead of the time since
        // boot.
        lastFrame = SystemClock.uptimeMillis();
    }

    void setOnKeyListener(OnKeyListener listener) {
        this.listener = listener;
    }

    void setGuide(int key) {
        // An unchanged guide skips the redraw.
        if (guideKey == key) {
            return;
        }
        guideKey = key;
        invalidate();
    }

    int guide() {
        return guideKey;
    }

    static int keyColor(int key) {
        if (key < 0 || key > 7) {
            return TEAL;
        }
        return KEY_COLOR[key];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                int index = event.getActionIndex();
                // keyAt returns -1 only before layout gives the view a width; hit ignores that
                // value.
                int key = keyAt(event.getX(index));
                // Recording the key lets ACTION_MOVE tell a slide onto a new key from a finger
                // resting on the same key.
                pointerKey.put(event.getPointerId(index), key);
                hit(key);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // A finger sliding onto another key plays that key.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    int pointerId = event.getPointerId(i);
                    // A pointer with no entry reads as -1, so whatever key is under it counts as a
                    // change and plays.
                    int previous = pointerKey.get(pointerId, -1);
                    int current = keyAt(event.getX(i));
                    if (current != previous) {
                        pointerKey.put(pointerId, current);
                        hit(current);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                // Forgets the lifted pointer so a later touch reusing its id starts fresh.
                pointerKey.delete(event.getPointerId(event.getActionIndex()));
                break;
            default:
                break;
        }
        // Claiming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    private void hit(int key) {
        // Drops -1 and any other out-of-range key before it can index flash or KEY_COLOR.
        if (key < 0 || key > 7) {
            return;
        }
        flash[key] = 1f;
        burst(key);
        if (listener != null) {
            listener.onKeyDown(key);
        }
        invalidate();
    }

    /**
     * Nine gaps, one before each key plus one after the last, share the width with eight equal
     * keys, and each key also takes half the gap beside it. Example: width 1000 and gap 8 give
     * keyWidth (1000 - 72) / 8 = 116. Key 0 spans 8 to 124, with touches accepted up to 128. Key 1
     * spans 132 to 248. x = 130 misses key 0, hits key 1's half-gap and returns 1.
     */
    private int keyAt(float x) {
        int width = getWidth();
        if (width <= 0) {
            return -1;
        }
        float margin = gap();
        float keyWidth = (width - margin * 9f) / 8;
        // Each key also owns half of the gap on either side.
        for (int i = 0; i < 8; i++) {
            float left = margin + i * (keyWidth + margin);
            if (x >= left - margin * 0.5f && x <= left + keyWidth + margin * 0.5f) {
                if (x < left) {
                    return i;
                }
                if (x > left + keyWidth) {
                    return Math.min(7, i);
                }
                return i;
            }
        }
        // Only points outside every key range reach here: those left of the first gap map to key
        // 0, all others to key 7.
        return x < margin ? 0 : 7;
    }

    private float gap() {
        // At least 3 dp, growing to 0.8% of the width on wide views; width 1000 at density 2 gives
        // max(6, 8) = 8.
        return Math.max(density * 3f, getWidth() * 0.008f);
    }

    /**
     * Returns the shared rect field, so each call overwrites the previous result; callers finish
     * with it before calling again.
     */
    private RectF keyRect(int key) {
        float margin = gap();
        float keyWidth = (getWidth() - margin * 9f) / 8;
        float left = margin + key * (keyWidth + margin);
        rect.set(left, 0f, left + keyWidth, getHeight());
        return rect;
    }

    /**
     * Spawns five glyphs starting at two-thirds of the key's height, within its middle 60%. They
     * rise at 120 to 250 dp/s, drift up to 45 dp/s sideways and live 0.75 to 1.2 s.
     */
    private void burst(int key) {
        RectF r = keyRect(key);
        int color = KEY_COLOR[key];
        String[] glyphs = {"♪", "♫", "★", "♪"};
        int count = 5;
        for (int i = 0; i < count; i++) {
            Particle p = new Particle();
            p.x = r.centerX() + (random.nextFloat() - 0.5f) * r.width() * 0.6f;
            p.y = r.top + r.height() * 0.66f;
            p.vx = (random.nextFloat() - 0.5f) * 90f * density;
            p.vy = -(120f + random.nextFloat() * 130f) * density;
            p.max = 0.75f + random.nextFloat() * 0.45f;
            p.life = p.max;
            p.color = color;
            p.size = (14f + random.nextFloat() * 10f) * density;
            p.glyph = glyphs[random.nextInt(glyphs.length)];
            p.spin = (random.nextFloat() - 0.5f) * 200f;
            particles.add(p);
        }
        // Keep only the newest particles.
        if (particles.size() > 90) {
            // Drops the oldest entries at the front, so the list holds at most 90 right after a
            // burst.
            particles.subList(0, particles.size() - 90).clear();
        }
    }

    /**
     * Launches five bursts of 12 particles, centered at 15%, 33%, 51%, 69% and 87% of the width
     * and at a random 35 to 65% of the height. They fly outward in random directions at 90 to 270
     * dp/s. Nothing happens before layout.
     */
    void fireworks() {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        for (int b = 0; b < 5; b++) {
            float cx = width * (0.15f + b * 0.18f);
            float cy = height * (0.35f + random.nextFloat() * 0.3f);
            int color = KEY_COLOR[b % 7];
            for (int i = 0; i < 12; i++) {
                Particle p = new Particle();
                double ang = random.nextDouble() * Math.PI * 2;
                double speed = (90 + random.nextDouble() * 180) * density;
                p.x = cx;
                p.y = cy;
                p.vx = (float) (Math.cos(ang) * speed);
                p.vy = (float) (Math.sin(ang) * speed);
                p.max = 0.9f + random.nextFloat() * 0.5f;
                p.life = p.max;
                p.color = color;
                p.size = (12f + random.nextFloat() * 10f) * density;
                // Cycling by index gives each burst four of each of the three glyphs.
                p.glyph = (i % 3 == 0) ? "★" : (i % 3 == 1 ? "♪" : "•");
                p.spin = 0f;
                particles.add(p);
            }
        }
        // This redraw starts the frame loop, since needsAnimation now sees particles.
        invalidate();
    }

    void clearParticles() {
        particles.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        // Seconds since the last frame, capped at 50 ms so a long gap between frames does not jump
        // animations forward.
        float dt = Math.min(0.05f, (now - lastFrame) / 1000f);
        lastFrame = now;

        float margin = gap();
        float keyWidth = (getWidth() - margin * 9f) / 8;

        float radius = Math.min(keyWidth * 0.3f, 20f * density);
        // The top tab takes 13% of the view height, clamped to 12 to 26 dp.
        float tabHeight = Math.max(12f * density, Math.min(26f * density, getHeight() * 0.13f));
        float badgeRadius = Math.min(keyWidth * 0.33f, 27f * density);

        for (int i = 0; i < 8; i++) {
            RectF r = keyRect(i);
            int color = KEY_COLOR[i];
            boolean guided = i == guideKey;

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(guided ? TEAL : CREAM_HIGHLIGHT);
            canvas.drawRoundRect(r, radius, radius, paint);

            // A guided key keeps its solid fill, so the flash tint goes only on other keys; its
            // alpha runs from 70 at a fresh press down to 0.
            if (!guided && flash[i] > 0.01f) {
                paint.setColor(withAlpha(color, (int) (flash[i] * 70)));
                canvas.drawRoundRect(r, radius, radius, paint);
            }

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3f * density);
            paint.setColor(guided ? 0xFF0E918C : color);
            canvas.drawRoundRect(r, radius, radius, paint);
            paint.setStyle(Paint.Style.FILL);

            float inset = 4f * density;
            RectF tab = new RectF(
                    r.left + inset, r.top + inset,
                    r.right - inset, r.top + inset + tabHeight);
            if (guided) {
                paint.setColor(0x66FFFFFF);
            } else {
                paint.setColor(color);
            }
            canvas.drawRoundRect(tab, Math.min(radius * 0.7f, 12f * density), Math.min(radius * 0.7f, 12f * density), paint);

            // The label bubble is shown only on keys at least 56 dp wide; narrower guided keys get
            // just the fill and halo.
            if (guided && r.width() >= 56f * density) {
                float pw = Math.min(r.width() - 6f * density, 82f * density);
                float ph = 24f * density;
                float bx = r.centerX() - pw / 2f;
                float by = r.top + inset + tabHeight + 5f * density;
                RectF bubble = new RectF(bx, by, bx + pw, by + ph);
                paint.setColor(CREAM_HIGHLIGHT);
                canvas.drawRoundRect(bubble, ph / 2f, ph / 2f, paint);
                text.setColor(TEAL);
                text.setTextSize(Math.min(14f * density, pw * 0.26f));
                canvas.drawText("눌러요!", bubble.centerX(), bubble.centerY() + text.getTextSize() * 0.36f, text);
            }

            float cy = r.bottom - badgeRadius - 14f * density;
            // Guided badges swing by 5% with the pulse, while other badges swell by up to 14% with
            // their flash.
            float t = guided ? (float) Math.sin(pulse * Math.PI * 2) * 0.05f : flash[i] * 0.14f;
            float badge = badgeRadius * (1f + t);

            paint.setColor(guided ? CREAM_HIGHLIGHT : withAlpha(color, 46));
            canvas.drawCircle(r.centerX(), cy, badge, paint);
            if (!guided) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2f * density);
                paint.setColor(withAlpha(color, 150));
                canvas.drawCircle(r.centerX(), cy, badge, paint);
                paint.setStyle(Paint.Style.FILL);
            }

            text.setColor(guided ? TEAL : color);
            text.setTextSize(Math.min(18f * density, badge * 0.95f));
            // The 0.36 text-size offset lowers the baseline so the syllable sits around cy rather
            // than above it.
            canvas.drawText(SongBook.SYLLABLES[i], r.centerX(), cy + text.getTextSize() * 0.36f, text);

            if (guided) {
                // Pulsing halo around the key to press next.
                int alpha = (int) (60 + 70 * (Math.sin(pulse * Math.PI * 2) * 0.5 + 0.5));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(4f * density);
                paint.setColor(withAlpha(0xFF6FE3DD, alpha));
                float p = 3f * density * ((float) Math.sin(pulse * Math.PI * 2) * 0.5f + 0.5f);
                RectF halo = new RectF(r.left - p, r.top - p, r.right + p, r.bottom + p);
                canvas.drawRoundRect(halo, radius + p, radius + p, paint);
                paint.setStyle(Paint.Style.FILL);
            }

            // Decay runs after drawing, so a fresh press is drawn once at full strength.
            if (flash[i] > 0f) {
                flash[i] = Math.max(0f, flash[i] - dt * 3.6f);
            }
        }

        drawParticles(canvas, dt);

        // Scheduling the next frame only here ends the loop once nothing moves; a later hit,
        // setGuide or fireworks restarts it through invalidate.
        if (needsAnimation()) {
            pulse += dt * 0.9f;
            // Wrapping by a whole cycle leaves sin(pulse · 2π) unchanged, so the pulse shows no
            // jump.
            if (pulse > 1f) {
                pulse -= 1f;
            }
            postInvalidateOnAnimation();
        }
    }

    /**
     * Ages, moves and draws each particle in place, with gravity adding 60 dp/s² downward.
     */
    private void drawParticles(Canvas canvas, float dt) {
        if (particles.isEmpty()) {
            return;
        }
        Iterator<Particle> iterator = particles.iterator();
        while (iterator.hasNext()) {
            Particle p = iterator.next();
            p.life -= dt;
            if (p.life <= 0f) {
                // Removal goes through the iterator because the list is being iterated.
                iterator.remove();
                continue;
            }
            p.x += p.vx * dt;
            p.y += p.vy * dt;
            p.vy += 60f * density * dt;

            // k falls from 1 at birth to 0 at expiry. It fades the alpha, shrinks the size toward
            // 70% and turns the glyph toward its full spin angle.
            float k = p.life / p.max;
            text.setColor(withAlpha(p.color, (int) (255 * k)));
            text.setTextSize(p.size * (0.7f + 0.3f * k));
            canvas.save();
            canvas.rotate(p.spin * (1f - k), p.x, p.y);
            canvas.drawText(p.glyph, p.x, p.y, text);
            canvas.restore();
        }
    }

    /**
     * True while anything still changes between frames: a guide pulse, a particle or a flash above
     * zero.
     */
    private boolean needsAnimation() {
        if (guideKey >= 0) {
            return true;
        }
        if (!particles.isEmpty()) {
            return true;
        }
        for (float value : flash) {
            if (value > 0f) {
                return true;
            }
        }
        return false;
    }

    private static int withAlpha(int color, int alpha) {
        // Replaces the alpha byte after clamping it to 0 to 255; alpha 70 puts 0x46 in the top
        // byte, and 300 becomes 0xFF.
        return (Math.max(0, Math.min(255, alpha)) << 24) | (color & 0x00FFFFFF);
    }

    /**
     * One glyph in flight: position in pixels, velocity in pixels per second, remaining and
     * starting life in seconds, and spin as its final rotation in degrees.
     */
    private static final class Particle {
        float x;
        float y;
        float vx;
        float vy;
        float life;
        float max;
        int color;
        float size;
        float spin;
        String glyph;
    }
}
