/*
 * Fixed two-value holder; it defines no equals, so pairs compare by identity.
 */
package plug.utils;

public class Pair<A, B> {
    public final A a;
    public final B b;

    public Pair(A a, B b) {
        this.a = a;
        this.b = b;
    }
}
