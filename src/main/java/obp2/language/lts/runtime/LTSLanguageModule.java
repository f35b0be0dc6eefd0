/*
 * Reads a labelled transition system from a text file of "source label target" lines and serves it
 * as a language module whose configurations and actions are plain strings. The source on the first
 * transition line is the only initial state. A state with no line of its own as source has no
 * fireable transition.
 */
package obp2.language.lts.runtime;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obp2.core.defaults.FiredTransition;
import obp2.runtime.core.ILanguageModule;
import obp2.runtime.core.IMarshaller;
import obp2.runtime.core.ITransitionRelation;
import obp2.runtime.core.ITreeProjector;
import obp2.runtime.core.TreeItem;

public class LTSLanguageModule implements ILanguageModule, ITransitionRelation, ITreeProjector, IMarshaller {
    /**
     * Stays null until the first transition line is read. If there is no such line,
     * initialConfigurations throws, because List.of rejects a null element.
     */
    String initialState;
    Map<Object, List<FiredTransition>> transitions = new HashMap<>();

    public LTSLanguageModule(String fileName) throws IOException {
        List<String> lines = Files.readAllLines(Path.of(fileName));
        for (int i = 0; i < lines.size(); i++) {
            // Trimming first makes a blank line split into one empty word, which is skipped; any
            // run of whitespace separates words.
            String[] words = lines.get(i).trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            if (words.length != 3) {
                // Line numbers in the message count from 1 and include blank lines.
                throw new IOException(fileName + " line " + (i + 1) + ": not 'source label target'");
            }
            if (initialState == null) {
                initialState = words[0];
            }
            // Transitions keep file order per source, and a repeated line gives a repeated
            // transition.
            transitions.computeIfAbsent(words[0], source -> new ArrayList<>()).add(new FiredTransition(words[1], words[2]));
        }
    }

    public ITransitionRelation getTransitionRelation() {
        return this;
    }

    public ITreeProjector getTreeProjector() {
        return this;
    }

    public IMarshaller getMarshaller() {
        return this;
    }

    public ILanguageModule getModule() {
        return this;
    }

    public Collection<Object> initialConfigurations() {
        return List.of(initialState);
    }

    public Collection<FiredTransition> fireableTransitionsFrom(Object configuration) {
        // A state that never appears as a source, such as one only reached as a target, gets an
        // empty list and so counts as a deadlock.
        return transitions.getOrDefault(configuration, List.of());
    }

    public TreeItem projectConfiguration(Object configuration) {
        return new TreeItem((String) configuration);
    }

    public TreeItem projectFireable(Object fireable) {
        // Actions are label strings too, so they are projected, and below serialized, exactly like
        // states.
        return this.projectConfiguration(fireable);
    }

    public byte[] serializeConfiguration(Object configuration) {
        return ((String) configuration).getBytes(StandardCharsets.UTF_8);
    }

    public byte[] serializeFireable(Object fireable) {
        return this.serializeConfiguration(fireable);
    }
}
