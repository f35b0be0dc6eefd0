/*
 * Prints or serializes the collected trace as alternating states and actions. It starts with the
 * starting configuration (the first entry's parent), then gives, for each entry, the action taken
 * followed by the configuration it led to. In Kripke-only mode actions are unwrapped from the Pair
 * and its FiredTransition, and only the kripke part of each KripkeBuchiConfiguration is used.
 * Stuttering steps appear as a "Stuttering" item in text and as an empty buffer in binary. An
 * empty trace produces no output.
 */
package obp2.cli;

import java.io.IOException;
import java.io.PrintStream;

import obp2.core.defaults.FiredTransition;
import obp2.language.buchikripke.runtime.KripkeBuchiConfiguration;
import obp2.language.buchikripke.runtime.StutteringTransition;
import obp2.runtime.core.TreeItem;
import obp2.simulation.trace_storage.TraceEntry;

import plug.utils.Pair;
import plug.utils.marshaling.Marshaller;

public class CounterExampleStatesAndActions extends CounterExampleExtractor {
    public CounterExampleStatesAndActions(String propertyToVerify, boolean checkForDeadlocks, boolean onlyKripke) {
        super(propertyToVerify, checkForDeadlocks, onlyKripke);
    }

    CounterExampleExtractor toStringCounterExample(PrintStream stream) {
        if (counterExample.size() > 0) {
            stream.println("The [STATE_ACTION-based] witness trace is: ");
        }
        else {
            // The early return is needed because both branches below read counterExample.get(0).
            return this;
        }

        TreeItem tree;
        KripkeBuchiConfiguration kbc;

        if (this.showOnlyKripke()) {
            kbc = (KripkeBuchiConfiguration) counterExample.get(0).getParentConfiguration();
            tree = this.getKripkeModule().getTreeProjector().projectConfiguration(kbc.kripke);
            stream.print(tree + "\n");

            for (TraceEntry traceEntry : counterExample) {
                Pair thePair = (Pair) traceEntry.getAction();
                FiredTransition theFired = (FiredTransition) thePair.a;
                // Unlike the action-only extractor, stuttering steps are kept as a "Stuttering"
                // item, so each printed state is still preceded by exactly one action line.
                if (theFired.getAction() == StutteringTransition.instance) {
                    tree = new TreeItem("Stuttering");
                    stream.print(tree + "\n");
                }
                else {
                    tree = this.getKripkeModule().getTreeProjector().projectFireable(theFired.getAction());
                    stream.print(tree + "\n");
                }

                kbc = (KripkeBuchiConfiguration) traceEntry.getConfiguration();
                tree = this.getKripkeModule().getTreeProjector().projectConfiguration(kbc.kripke);
                stream.print(tree + "\n");
            }
            stream.print('\n');

            return this;
        }

        // For n entries the text holds 2n + 1 items: one starting state, plus an action and a
        // state for each entry.
        tree = this.module.getTreeProjector().projectConfiguration(counterExample.get(0).getParentConfiguration());
        stream.print(tree + "\n");

        for (TraceEntry traceEntry : counterExample) {
            tree = this.module.getTreeProjector().projectFireable(traceEntry.getAction());
            stream.print(tree + "\n");
            tree = this.module.getTreeProjector().projectConfiguration(traceEntry.getConfiguration());
            stream.print(tree + "\n");
        }
        stream.print('\n');

        return this;
    }

    CounterExampleExtractor toBinaryCounterExample(PrintStream stream) {
        if (counterExample.isEmpty()) {
            return this;
        }
        try {
            // The count is entries + 1 because records are action/state pairs and the starting
            // state forms its own pair; for example, 3 entries give 4 pairs, that is 8 buffers.
            Marshaller.writeInt(this.counterExample.size() + 1, stream);
            byte[] theBytes;
            KripkeBuchiConfiguration kbc;

            if (this.showOnlyKripke()) {
                // An empty buffer fills the action slot before the starting state, so every record
                // reads as an action buffer followed by a state buffer.
                Marshaller.writeBuffer(new byte[0], stream);

                kbc = (KripkeBuchiConfiguration) counterExample.get(0).getParentConfiguration();
                theBytes = this.getKripkeModule().getMarshaller().serializeConfiguration(kbc.kripke);
                Marshaller.writeBuffer(theBytes, stream);

                for (TraceEntry traceEntry : counterExample) {
                    Pair thePair = (Pair) traceEntry.getAction();
                    FiredTransition theFired = (FiredTransition) thePair.a;
                    if (theFired.getAction() == StutteringTransition.instance) {
                        // Stuttering steps are written as an empty action buffer rather than
                        // dropped, which keeps the record count written above correct.
                        Marshaller.writeBuffer(new byte[0], stream);
                    }
                    else {
                        theBytes = this.getKripkeModule().getMarshaller().serializeFireable(theFired.getAction());
                        Marshaller.writeBuffer(theBytes, stream);
                    }

                    kbc = (KripkeBuchiConfiguration) traceEntry.getConfiguration();
                    theBytes = this.getKripkeModule().getMarshaller().serializeConfiguration(kbc.kripke);
                    Marshaller.writeBuffer(theBytes, stream);
                }
                stream.print('\n');

                return this;
            }

            // The non-Kripke path uses the same layout, with an empty action first.
            Marshaller.writeBuffer(new byte[0], stream);
            theBytes = this.module.getMarshaller().serializeConfiguration(counterExample.get(0).getParentConfiguration());
            Marshaller.writeBuffer(theBytes, stream);

            for (TraceEntry traceEntry : counterExample) {
                theBytes = this.module.getMarshaller().serializeFireable(traceEntry.getAction());
                Marshaller.writeBuffer(theBytes, stream);
                theBytes = this.module.getMarshaller().serializeConfiguration(traceEntry.getConfiguration());
                Marshaller.writeBuffer(theBytes, stream);
            }
        }
        catch (IOException ioe) {
            // An IOException is printed and swallowed; the closing newline is still written and
            // the method returns this.
            ioe.printStackTrace();
        }
        stream.print('\n');

        return this;
    }
}
