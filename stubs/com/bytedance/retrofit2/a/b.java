/*
 * Stand-in for the SDK's retrofit fork: one request header.
 */
package com.bytedance.retrofit2.a;

public class b {

    public final String name;
    public final String value;

    public b(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
