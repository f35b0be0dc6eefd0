/*
 * Collects witness steps in the order they are added and hands each one to a user callback on
 * request. setAddStepUserCallback must be called before iterateOverTrace, since ArrayList.forEach
 * throws on a null action even when the list is empty.
 */
package obp2.simulation.trace_storage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class TraceStore {
    List<TraceEntry> steps = new ArrayList<>();
    Consumer<Object> addStepUserCallback;

    public void addStep(TraceEntry entry) {
        steps.add(entry);
    }

    public boolean hasCounterExample() {
        return !steps.isEmpty();
    }

    public void setAddStepUserCallback(Consumer<Object> addStepUserCallback) {
        this.addStepUserCallback = addStepUserCallback;
    }

    public void iterateOverTrace() {
        steps.forEach(addStepUserCallback);
    }
}
