/*
 * Stand-in for the SDK's retrofit fork: one request, run on the calling thread.
 */
package com.bytedance.retrofit2;

import java.io.IOException;

public interface Call<T> {
    /**
     * Only execute here; Retrofit's Call also has enqueue, cancel and clone.
     */
    y<T> execute() throws IOException;
}
