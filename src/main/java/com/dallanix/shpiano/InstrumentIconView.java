/*
 * Paints a square icon for one of four instrument kinds chosen through setKind, with any unknown
 * kind drawn as a piano. onDraw centres a square of side s = min(width, height) and each draw
 * method places its shapes as fractions of s. For a 200 by 100 view, s is 100 and the icon is
 * shifted 50 right. All draw methods share one Paint, RectF and Path, so paint settings carry over
 * between them. Every method leaves the style at FILL, which is why drawCat can start filling ears
 * without setting a style.
 */
package com.dallanix.shpiano;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

final class InstrumentIconView extends View {
    static final int PIANO = 0;
    static final int XYLOPHONE = 1;
    static final int CAT = 2;
    static final int DOG = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Path path = new Path();
    private int kind;

    InstrumentIconView(Context context) {
        super(context);
    }

    void setKind(int nextKind) {
        kind = nextKind;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float s = Math.min(w, h);
        // A zero-sized view has nothing to draw, and skipping it avoids degenerate shapes.
        if (s <= 0f) return;

        float left = (w - s) / 2f;
        float top = (h - s) / 2f;
        // Saving before the translate and restoring afterwards keeps the centring offset from
        // leaking into later drawing on the same canvas.
        canvas.save();
        canvas.translate(left, top);
        if (kind == XYLOPHONE) {
            drawXylophone(canvas, s);
        } else if (kind == CAT) {
            drawCat(canvas, s);
        } else if (kind == DOG) {
            drawDog(canvas, s);
        } else {
            drawPiano(canvas, s);
        }
        canvas.restore();
    }

    private void drawPiano(Canvas canvas, float s) {
        float x = s * 0.06f;
        float y = s * 0.20f;
        float ww = s * 0.88f;
        float hh = s * 0.60f;
        rect.set(x, y, x + ww, y + hh);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(rect, s * 0.08f, s * 0.08f, paint);

        paint.setStyle(Paint.Style.STROKE);
        // Floors the stroke at one pixel so lines stay visible on tiny icons; at s = 50 the scaled
        // width 0.7 becomes 1.
        paint.setStrokeWidth(Math.max(1f, s * 0.014f));
        paint.setColor(0xFF3A2A21);
        // Four divider lines at fifths of the width split the body into five white keys; with s =
        // 100 they fall at x = 23.6, 41.2, 58.8 and 76.4.
        for (int i = 1; i < 5; i++) {
            float sx = x + (ww * i / 5f);
            canvas.drawLine(sx, y + s * 0.04f, sx, y + hh - s * 0.02f, paint);
        }
        // The outline is stroked after the dividers so the border is drawn over their ends.
        rect.set(x, y, x + ww, y + hh);
        canvas.drawRoundRect(rect, s * 0.08f, s * 0.08f, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF2E211A);
        float bw = (ww / 5f) * 0.52f;
        float bh = hh * 0.46f;
        for (int i = 0; i < 4; i++) {
            // Black keys sit on key boundaries 1, 2 and 4. Skipping the third boundary leaves the
            // gap seen between groups of black keys on a keyboard.
            if (i == 2) continue;
            float bx = x + (ww * (i + 1) / 5f) - bw / 2f;
            rect.set(bx, y + s * 0.02f, bx + bw, y + s * 0.02f + bh);
            canvas.drawRoundRect(rect, s * 0.02f, s * 0.02f, paint);
        }
    }

    private void drawXylophone(Canvas canvas, float s) {
        int[] colors = new int[]{
                0xFFF4574F,
                0xFFF79A3E,
                0xFFF0C229,
                0xFF63BE4B,
                0xFF1F8FCB
        };
        float barH = s * 0.13f;
        float gap = s * 0.038f;
        float top = s * 0.20f;
        float left = s * 0.08f;
        float right = s * 0.92f;

        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < colors.length; i++) {
            // Each lower bar is inset a further 0.035s on both sides, so bars get shorter
            // downwards; with s = 100 the fifth bar spans x 22 to 78.
            float shrink = i * s * 0.035f;
            rect.set(left + shrink, top + i * (barH + gap),
                    right - shrink, top + i * (barH + gap) + barH);
            paint.setColor(colors[i]);
            canvas.drawRoundRect(rect, barH * 0.45f, barH * 0.45f, paint);

            // A translucent white strip over the top 35% of each bar gives it a highlight.
            paint.setColor(0x33FFFFFF);
            rect.set(left + shrink, top + i * (barH + gap),
                    right - shrink, top + i * (barH + gap) + barH * 0.35f);
            canvas.drawRoundRect(rect, barH * 0.30f, barH * 0.30f, paint);
        }

        // The mallet's stick runs from upper right down to the head circle at about (0.42s,
        // 0.58s). The round cap set here stays on the shared paint for later draws.
        paint.setColor(0xFF8A6A4B);
        paint.setStrokeWidth(s * 0.05f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawLine(s * 0.70f, s * 0.14f, s * 0.44f, s * 0.56f, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFE8A13C);
        canvas.drawCircle(s * 0.42f, s * 0.58f, s * 0.06f, paint);
    }

