/*
 * Replays a trace store and collects its entries, in order, into counterExample, leaving the text
 * and binary rendering to subclasses. buildCounterExample(Execution) must run first: it records
 * the language module, registers addStepCallback on the store and iterates the trace.
 * showOnlyKripke then decides whether subclasses render through the Kripke part of a
 * KripkeBuchiLanguageModule or through the whole module.
 */
package obp2.cli;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import obp2.core.execution.Execution;
import obp2.language.buchikripke.runtime.KripkeBuchiLanguageModule;
import obp2.runtime.core.ILanguageModule;
import obp2.simulation.trace_storage.TraceEntry;
import obp2.simulation.trace_storage.TraceStore;

public abstract class CounterExampleExtractor {
    String propertyToVerify;
    boolean checkForDeadlocks;
    boolean onlyKripke;
    List<TraceEntry> counterExample = new ArrayList<>();
    ILanguageModule module;

    protected CounterExampleExtractor(String propertyToVerify, boolean checkForDeadlocks, boolean onlyKripke) {
        this.propertyToVerify = propertyToVerify;
        this.checkForDeadlocks = checkForDeadlocks;
        this.onlyKripke = onlyKripke;
    }

    public CounterExampleExtractor buildCounterExample(Execution execution) throws InterruptedException {
        if (execution.verificationStatus() == Execution.VerificationStatus.UNKNOWN) {
            counterExample = Collections.emptyList();
        }

        if (!execution.traceStore.hasCounterExample()) {
            counterExample = Collections.emptyList();
        }

        this.module = execution.getTransitionRelation().getModule();
        return this.buildCounterExample(execution.traceStore);
    }

    CounterExampleExtractor buildCounterExample(TraceStore traceStore) {
        // The callback is registered before iterating so that each step the store replays is
        // appended to counterExample.
        traceStore.setAddStepUserCallback(this::addStepCallback);
        traceStore.iterateOverTrace();

        return this;
    }

    private void addStepCallback(Object object) {
        counterExample.add((TraceEntry) object);
    }

    boolean showOnlyKripke() {
        // For example, a property with checkForDeadlocks set to true gives false even when
        // onlyKripke is set.
        return onlyKripke && propertyToVerify != null && !checkForDeadlocks;
    }

    ILanguageModule getKripkeModule() {
        // The cast is unchecked, so module must be a KripkeBuchiLanguageModule whenever this is
        // called.
        return ((KripkeBuchiLanguageModule)module).kripke;
    }

    abstract CounterExampleExtractor toStringCounterExample(PrintStream stream);

    abstract CounterExampleExtractor toBinaryCounterExample(PrintStream stream);
}
