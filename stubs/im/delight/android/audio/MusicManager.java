// Stand-in for delight-im Android-Audio's MusicManager (not served by any registry): plays a raw sound
// resource once with android.media.MediaPlayer.
package im.delight.android.audio;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays short sounds from res/raw.
 */
public class MusicManager {

    private static MusicManager instance;

    private MusicManager() {
    }

    /**
     * @return The shared instance.
     */
    public static synchronized MusicManager getInstance() {
        if (instance == null) {
            instance = new MusicManager();
        }
        return instance;
    }

    /**
     * Plays the raw resource once; the player is released when the sound ends.
     *
     * @param context The context that owns the resource.
     * @param soundResourceId A R.raw id.
     */
    public void play(Context context, int soundResourceId) {
        MediaPlayer player = MediaPlayer.create(context, soundResourceId);
        // MediaPlayer.create returns null when the resource cannot be played.
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }
}
