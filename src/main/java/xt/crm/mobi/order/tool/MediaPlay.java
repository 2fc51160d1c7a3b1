/*
 * Plays the bundled asset roujie.mp3 and, while looping is true, replays it ten seconds after each
 * completion: the completion listener posts a delayed message and the handler calls play again.
 * stop clears looping and pauses, which ends the cycle.
 */
package xt.crm.mobi.order.tool;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

public class MediaPlay {
	MediaPlayer player;
	private boolean looping = true;
    /**
     * Binds to the Looper of the constructing thread, so MediaPlay must be created on a thread
     * that has one; replays end after 50 handler-driven calls because count never resets.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
                super.handleMessage(msg);
                System.out.println("-----------------------");
                if(looping&&count<50){
                	play();
    				count++;
                }
        }
    };
    int count = 0;
	AssetFileDescriptor afd;
	public MediaPlay(Context context){
		try {
			// openFd only works on assets stored uncompressed. On failure afd stays null and play
			// will throw.
			afd = context.getAssets().openFd("roujie.mp3");
			looping = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void play(){
		System.out.println(looping+"------------isxun");
		try {
			if (player == null) {
				player = new MediaPlayer();
				player.setOnCompletionListener(new completion());
			}
			// Once stop has cleared looping nothing sets it back, so later play calls on this
			// instance do nothing.
			if(looping){
				// The same player is reused for every replay, so it must be reset before a new
				// data source is set.
				player.reset();
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				player.prepare();
				player.start();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void stop(){
		looping = false;
		if (player != null)
			player.pause();
	}
	private class completion implements MediaPlayer.OnCompletionListener {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			if(looping){
				handler.sendEmptyMessageDelayed(1, 10000);
			}
		}
	}
}
