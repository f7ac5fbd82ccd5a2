/*
 * Plays one raw sound in an endless loop through a lazily built SoundPool. loadSound creates the
 * pool and starts loading, playback begins in onLoadComplete, and pause, resume and release act on
 * the stream id that play call returned. After release a later loadSound builds a new pool and
 * loads again.
 */
package com.talritix.zhaowoyou.youapplication.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

public class SoundPlayer implements SoundPool.OnLoadCompleteListener {
    private SoundPool soundPool;
    private Context context;
    /**
     * -1 means no sample loaded; streamId likewise starts at -1 until the first play.
     */
    private int soundId = -1;
    private int streamId = -1;

    public SoundPlayer(Context context) {
        this.context = context;
    }

    public void loadSound(int resId) {
        if (soundPool == null) {
            // SoundPool.Builder needs API 21; older devices use the constructor on the music
            // stream.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                soundPool = new SoundPool.Builder()
                        .setMaxStreams(16)
                        .setAudioAttributes(audioAttributes)
                        .build();
            } else {
                soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
            }
            soundPool.setOnLoadCompleteListener(this);
        }
        // The first call loads resId; later calls ignore resId and only start the loaded sample if
        // no stream has started.
        if (soundId == -1) {
            soundId = soundPool.load(context, resId, 1);
        } else if (streamId == -1) {
            onLoadComplete(soundPool, 0, 0);
        }
    }

    public void release() {
        if (soundPool != null) {
            soundPool.autoPause();
            soundPool.unload(soundId);
            // Reset so the next loadSound loads into the new pool.
            soundId = -1;
            soundPool.release();
            soundPool = null;
        }
    }

    public void resume() {
        if (soundPool != null) {
            soundPool.resume(streamId);
        }
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        if (this.soundPool != null) {
            // Loop -1 repeats forever at full volume and normal rate until paused or released.
            streamId = this.soundPool.play(soundId, 1, 1, 16, -1, 1);
        }
    }

    public void pause() {
        if (soundPool != null) {
            soundPool.pause(streamId);
        }
    }
}
