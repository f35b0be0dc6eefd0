/*
 * Prints or serializes the sequence of configurations that the collected trace visits: the parent
 * configuration of the first entry, then the configuration each entry reaches. In Kripke-only mode
 * each configuration is cast to KripkeBuchiConfiguration, and only its kripke component is
 * projected or serialized through the Kripke module. An empty trace produces no output in either
 * format.
 */
package obp2.cli;

import java.io.IOException;
import java.io.PrintStream;

import obp2.language.buchikripke.runtime.KripkeBuchiConfiguration;
import obp2.runtime.core.TreeItem;
import obp2.simulation.trace_storage.TraceEntry;

import plug.utils.marshaling.Marshaller;

public class CounterExampleOnlyStates extends CounterExampleExtractor {
    public CounterExampleOnlyStates(String propertyToVerify, boolean checkForDeadlocks, boolean onlyKripke) {
        super(propertyToVerify, checkForDeadlocks, onlyKripke);
    }

    CounterExampleExtractor toStringCounterExample(PrintStream stream) {
        if (counterExample.size() > 0) {
            stream.println("The [STATE-based] witness trace is: ");
        }
        else {
            // Returning here matters because both branches below read counterExample.get(0).
            return this;
        }

        TreeItem tree;
        KripkeBuchiConfiguration kbc;

        if (this.showOnlyKripke()) {
            // The first entry's parent is the starting state, so n entries yield n + 1 printed
            // states.
            kbc = (KripkeBuchiConfiguration) counterExample.get(0).getParentConfiguration();
            tree = this.getKripkeModule().getTreeProjector().projectConfiguration(kbc.kripke);
            stream.print(tree + "\n");

            for (TraceEntry traceEntry : counterExample) {
                // Each entry's configuration is the state its action led to.
                kbc = (KripkeBuchiConfiguration) traceEntry.getConfiguration();
                tree = this.getKripkeModule().getTreeProjector().projectConfiguration(kbc.kripke);
                stream.print(tree + "\n");
            }
            stream.print('\n');

            return this;
        }

        tree = this.module.getTreeProjector().projectConfiguration(counterExample.get(0).getParentConfiguration());
        stream.print(tree);
        stream.print('\n');

        for (TraceEntry traceEntry : counterExample) {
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
            // One more than the entry count, because the starting state precedes the per-entry
            // states; for example, 4 entries give 5 buffers.
            Marshaller.writeInt(this.counterExample.size() + 1, stream);
            byte[] theBytes;
            KripkeBuchiConfiguration kbc;

            if (this.showOnlyKripke()) {
                kbc = (KripkeBuchiConfiguration) counterExample.get(0).getParentConfiguration();
                theBytes = this.getKripkeModule().getMarshaller().serializeConfiguration(kbc.kripke);
                Marshaller.writeBuffer(theBytes, stream);

                for (TraceEntry traceEntry : counterExample) {
                    kbc = (KripkeBuchiConfiguration) traceEntry.getConfiguration();
                    theBytes = this.getKripkeModule().getMarshaller().serializeConfiguration(kbc.kripke);
                    Marshaller.writeBuffer(theBytes, stream);
                }
                // The Kripke branch writes its closing newline and returns, so the newline after
                // the catch is reached only on the other path.
                stream.print('\n');

                return this;
            }

            theBytes = this.module.getMarshaller().serializeConfiguration(counterExample.get(0).getParentConfiguration());
            Marshaller.writeBuffer(theBytes, stream);

            for (TraceEntry traceEntry : counterExample) {
                theBytes = this.module.getMarshaller().serializeConfiguration(traceEntry.getConfiguration());
                Marshaller.writeBuffer(theBytes, stream);
            }
        }
        catch (IOException ioe) {
            // An IOException is printed and swallowed; the method still writes the newline and
            // returns this.
            ioe.printStackTrace();
        }
        stream.print('\n');

        return this;
    }
}
