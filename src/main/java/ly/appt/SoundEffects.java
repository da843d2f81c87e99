/*
 * Plays raw sound resources through a shared table of MediaPlayer slots. Playing into a slot first
 * releases its old player, so each slot holds one sound; makeSound maps a position code to a
 * resource and uses that code as the slot.
 */
package ly.appt;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public class SoundEffects {
	public static final int NUM_PLAYER							= 100;
	/**
	 * Slot numbers must lie in 0 to NUM_PLAYER minus 1, otherwise indexing throws.
	 */
	static MediaPlayer[] mediaPlayer							= null;
	static {
		mediaPlayer						= new MediaPlayer[NUM_PLAYER];
	}
	public static void playSound(Context context,int resId,int playerNum) {
		playSound(context, resId, playerNum, false);
	}

	public static void playSound(Context context,int resId,int playerNum,boolean loop) {
		Uri uri							= Uri.parse("android.resource://ly.appt.oldify/" + resId);
		if(mediaPlayer[playerNum]!=null) {
			// Releasing first frees the old player, so replaying a slot restarts the sound rather
			// than overlapping it.
			mediaPlayer[playerNum].release();
			mediaPlayer[playerNum]				= null;
		}
		mediaPlayer[playerNum]		= new MediaPlayer();

		if(mediaPlayer[playerNum] != null){
			try {
				mediaPlayer[playerNum].setDataSource(context, uri);
				mediaPlayer[playerNum].setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer[playerNum].setLooping(loop);
				// prepare blocks the calling thread until the sound is ready.
				mediaPlayer[playerNum].prepare();
				mediaPlayer[playerNum].start();
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
				mediaPlayer[playerNum].stop();
			} catch (SecurityException e) {
				e.printStackTrace();
				mediaPlayer[playerNum].stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				mediaPlayer[playerNum].stop();
			} catch (IOException e) {
				e.printStackTrace();
				mediaPlayer[playerNum].stop();
			}
		}
	}
	
	public static void stopSound(){
		for(int k=0;k<NUM_PLAYER;k++){
			if(mediaPlayer[k]!=null){
				// Stopped players stay in their slots until the next playSound on that slot
				// releases them.
				mediaPlayer[k].stop();
			}
		}
   }
	
	public static void makeSound(int posID){
		// Codes not listed, such as 12, keep zero and play nothing.
		int resID = 0;
		switch(posID){
		 case 2:
			resID = R.raw.geppu2;
			break;	
		 case 3:
			resID = R.raw.o2sigh22050m;
			break;			
		 case 4:
			resID = R.raw.yawnsm;
			break;
		 case 5:
			resID = R.raw.onara;
			break;
		 case 6:
			resID = R.raw.o2cough22050m;
			break;
		 case 7:
			resID = R.raw.o2clear_throat22050m;
			break;
		 case 8:
			resID = R.raw.efct_out22050m;
			break;
		 case 9:
			resID = R.raw.efct_in22050m;
			break;	
		 case 10:
			resID = R.raw.efct_ufat22050m;
			break;	
		 case 11:
			resID = R.raw.forehead22050m;
			break;
		 case 46:
			resID = R.raw.sneeze22050m;
			break;
		}
		// Code 46 therefore plays in slot 46.
		if(resID!=0) playSound(ly.appt.ZaldatixApplication.context(), resID, posID);
	}
}
