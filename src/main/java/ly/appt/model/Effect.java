/*
 * Abstract effect whose SKU and price getters declare FreeEffectException, so callers must handle
 * a free effect.
 */
package ly.appt.model;

import java.io.Serializable;

/**
 * One effect of a strip. Serializable, since the effect file keeps the chosen one.
 */
public abstract class Effect implements Serializable {
    public abstract String getSKU() throws FreeEffectException;

    public abstract double getPrice() throws FreeEffectException;

    public abstract int getImageResource();

    /**
     * The mode is asked per face, with isMale telling which variant is wanted.
     */
    public abstract int getEffectMode(boolean isMale);

    public abstract String getTitle();

    public abstract boolean isFree();

    public abstract boolean isPurchased();
}
