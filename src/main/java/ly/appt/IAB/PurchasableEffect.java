/*
 * Makes an effect's purchased state the answer of the shared IABSupport instance.
 */
package ly.appt.IAB;

import ly.appt.model.Effect;

/**
 * An effect whose purchase state comes from IABSupport.
 */
public abstract class PurchasableEffect extends Effect {
    @Override
    public boolean isPurchased() {
        return IABSupport.getInstance().isPurchased(this);
    }
}
