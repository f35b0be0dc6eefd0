/*
 * Marker action, compared by reference, for a product step where the model stays put.
 */
package obp2.language.buchikripke.runtime;

public class StutteringTransition {
    public static final StutteringTransition instance = new StutteringTransition();
}
