/*
 * Draws a rounded card with faint music symbols, a hint line or praise message, and a row of round
 * beads labelled with note syllables. In follow mode the beads are the current song's notes, split
 * by progress into played and upcoming, with the next note enlarged and bouncing. Otherwise the
 * beads are the last twelve keys passed to pushKey, with the newest at the left. The setters only
 * update state and call invalidate, and all drawing happens in onDraw, which also advances the
 * pulse phase used by the bounce and the praise text.
 */
package com.dallanix.shpiano;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.View;

final class StageView extends View {

    private static final int CORAL = 0xFFE8603C;
    private static final int INK   = 0xFF6B5542;

    private SongBook.Song song;
    private boolean follow;
    /**
     * Index of the next note to play in follow mode; notes before it are drawn as passed. It may
     * run past the song's end, and drawBeads clamps it for the highlight.
     */
    private int progress;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF card = new RectF();
    /**
     * Newest-first history of pressed keys for free mode; only the first recentCount entries are
     * meaningful.
     */
    private final int[] recent = new int[12];
    private int recentCount;
    private boolean celebrating;
    private long celebrateAt;
    /**
     * Phase in [0, 1) that advances each frame; one cycle is one sine period of the bounce and of
     * the praise scaling.
     */
    private float pulse;
    private long lastFrame;
    /**
     * Field initializers run after super(context), so getResources is available here. Every size
     * below is a dp value multiplied by this factor.
     */
    private final float density = getResources().getDisplayMetrics().density;

    StageView(Context context) {
        super(context);
        text.setTextAlign(Paint.Align.CENTER);
        // Starts the clock at construction, so the first frame measures its gap from here.
        lastFrame = SystemClock.uptimeMillis();
    }

    void setFollowMode(boolean follow) {
        this.follow = follow;
        invalidate();
    }

    /**
     * Switching songs restarts follow progress and clears the free-mode history and any praise
     * message.
     */
    void setSong(SongBook.Song song) {
        this.song = song;
        progress = 0;
        celebrating = false;
        recentCount = 0;
        invalidate();
    }

    void setProgress(int progress) {
        // Negative values clamp to 0, but there is no upper clamp here.
        this.progress = Math.max(0, progress);
        invalidate();
    }

    int progress() { return progress; }

    void pushKey(int key) {
        // Shifts every entry one slot right, dropping the oldest of the 12, then puts the new key
        // in front. For example, [4, 2] plus key 0 gives [0, 4, 2].
        System.arraycopy(recent, 0, recent, 1, recent.length - 1);
        recent[0] = key;
        if (recentCount < recent.length) recentCount++;
        invalidate();
    }

    void celebrate() {
        celebrating = true;
        celebrateAt = SystemClock.uptimeMillis();
        invalidate();
    }

    void stopCelebration() {
        celebrating = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas c) {
        long now = SystemClock.uptimeMillis();
        // Frame gap in seconds, capped at 0.05 s, so a long pause between redraws advances the
        // pulse by at most 0.055.
        float dt = Math.min(0.05f, (now - lastFrame) / 1000f);
        lastFrame = now;
        // At 1.1 cycles per second one bounce lasts about 0.9 s; subtracting 1 keeps the phase in
        // [0, 1).
        pulse += dt * 1.1f;
        if (pulse > 1f) pulse -= 1f;

        float w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0) return;

        card.set(0, 0, w, h);
        paint.setColor(Color.WHITE);
        // The paint is shared: the card is filled first, then the style switches to stroke for the
        // border and back to fill, because every later draw assumes fill style.
        c.drawRoundRect(card, 22 * density, 22 * density, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(0xFFF2E6D5);
        c.drawRoundRect(card, 22 * density, 22 * density, paint);
        paint.setStyle(Paint.Style.FILL);

        drawDecorations(c, w, h);

        // Views under 84 dp tall move the hint line up, drop the song title and place the beads
        // lower.
        boolean compact = h < 84 * density;
        float hintY = compact ? h * 0.36f : Math.max(26 * density, h * 0.26f);
        text.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        text.setColor(CORAL);
        // The hint size is the smallest of 17 dp, 5% of the width, and the larger of 11 dp and 24%
        // of the height. At density 1 with a 400 x 200 view this gives min(17, 20, 48) = 17 px.
        text.setTextSize(Math.min(Math.min(17 * density, w * 0.05f),
                Math.max(11 * density, h * 0.24f)));
        if (celebrating) {
            // Scales the praise text by up to 5% either way, in step with pulse.
            float burst = 1f + (float) Math.sin(pulse * Math.PI * 2) * 0.05f;
            text.setTextSize(Math.min(24 * density, w * 0.062f) * burst);
            text.setColor(CORAL);
            c.drawText("참 잘했어요!", w / 2f, hintY + 4 * density, text);
            text.setTextSize(Math.min(14 * density, w * 0.04f));
            text.setColor(INK);
            c.drawText("다시 한 번 눌러 볼까요?", w / 2f, hintY + 30 * density, text);
        } else {
            c.drawText(follow ? "반짝이는 건반을 따라 눌러 보세요!" : "마음대로 눌러 보세요!",
                    w / 2f, hintY, text);
        }

        if (follow && song != null && !celebrating && !compact) {
            // The title is left-aligned at the top-left corner. Alignment goes back to CENTER
            // afterwards, because the other text calls assume centred text.
            text.setTextAlign(Paint.Align.LEFT);
            text.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            text.setColor(INK);
            text.setTextSize(Math.min(13 * density, w * 0.035f));
            c.drawText("♪ " + song.name, 16 * density, 22 * density, text);
            text.setTextAlign(Paint.Align.CENTER);
        }

        if (!celebrating) drawBeads(c, w, h);
        if (needsAnimation()) postInvalidateOnAnimation();
    }

