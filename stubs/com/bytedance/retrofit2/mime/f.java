/*
 * Stand-in for the SDK's retrofit fork: a streamed reply body.
 */
package com.bytedance.retrofit2.mime;

import java.io.IOException;
import java.io.InputStream;

public interface f {
    InputStream in() throws IOException;
}
