/*
 * Prints or serializes only the actions of the collected trace, one per entry. In Kripke-only mode
 * each entry's action is a Pair whose first element is a FiredTransition. Stuttering transitions
 * are dropped, and the inner action is projected or serialized through the Kripke module.
 * Otherwise each raw action goes through the full module's tree projector or marshaller.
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

public class CounterExampleOnlyActions extends CounterExampleExtractor {
    public CounterExampleOnlyActions(String propertyToVerify, boolean checkForDeadlocks, boolean onlyKripke) {
        super(propertyToVerify, checkForDeadlocks, onlyKripke);
    }

    CounterExampleExtractor toStringCounterExample(PrintStream stream) {
        // The header is printed only for a non-empty trace, but the trailing blank line below is
        // printed either way.
        if (counterExample.size() > 0) {
            stream.println("The [ACTION-based] witness trace is: ");
        }

        TreeItem tree;

        if (this.showOnlyKripke()) {
            for (TraceEntry traceEntry : counterExample) {
                Pair thePair = (Pair) traceEntry.getAction();
                FiredTransition theFired = (FiredTransition) thePair.a;
                // Stuttering steps are skipped, so the printed list can be shorter than
                // counterExample.
                if (theFired.getAction() == StutteringTransition.instance)
                    continue;
                tree = this.getKripkeModule().getTreeProjector().projectFireable(theFired.getAction());
                stream.print(tree);
                stream.print('\n');
            }
            stream.print('\n');

            return this;
        }

        for (TraceEntry traceEntry : counterExample) {
            tree = this.module.getTreeProjector().projectFireable(traceEntry.getAction());
            stream.print(tree);
            stream.print('\n');
        }
        stream.print('\n');

        return this;
    }

    @Override
    CounterExampleExtractor toBinaryCounterExample(PrintStream stream) {
        try {
            // The count written first must equal the number of buffers that follow, so in
            // Kripke-only mode it applies the same filter as the loop below. For example, five
            // entries with two stuttering steps write 3; otherwise the plain entry count is
            // written.
            Marshaller.writeInt(this.showOnlyKripke() ? (int) counterExample.stream().filter(traceEntry -> traceEntry.getAction() instanceof Pair
                    && traceEntry.getConfiguration() instanceof KripkeBuchiConfiguration
                    && ((FiredTransition) ((Pair) traceEntry.getAction()).a).getAction() != StutteringTransition.instance).count()
                    : this.counterExample.size(), stream);

            byte[] theBytes;

            if (this.showOnlyKripke()) {
                for (TraceEntry traceEntry : counterExample) {
                    Object actionObject = traceEntry.getAction();
                    // Entries whose configuration is not a KripkeBuchiConfiguration, or whose
                    // action is not a Pair, are skipped, which matches the filter used for the
                    // count above.
                    if (!((traceEntry.getConfiguration() instanceof KripkeBuchiConfiguration)
                            && (actionObject instanceof Pair)))
                        continue;
                    Pair thePair = (Pair) actionObject;
                    FiredTransition theFired = (FiredTransition) thePair.a;
                    if (theFired.getAction() == StutteringTransition.instance)
                        continue;
                    theBytes = this.getKripkeModule().getMarshaller().serializeFireable(theFired.getAction());
                    Marshaller.writeBuffer(theBytes, stream);
                }
                // This branch writes its own closing newline and returns, so the newline after the
                // catch is not printed a second time.
                stream.print('\n');

                return this;
            }

            for (TraceEntry traceEntry : counterExample) {
                theBytes = this.module.getMarshaller().serializeFireable(traceEntry.getAction());
                Marshaller.writeBuffer(theBytes, stream);
            }
        }
        catch (IOException ioe) {
            // An IOException is printed and swallowed; the stream still gets the closing newline
            // and the method returns normally.
            ioe.printStackTrace();
        }
        stream.print('\n');

        return this;
    }
}