    private void drawDecorations(Canvas c, float w, float h) {
        text.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        text.setTextSize(Math.min(22 * density, w * 0.05f));
        text.setColor(0x55F4574F);
        c.drawText("♪", w * 0.08f, h * 0.28f, text);
        text.setColor(0x55F0C229);
        c.drawText("♫", w * 0.16f, h * 0.42f, text);
        text.setColor(0x551F8FCB);
        c.drawText("♪", w * 0.88f, h * 0.34f, text);
        text.setColor(0x557B5EA7);
        c.drawText("♫", w * 0.8f, h * 0.46f, text);
    }

    private void drawBeads(Canvas c, float w, float h) {
        int[] notes; boolean[] passed; int size, current;
        if (follow) {
            if (song == null) return;
            notes = song.notes;
            size = notes.length;
            // Clamping means a progress past the last note still highlights the final bead. An
            // empty song gives -1 here and then stops at the count check below.
            current = Math.min(progress, size - 1);
            passed = new boolean[size];
            for (int i = 0; i < size; i++) passed[i] = i < progress;
        } else {
            if (recentCount == 0) return;
            size = recentCount;
            notes = new int[size];
            passed = new boolean[size];
            for (int i = 0; i < size; i++) {
                notes[i] = recent[i];
                // Free mode: the newest key (index 0) is drawn as upcoming and older keys as
                // passed. No bead is marked current, because isCurrent requires follow.
                passed[i] = i != 0;
            }
            current = 0;
        }
        boolean compact = h < 84 * density;
        float centerY = h * (compact ? 0.74f : 0.68f);
        float baseRadius = Math.min(30 * density, h * 0.24f);
        float pitch = baseRadius * 2.5f;
        // Fits as many beads as the width allows at 2.5 radii apart, but at least 5; end below
        // trims this to the notes that exist.
        int visible = Math.max(5, Math.min(size, (int) ((w - 34 * density) / pitch)));
        int start = 0;
        // Scrolls the window so the current note sits about a third of the way in. With size 42,
        // visible 10 and current 20, start is min(17, 32) = 17, so the current bead is the fourth
        // one shown. The outer max keeps start at 0 for songs shorter than the window.
        if (follow) start = Math.max(0, Math.min(current - visible / 3, size - visible));
        int end = Math.min(size, start + visible);
        int count = end - start;
        if (count <= 0) return;

        float margin = 13 * density;
        // Beads spread evenly over the actual count, so fewer beads get wider slots. The radius is
        // capped at 42% of a slot so that normal beads leave a gap between them.
        float slot = (w - 2 * margin) / count;
        float radius = Math.min(baseRadius, slot * 0.42f);
        float y = centerY;
        for (int i = start; i < end; i++) {
            float cx = margin + (i - start) * slot + slot / 2f;
            int note = notes[i];
            int color = PianoKeysView.keyColor(note);
            boolean isCurrent = follow && i == current && !celebrating;
            float r = radius * (isCurrent ? 1.32f : 1f);
            float py = y;

            // 현재 음표는 살짝 부풀리고 가볍게 튀어 오르게 한다.
            if (isCurrent) {
                // Lifts the bead by up to 4 dp following the pulse sine, and draws a translucent
                // halo 7 dp larger behind it.
                py -= 8 * density * (float) Math.sin(pulse * Math.PI * 2) * 0.5f;
                paint.setColor(withAlpha(0xFFCFEDEB, 0x78));
                c.drawCircle(cx, py, r + 7 * density, paint);
            }
            // The current bead is solid colour, passed beads are a faint tint, and upcoming beads
            // are white. Only non-current beads get an outline.
            if (isCurrent) paint.setColor(color);
            else if (passed[i]) paint.setColor(withAlpha(color, 0x26));
            else paint.setColor(Color.WHITE);
            c.drawCircle(cx, py, r, paint);
            if (!isCurrent) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2 * density);
                paint.setColor(withAlpha(color, passed[i] ? 0x5A : 0xBE));
                c.drawCircle(cx, py, r, paint);
                paint.setStyle(Paint.Style.FILL);
            }

            text.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            text.setTextSize(Math.min(15 * density, r * 1.05f));
            text.setColor(isCurrent ? Color.WHITE : withAlpha(color, passed[i] ? 0x6E : 0xEB));
            // Moves the baseline down by about a third of the text size, so the syllable sits near
            // the circle's centre. note must be 0..7 to index SYLLABLES.
            c.drawText(SongBook.SYLLABLES[note], cx, py + text.getTextSize() * 0.36f, text);
        }
    }

    private boolean needsAnimation() {
        return celebrating || (follow && song != null && song.notes.length > 0);
    }

    private static int withAlpha(int color, int alpha) {
        // Keeps the RGB bits and replaces the alpha byte with the clamped value. For example,
        // withAlpha(0xFFCFEDEB, 0x78) gives 0x78CFEDEB.
        return ((color & 0x00FFFFFF) | (Math.max(0, Math.min(255, alpha)) << 24));
    }
}
