/*
 * Explores a transition relation breadth-first to check for deadlocks or accepting cycles. It
 * records the witness path as steps in traceStore and sets the status to SATISFIED when no witness
 * exists, VIOLATED otherwise. Both checks build on search, which returns the path from a source to
 * the first goal configuration it meets in breadth-first order. A second check on the same object
 * overwrites the status but appends its steps after the first ones.
 */
package obp2.core.execution;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.function.Predicate;

import obp2.core.defaults.FiredTransition;
import obp2.runtime.core.ITransitionRelation;
import obp2.simulation.trace_storage.TraceEntry;
import obp2.simulation.trace_storage.TraceStore;

public class Execution {
    public enum VerificationStatus { UNKNOWN, SATISFIED, VIOLATED }

    public final TraceStore traceStore = new TraceStore();
    ITransitionRelation transitionRelation;
    VerificationStatus status = VerificationStatus.UNKNOWN;

    public Execution(ITransitionRelation transitionRelation) {
        this.transitionRelation = transitionRelation;
    }

    public ITransitionRelation getTransitionRelation() {
        return transitionRelation;
    }

    public VerificationStatus verificationStatus() {
        return status;
    }

    public Execution checkDeadlocks() {
        // A deadlock is a configuration with no fireable transition; the witness ends at the first
        // one reached.
        return this.report(this.search(transitionRelation.initialConfigurations(),
                configuration -> transitionRelation.fireableTransitionsFrom(configuration).isEmpty()));
    }

    public Execution checkAcceptingCycles(Predicate<Object> accepting) {
        // The goal runs a nested search from each accepting configuration that is tested, so it
        // holds only for one that can return to itself in one or more steps. At this point lasso
        // holds only the path from an initial configuration to that configuration.
        LinkedList<TraceEntry> lasso = this.search(transitionRelation.initialConfigurations(),
                configuration -> accepting.test(configuration) && this.search(List.of(configuration), configuration::equals) != null);
        if (lasso != null) {
            // The nested search is repeated to obtain the cycle itself. It succeeded for this same
            // configuration inside the goal, so it again yields a path leaving and reentering
            // cycleStart, which is appended to the prefix.
            Object cycleStart = lasso.getLast().getConfiguration();
            lasso.addAll(this.search(List.of(cycleStart), cycleStart::equals));
        }
        return this.report(lasso);
    }

    private Execution report(List<TraceEntry> witness) {
        status = witness == null ? VerificationStatus.SATISFIED : VerificationStatus.VIOLATED;
        if (witness != null) {
            witness.forEach(traceStore::addStep);
        }
        return this;
    }

    // each configuration is tested once, a source when a step first reaches it, so that a cycle back to it is found
    private LinkedList<TraceEntry> search(Collection<Object> sources, Predicate<Object> goal) {
        // Maps each configuration to the step that first reached it. Sources never get an entry,
        // which is what stops the walk back below.
        Map<Object, TraceEntry> reachedBy = new HashMap<>();
        Set<Object> visited = new HashSet<>(sources);
        Set<Object> untestedSources = new HashSet<>(sources);
        Queue<Object> queue = new ArrayDeque<>(sources);
        while (!queue.isEmpty()) {
            Object configuration = queue.poll();
            for (FiredTransition fired : transitionRelation.fireableTransitionsFrom(configuration)) {
                TraceEntry step = new TraceEntry(configuration, fired.getAction(), fired.getTarget());
                boolean newlyReached = visited.add(fired.getTarget());
                if ((newlyReached || untestedSources.remove(fired.getTarget())) && goal.test(fired.getTarget())) {
                    LinkedList<TraceEntry> path = new LinkedList<>(List.of(step));
                    // The walk back through parents rebuilds the path in order from a source. For
                    // example, steps idle to busy and busy to error come out as [idle→busy,
                    // busy→error].
                    while (reachedBy.containsKey(path.getFirst().getParentConfiguration())) {
                        path.addFirst(reachedBy.get(path.getFirst().getParentConfiguration()));
                    }
                    return path;
                }
                // A source reached again is tested but not queued again, because it was queued at
                // the start.
                if (newlyReached) {
                    reachedBy.put(fired.getTarget(), step);
                    queue.add(fired.getTarget());
                }
            }
        }
        return null;
    }
}
