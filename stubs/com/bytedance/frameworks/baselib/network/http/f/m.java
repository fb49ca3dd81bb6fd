/*
 * Stand-in for the SDK network library's URL helper: a() splits a full URL into its base
 * (scheme://host:port) and its path, and puts the query's parameters into params.
 */
package com.bytedance.frameworks.baselib.network.http.f;

import android.util.Pair;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class m {
    public static Pair<String, String> a(String url, Map<String, String> params) throws URISyntaxException {
        URI uri = new URI(url);
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return new Pair<>(uri.getScheme() + "://" + uri.getRawAuthority(), uri.getRawPath());
    }
}
