/*
 * Turns configurations and actions into display trees of TreeItem.
 */
package obp2.runtime.core;

public interface ITreeProjector {
    TreeItem projectConfiguration(Object configuration);

    TreeItem projectFireable(Object fireable);
}
