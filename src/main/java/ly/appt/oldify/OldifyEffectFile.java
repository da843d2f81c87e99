/*
 * Saves an effect choice, an integer old level and cross-effect settings to a file with Java
 * object serialization, and loads them back. writeFile stores the three values in a fixed order,
 * and read must consume them in that same order. When the file is missing or cannot be read, read
 * builds a default, writes it to the same path and returns it. Write errors are only logged, so
 * callers are not told when saving fails.
 */
package ly.appt.oldify;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import ly.appt.blazar.EffectFile;
import ly.appt.blazar.Model;
import ly.appt.model.AppEffectFactory;
import ly.appt.model.Effect;

class OldifyEffectFile extends EffectFile {
    protected int oldlevel;
    protected Model.CrossEffects crossEffects;

    OldifyEffectFile(Effect effect, int oldlevel, Model.CrossEffects crossEffects) {
        super(effect, true);
        this.oldlevel = oldlevel;
        this.crossEffects = crossEffects;
    }
    public int getOldlevel()
    {
        return oldlevel;
    }

    @Override
    public void writeFile(String filename)
    {
        File f = new File(filename);
        if (f.exists()) {
            // Any existing file is removed before the new stream is opened.
            f.delete();
        }
        ObjectOutputStream os = null;
        FileOutputStream of = null;
        try {
            of = new FileOutputStream(f);
            os = new ObjectOutputStream(of);
            // Order is effect, then level, then cross effects; read depends on it.
            os.writeObject(this.effect);
            os.writeInt(this.oldlevel);

            os.writeObject(this.crossEffects);
            os.flush();
        } catch (Exception ex) {
            Log.e("OldifyEffectFile", "Could not record effect", ex);
        } finally {
            // Closing the object stream also closes the file stream beneath it; the file stream is
            // closed directly only when the object stream was never created.
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ex) {
                    Log.e("OldifyEffectFile", "Could not close ObjectInputStream", ex);
                }
            } else if (of != null) {
                try {
                    of.close();
                } catch (Exception ex) {
                    Log.e("OldifyEffectFile", "Could not close FileOutputStream", ex);
                }
            }
        }
    }

    private static OldifyEffectFile createDefaultEffectFile(String filename)
    {
        Effect[] effects = AppEffectFactory.getEffects();
        // The default takes the first effect AppEffectFactory returns, level 302 and fresh
        // CrossEffects, and writes them so later reads find a file.
        OldifyEffectFile effectFile = new OldifyEffectFile(effects[0], 302, new Model.CrossEffects());
        effectFile.writeFile(filename);
        return effectFile;
    }

    public static OldifyEffectFile read(String filename)
    {
        File f = new File(filename);
        OldifyEffectFile effectFile = null;
        if (!f.exists()) {
            Log.i("OldifyEffectFile", "Could not find an effect file. Setting defaults.");
            effectFile = createDefaultEffectFile(filename);
        } else {
            ObjectInputStream is = null;
            FileInputStream f_in = null;
            try {
                f_in = new FileInputStream(f);
                is = new ObjectInputStream(f_in);
                // Java evaluates arguments left to right, so the reads follow the written order of
                // effect, level, cross effects.
                effectFile = new OldifyEffectFile((Effect)is.readObject(), is.readInt(),
                        (Model.CrossEffects)is.readObject());
            } catch (Exception ex) {
                Log.e("OldifyEffectFile", "Could not read effect file", ex);
                // An unreadable or wrongly typed file is overwritten with defaults rather than
                // reported to the caller.
                effectFile = createDefaultEffectFile(filename);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ex) {
                        Log.e("OldifyEffectFile", "Could not close ObjectInputStream", ex);
                    }
                } else if (f_in != null) {
                    try {
                        f_in.close();
                    } catch (Exception ex) {
                        Log.e("OldifyEffectFile", "Could not close FileInputStream", ex);
                    }
                }
            }
        }
        return effectFile;
    }
}