    private void drawCat(Canvas canvas, float s) {
        int purple = 0xFF7B5EA7;

        // ears
        paint.setColor(purple);
        // The ear triangles are drawn before the face so the face circle covers their inner bases.
        path.reset();
        path.moveTo(s * 0.18f, s * 0.36f);
        path.lineTo(s * 0.24f, s * 0.08f);
        path.lineTo(s * 0.46f, s * 0.26f);
        path.close();
        canvas.drawPath(path, paint);
        path.reset();
        path.moveTo(s * 0.82f, s * 0.36f);
        path.lineTo(s * 0.76f, s * 0.08f);
        path.lineTo(s * 0.54f, s * 0.26f);
        path.close();
        canvas.drawPath(path, paint);

        // face
        paint.setColor(0xFFF3EEFB);
        canvas.drawCircle(s * 0.50f, s * 0.56f, s * 0.34f, paint);
        paint.setStyle(Paint.Style.STROKE);
        // The same circle is filled and then stroked, so the face gets an outline. The max keeps
        // that outline at least 1.5 pixels wide.
        paint.setStrokeWidth(Math.max(1.5f, s * 0.022f));
        paint.setColor(purple);
        canvas.drawCircle(s * 0.50f, s * 0.56f, s * 0.34f, paint);

        // eyes
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF36284A);
        canvas.drawCircle(s * 0.38f, s * 0.52f, s * 0.042f, paint);
        canvas.drawCircle(s * 0.62f, s * 0.52f, s * 0.042f, paint);
        paint.setColor(Color.WHITE);
        // The small white dots are offset up and to the right inside each pupil as eye shine.
        canvas.drawCircle(s * 0.392f, s * 0.508f, s * 0.014f, paint);
        canvas.drawCircle(s * 0.632f, s * 0.508f, s * 0.014f, paint);

        // nose
        paint.setColor(0xFFE8687E);
        path.reset();
        // The nose is a triangle pointing down, with its tip at 0.68s.
        path.moveTo(s * 0.50f, s * 0.68f);
        path.lineTo(s * 0.44f, s * 0.62f);
        path.lineTo(s * 0.56f, s * 0.62f);
        path.close();
        canvas.drawPath(path, paint);

        // mouth
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1.4f, s * 0.02f));
        paint.setColor(0xFF6B5A80);
        path.reset();
        path.moveTo(s * 0.50f, s * 0.67f);
        path.quadTo(s * 0.44f, s * 0.75f, s * 0.38f, s * 0.68f);
        // moveTo back to the nose tip starts a second curve, so the two halves of the mouth mirror
        // each other from one point.
        path.moveTo(s * 0.50f, s * 0.67f);
        path.quadTo(s * 0.56f, s * 0.75f, s * 0.62f, s * 0.68f);
        canvas.drawPath(path, paint);

        // whiskers
        paint.setStrokeWidth(Math.max(1f, s * 0.014f));
        // The whiskers use the face purple at partial alpha (0x99), so they look lighter than the
        // outline.
        paint.setColor(0x997B5EA7);
        canvas.drawLine(s * 0.16f, s * 0.60f, s * 0.32f, s * 0.62f, paint);
        canvas.drawLine(s * 0.16f, s * 0.68f, s * 0.32f, s * 0.66f, paint);
        canvas.drawLine(s * 0.84f, s * 0.60f, s * 0.68f, s * 0.62f, paint);
        canvas.drawLine(s * 0.84f, s * 0.68f, s * 0.68f, s * 0.66f, paint);
        // The style is reset to FILL here because the next icon drawn may fill shapes without
        // setting a style.
        paint.setStyle(Paint.Style.FILL);
    }

    private void drawDog(Canvas canvas, float s) {
        int blue = 0xFF2F72C4;

        // ears
        paint.setColor(0xFF245FA8);
        // The ears are tall rounded rectangles at both sides, drawn before the face so the face
        // covers their inner edges and they hang like floppy ears.
        rect.set(s * 0.08f, s * 0.26f, s * 0.34f, s * 0.72f);
        canvas.drawRoundRect(rect, s * 0.13f, s * 0.13f, paint);
        rect.set(s * 0.66f, s * 0.26f, s * 0.92f, s * 0.72f);
        canvas.drawRoundRect(rect, s * 0.13f, s * 0.13f, paint);

        // face
        paint.setColor(0xFFEAF3FF);
        canvas.drawCircle(s * 0.50f, s * 0.56f, s * 0.33f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1.5f, s * 0.022f));
        paint.setColor(blue);
        canvas.drawCircle(s * 0.50f, s * 0.56f, s * 0.33f, paint);

        // muzzle
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFD4E6FB);
        // The muzzle is drawn after the face outline, so it sits over the lower part of the face.
        rect.set(s * 0.34f, s * 0.58f, s * 0.66f, s * 0.82f);
        canvas.drawRoundRect(rect, s * 0.16f, s * 0.16f, paint);

        // eyes
        paint.setColor(0xFF1F3A5C);
        canvas.drawCircle(s * 0.39f, s * 0.50f, s * 0.042f, paint);
        canvas.drawCircle(s * 0.61f, s * 0.50f, s * 0.042f, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(s * 0.402f, s * 0.488f, s * 0.014f, paint);
        canvas.drawCircle(s * 0.622f, s * 0.488f, s * 0.014f, paint);

        // nose
        paint.setColor(0xFF22456F);
        rect.set(s * 0.42f, s * 0.64f, s * 0.58f, s * 0.73f);
        canvas.drawRoundRect(rect, s * 0.05f, s * 0.05f, paint);

        // mouth
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1.4f, s * 0.02f));
        paint.setColor(0xFF3A5C82);
        path.reset();
        // A short vertical line drops from the nose bottom at 0.73s to 0.78s. Two mirrored curves
        // then branch from its end.
        path.moveTo(s * 0.50f, s * 0.73f);
        path.lineTo(s * 0.50f, s * 0.78f);
        path.moveTo(s * 0.50f, s * 0.78f);
        path.quadTo(s * 0.44f, s * 0.83f, s * 0.38f, s * 0.78f);
        path.moveTo(s * 0.50f, s * 0.78f);
        path.quadTo(s * 0.56f, s * 0.83f, s * 0.62f, s * 0.78f);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
    }
}
