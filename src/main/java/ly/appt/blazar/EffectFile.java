/*
 * Stores a photo's effect and sex in one file with Java object serialization and reads them back,
 * replacing a missing or unreadable file with a default one. writeFile logs its failures instead
 * of throwing.
 */
package ly.appt.blazar;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import ly.appt.model.AppEffectFactory;
import ly.appt.model.Effect;

/**
 * The "effect" file of a photo: the chosen effect and whether the face is male, written in that
 * order with object streams.
 */
public class EffectFile {
    public Effect effect;
    public boolean isMale;

    public EffectFile(Effect effect, boolean isMale) {
        this.effect = effect;
        this.isMale = isMale;
    }

    public void writeFile(String filename) {
        ObjectOutputStream os = null;
        try {
            os = new ObjectOutputStream(new FileOutputStream(new File(filename)));
            // The object is written first and the boolean second; read takes them in this order,
            // so changing one side breaks the other.
            os.writeObject(effect);
            os.writeBoolean(isMale);
            os.flush();
        } catch (Exception ex) {
            Log.e("EffectFile", "Could not record effect", ex);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ex) {
                    Log.e("EffectFile", "Could not close ObjectOutputStream", ex);
                }
            }
        }
    }

    /**
     * A missing or unreadable file gives the first application effect on a male face, written
     * back so the next read finds it.
     */
    public static EffectFile read(String filename) {
        ObjectInputStream is = null;
        try {
            is = new ObjectInputStream(new FileInputStream(filename));
            // Arguments are evaluated left to right, so the effect is read before the flag,
            // matching writeFile.
            return new EffectFile((Effect) is.readObject(), is.readBoolean());
        } catch (Exception ex) {
            Log.i("EffectFile", "Could not read an effect file. Setting defaults.");
            // Any failure leads here: a missing file, a stream error, or an object that is not an
            // Effect.
            EffectFile effectFile = new EffectFile(AppEffectFactory.getEffects()[0], true);
            effectFile.writeFile(filename);
            return effectFile;
        } finally {
            // is stays null when opening failed, so only a stream that was opened is closed.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                    Log.e("EffectFile", "Could not close ObjectInputStream", ex);
                }
            }
        }
    }
}
