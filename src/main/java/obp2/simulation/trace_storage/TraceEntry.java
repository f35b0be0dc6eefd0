/*
 * One witness step: the configuration it leaves, the action fired and the configuration it
 * reaches. In a path, each entry's parent is the configuration reached by the entry before it.
 */
package obp2.simulation.trace_storage;

public class TraceEntry {
    Object parentConfiguration;
    Object action;
    Object configuration;

    public TraceEntry(Object parentConfiguration, Object action, Object configuration) {
        this.parentConfiguration = parentConfiguration;
        this.action = action;
        this.configuration = configuration;
    }

    public Object getParentConfiguration() {
        return parentConfiguration;
    }

    public Object getAction() {
        return action;
    }

    public Object getConfiguration() {
        return configuration;
    }
}
