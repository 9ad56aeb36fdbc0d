/*
 * Plays the system key-click sound effect through the AudioManager fetched once in the
 * constructor.
 */
package com.daltatro.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * 按键提示音
 */
public class CueTone {

    private AudioManager audioManager;

    public CueTone(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void playKeySound(int type) {
        audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
    }
}
