/*
 * Outcome handed to every listener; data can be null when code isn't 0.
 */
package com.bytedance.ttgame.module.emoticon.api;

/**
 * code 0 is success; otherwise message tells why.
 */
public class Result<T> {
    public int code;
    public String message;
    public T data;
}
