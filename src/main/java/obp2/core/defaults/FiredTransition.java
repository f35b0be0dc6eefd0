/*
 * Pairs the action of one fireable transition with the configuration it leads to; the source is
 * whichever configuration was queried.
 */
package obp2.core.defaults;

public class FiredTransition {
    Object action;
    Object target;

    public FiredTransition(Object action, Object target) {
        this.action = action;
        this.target = target;
    }

    public Object getAction() {
        return action;
    }

    public Object getTarget() {
        return target;
    }
}
