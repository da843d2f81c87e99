/*
 * Maps a sound number to one raw audio resource and, when the number is known, plays it through
 * the inherited playSound with the application context, passing the number and loop flag along.
 */
package ly.appt.oldify;

import ly.appt.ZaldatixApplication;
import ly.appt.SoundEffects;

public class OldifySoundEffects extends SoundEffects {
	public static void makeSound(int num, boolean loop) {
		int resID = 0;
		switch (num) {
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
		case 13:
			resID = R.raw.stache22050m;
			break;
		case 46:
			resID = R.raw.sneeze22050m;
			break;
		}
		
		// Zero marks no match, since generated resource IDs are nonzero; a number such as 12 plays
		// nothing.
		if (resID != 0)
			playSound(ZaldatixApplication.context(), resID, num, loop);
	}
};
