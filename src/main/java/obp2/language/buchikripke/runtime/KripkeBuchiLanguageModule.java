/*
 * Builds the synchronous product of a model and a property automaton, both given as language
 * modules, and serves it through the same interfaces as a single module. Each product step pairs
 * one model transition with one property transition whose label, read as a guard, holds on the
 * current model state name. A model state with no transition stutters in place, so the property
 * can keep moving. isAccepting marks product states whose property part is accepting. The
 * projection and serialization methods split a product state or action into its two parts and
 * delegate each part to its module.
 */
package obp2.language.buchikripke.runtime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import obp2.core.defaults.FiredTransition;
import obp2.runtime.core.ILanguageModule;
import obp2.runtime.core.IMarshaller;
import obp2.runtime.core.ITransitionRelation;
import obp2.runtime.core.ITreeProjector;
import obp2.runtime.core.TreeItem;

import plug.utils.Pair;
import plug.utils.marshaling.Marshaller;

public class KripkeBuchiLanguageModule implements ILanguageModule, ITransitionRelation, ITreeProjector, IMarshaller {
    public final ILanguageModule kripke;
    public final ILanguageModule buchi;

    public KripkeBuchiLanguageModule(ILanguageModule kripke, ILanguageModule buchi) {
        this.kripke = kripke;
        this.buchi = buchi;
    }

    public ITransitionRelation getTransitionRelation() {
        return this;
    }

    public ITreeProjector getTreeProjector() {
        return this;
    }

    public IMarshaller getMarshaller() {
        return this;
    }

    public ILanguageModule getModule() {
        return this;
    }

    public Collection<Object> initialConfigurations() {
        List<Object> configurations = new ArrayList<>();
        // Every pairing of initial states is an initial product state; for example, one model
        // initial state and two property initial states give two.
        for (Object kripkeConfiguration : kripke.getTransitionRelation().initialConfigurations()) {
            for (Object buchiConfiguration : buchi.getTransitionRelation().initialConfigurations()) {
                configurations.add(new KripkeBuchiConfiguration(kripkeConfiguration, buchiConfiguration));
            }
        }
        return configurations;
    }

    public Collection<FiredTransition> fireableTransitionsFrom(Object configuration) {
        KripkeBuchiConfiguration kbc = (KripkeBuchiConfiguration) configuration;
        Collection<FiredTransition> kripkeFireds = kripke.getTransitionRelation().fireableTransitionsFrom(kbc.kripke);
        // Without this self-loop a deadlocked model state would halt the product, and the property
        // could never loop after it. With it, a state such as (error, accept) can step to itself
        // and form an accepting cycle.
        if (kripkeFireds.isEmpty()) {
            kripkeFireds = List.of(new FiredTransition(StutteringTransition.instance, kbc.kripke));
        }
        List<FiredTransition> fireds = new ArrayList<>();
        for (FiredTransition buchiFired : buchi.getTransitionRelation().fireableTransitionsFrom(kbc.buchi)) {
            // The guard is checked against the source model state, not the target, and both sides
            // are compared as strings through String.valueOf.
            if (!this.holds(String.valueOf(buchiFired.getAction()), String.valueOf(kbc.kripke))) {
                continue;
            }
            for (FiredTransition kripkeFired : kripkeFireds) {
                // The product action keeps both whole FiredTransitions, not just their actions;
                // projectFireable and serializeFireable cast to this Pair shape.
                fireds.add(new FiredTransition(new Pair<>(kripkeFired, buchiFired),
                        new KripkeBuchiConfiguration(kripkeFired.getTarget(), buchiFired.getTarget())));
            }
        }
        return fireds;
    }

    /**
     * "true" holds everywhere, a plain name holds only on that state, and "!name" holds on every
     * other state. For example, "!idle" holds on "busy" but not on "idle", and "busy" holds only
     * on "busy".
     */
    boolean holds(String guard, String name) {
        return guard.equals("true") || guard.equals(name) || (guard.startsWith("!") && !guard.substring(1).equals(name));
    }

    public boolean isAccepting(Object configuration) {
        // A property state is accepting when its text starts with "accept", so "accept" and
        // "accept2" both count.
        return String.valueOf(((KripkeBuchiConfiguration) configuration).buchi).startsWith("accept");
    }

    public TreeItem projectConfiguration(Object configuration) {
        KripkeBuchiConfiguration kbc = (KripkeBuchiConfiguration) configuration;
        return new TreeItem("KripkeBuchi", kripke.getTreeProjector().projectConfiguration(kbc.kripke),
                buchi.getTreeProjector().projectConfiguration(kbc.buchi));
    }

    public TreeItem projectFireable(Object fireable) {
        Pair<FiredTransition, FiredTransition> thePair = (Pair<FiredTransition, FiredTransition>) fireable;
        Object kripkeAction = thePair.a.getAction();
        // Stuttering is shown as a leaf named "Stuttering" because the model module has no such
        // action. A step firing model action start under guard true prints as KripkeBuchi[start,
        // true].
        return new TreeItem("KripkeBuchi", kripkeAction == StutteringTransition.instance
                        ? new TreeItem("Stuttering") : kripke.getTreeProjector().projectFireable(kripkeAction),
                buchi.getTreeProjector().projectFireable(thePair.b.getAction()));
    }

    public byte[] serializeConfiguration(Object configuration) throws IOException {
        KripkeBuchiConfiguration kbc = (KripkeBuchiConfiguration) configuration;
        return this.join(kripke.getMarshaller().serializeConfiguration(kbc.kripke),
                buchi.getMarshaller().serializeConfiguration(kbc.buchi));
    }

    public byte[] serializeFireable(Object fireable) throws IOException {
        Pair<FiredTransition, FiredTransition> thePair = (Pair<FiredTransition, FiredTransition>) fireable;
        Object kripkeAction = thePair.a.getAction();
        // A stuttering step writes an empty model buffer, so its model part is just a zero length
        // prefix.
        return this.join(kripkeAction == StutteringTransition.instance
                        ? new byte[0] : kripke.getMarshaller().serializeFireable(kripkeAction),
                buchi.getMarshaller().serializeFireable(thePair.b.getAction()));
    }

    /**
     * Each part is written as a 4-byte big-endian length followed by its bytes. For example,
     * "idle" and "init" give 16 bytes: 0,0,0,4, then idle, then 0,0,0,4, then init.
     */
    byte[] join(byte[] kripkeBytes, byte[] buchiBytes) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Marshaller.writeBuffer(kripkeBytes, stream);
        Marshaller.writeBuffer(buchiBytes, stream);
        return stream.toByteArray();
    }
}
