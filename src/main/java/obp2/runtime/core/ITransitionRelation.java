/*
 * Lists the initial configurations and, for each configuration, its fireable transitions as
 * action-target pairs.
 */
package obp2.runtime.core;

import java.util.Collection;

import obp2.core.defaults.FiredTransition;

public interface ITransitionRelation {
    Collection<Object> initialConfigurations();

    Collection<FiredTransition> fireableTransitionsFrom(Object configuration);

    ILanguageModule getModule();
}
