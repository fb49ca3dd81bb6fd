/*
 * Stand-in for the SDK network library's API factory: a() makes an API for a base URL.
 */
package com.bytedance.ttnet.e;

import com.bytedance.retrofit2.Retrofit;

public class e {
    public static <T> T a(String baseUrl, Class<T> api) {
        return new Retrofit(baseUrl).create(api);
    }
}
