package ly.appt.model;

/**
 * Thrown when a sale is asked of a free effect.
 */
public class FreeEffectException extends Exception {
}
