/*
 * Game-facing album, read and written by Gson under the same snake_case keys as AlbumInfo, but
 * without the zip URL and with public Emoticon items.
 */
package com.bytedance.ttgame.module.emoticon.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class Album {
    @SerializedName("album_id")
    public String albumId;
    @SerializedName("album_version")
    public int albumVersion;
    /**
     * loadAlbumList returns albums sorted by this, lowest first: in the tests, orders 0, 1, 2 give
     * a4, a2, a1.
     */
    @SerializedName("album_order")
    public int albumOrder;
    @SerializedName("album_type")
    public int albumType;
    @SerializedName("album_create_time")
    public long albumCreateTime;
    @SerializedName("album_update_time")
    public long albumUpdateTime;
    /**
     * Keyed by language tag such as en or zh-Hans, plus a default entry; read through
     * getAlbumCurrentName.
     */
    @SerializedName("album_names")
    public Map<String, String> albumNames;
    @SerializedName("album_descs")
    public Map<String, String> albumDescs;
    @SerializedName("album_cover_id")
    public String albumCoverId;
    @SerializedName("album_ext")
    public Map<String, String> albumExt;
    @SerializedName("album_emoticons")
    public List<Emoticon> albumEmoticons;
}
