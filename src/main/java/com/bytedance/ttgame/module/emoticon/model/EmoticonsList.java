/*
 * Wraps the emoticon_list array that the by-ids reply carries as data.
 */
package com.bytedance.ttgame.module.emoticon.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EmoticonsList {
    @SerializedName("emoticon_list")
    public List<EmoticonInfo> emoticonList;
}
