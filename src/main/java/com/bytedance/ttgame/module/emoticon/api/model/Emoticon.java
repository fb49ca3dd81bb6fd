/*
 * Public emoticon model that Gson maps with the same snake_case keys as EmoticonInfo, carrying
 * local_path where that has emoticon_url. constructEmoticonWithContent rebuilds it from a game's
 * JSON or map, and when the ids match a loaded album, the tests get that album's own instance
 * back. In the tests, localPath is the base path plus albumId/emoticonId, such as a1/e101, with no
 * extension.
 */
package com.bytedance.ttgame.module.emoticon.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class Emoticon {
    @SerializedName("emoticon_id")
    public String emoticonId;
    @SerializedName("emoticon_album_id")
    public String albumId;
    @SerializedName("emoticon_order")
    public int emoticonOrder;
    @SerializedName("emoticon_width")
    public double emoticonWidth;
    @SerializedName("emoticon_height")
    public double emoticonHeight;
    @SerializedName("emoticon_format")
    public String emoticonFormat;
    @SerializedName("emoticon_type")
    public int emoticonType;
    @SerializedName("emoticon_key")
    public String emoticonKey;
    @SerializedName("emoticon_names")
    public Map<String, String> emoticonNames;
    @SerializedName("emoticon_descs")
    public Map<String, String> emoticonDescs;
    /**
     * constructEmoticonWithContent accepts this either as a map or as a JSON string holding one,
     * such as {"k":"v"}.
     */
    @SerializedName("emoticon_ext")
    public Map<String, String> emoticonExt;
    /**
     * Where the emoticon's file is, under the base path.
     */
    @SerializedName("local_path")
    public String localPath;
}
