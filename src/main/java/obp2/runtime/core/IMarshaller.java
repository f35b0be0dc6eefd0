/*
 * Turns configurations and fired actions into bytes; either may fail with IOException.
 */
package obp2.runtime.core;

import java.io.IOException;

public interface IMarshaller {
    byte[] serializeConfiguration(Object configuration) throws IOException;

    byte[] serializeFireable(Object fireable) throws IOException;
}
