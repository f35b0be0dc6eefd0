/*
 * One state of the model-property product: a model configuration paired with a property state.
 * Value equality over both parts lets product states be deduplicated in hash sets and maps and
 * matched by equals when a cycle is sought; either part may be null.
 */
package obp2.language.buchikripke.runtime;

import java.util.Objects;

public class KripkeBuchiConfiguration {
    public final Object kripke;
    public final Object buchi;

    public KripkeBuchiConfiguration(Object kripke, Object buchi) {
        this.kripke = kripke;
        this.buchi = buchi;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof KripkeBuchiConfiguration
                && Objects.equals(kripke, ((KripkeBuchiConfiguration) other).kripke)
                && Objects.equals(buchi, ((KripkeBuchiConfiguration) other).buchi);
    }

    @Override
    public int hashCode() {
        return Objects.hash(kripke, buchi);
    }
}
