/*
 * Loads the per-key animal sample for a cat or dog icon kind into a SoundPool and returns the
 * pool's sound id, or 0 when the key is outside 0 to 7, the kind has no sound, or the asset fails
 * to open or load. Descriptors the pool accepted are parked in a static list and are never closed
 * here.
 */
package com.dallanix.shpiano;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

final class AnimalSounds {

    // Descriptors successfully handed to the SoundPool are kept open here.
    private static final List<AssetFileDescriptor> KEEP_OPEN = new ArrayList<>();

    private AnimalSounds() {
    }

    static int load(Context context, SoundPool pool, int kind, int keyIndex) {
        if (context == null || pool == null || keyIndex < 0 || keyIndex > 7) {
            return 0;
        }
        String name;
        if (kind == InstrumentIconView.CAT) {
            name = "cat_" + keyIndex + ".wav";
        } else if (kind == InstrumentIconView.DOG) {
            name = "dog_" + keyIndex + ".wav";
        } else {
            return 0;
        }

        AssetFileDescriptor afd = null;
        try {
            afd = context.getAssets().openFd(name);
            int id = pool.load(afd, 1);
            if (id != 0) {
                synchronized (KEEP_OPEN) {
                    KEEP_OPEN.add(afd);
                }
                // Clearing the local variable moves ownership to the list, so the finally block
                // only closes descriptors the pool rejected or that failed mid-load.
                afd = null;
            }
            return id;
        } catch (Throwable t) {
            Log.w("SHPiano", "동물 소리 asset 을 열지 못했습니다: " + name, t);
            return 0;
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
