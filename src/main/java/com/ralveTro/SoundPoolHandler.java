package com.ralveTro;

import android.content.Context;
import android.media.SoundPool;

import com.vallevel.life.R;

public class SoundPoolHandler {

    private static final String TAG = "SoundPoolHandler";
    private Context context = null;
    private SoundPool sp;
    private int openSoundId = 0;
    private static SoundPoolHandler instance = null;

    /**
     * Returns null while no non-null context has been given. After the first creation the context
     * argument is ignored.
     */
    public static SoundPoolHandler getSingle(Context context) {
        if (instance == null && context != null) {
            instance = new SoundPoolHandler(context);
        }

        return instance;
    }

    private SoundPoolHandler(Context context) {
        this.context = context;
        // Up to 10 streams on stream type 3 (STREAM_MUSIC).
        this.sp = new SoundPool(10, 3, 100);
        // Play each sound as soon as it has been loaded
        this.sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                SoundPoolHandler.this.play(soundPool, sampleId);
            }
        });
    }

    private void play(SoundPool soundPool, int sampleId) {
        soundPool.play(sampleId, 1.0F, 1.0F, 0, 0, 1.0F);
    }

    /**
     * Loads the sound on the first call, where playback starts in the load-complete listener; later
     * calls play the loaded sample. The returned value is the sample ID, not a stream ID.
     */
    public int playOpenSound() {
        if (this.openSoundId == 0) {
            this.openSoundId = this.sp.load(this.context, R.raw.dingdong, 1);
        } else {
            play(this.sp, this.openSoundId);
        }
        return this.openSoundId;
    }
}
