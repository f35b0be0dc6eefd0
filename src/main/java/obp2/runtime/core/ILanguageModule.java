/*
 * Bundles a language's transition relation, display projection and byte serializer.
 */
package obp2.runtime.core;

public interface ILanguageModule {
    ITransitionRelation getTransitionRelation();

    ITreeProjector getTreeProjector();

    IMarshaller getMarshaller();
}
