/*
 * Gson envelope of the album fetch; a refusal such as code 1001 carries the server's reason.
 */
package com.bytedance.ttgame.module.emoticon.net;

import com.bytedance.ttgame.module.emoticon.model.AlbumsConfig;

/**
 * The reply of /gimg/api/v1/albums.
 */
public class FetchResponse {
    public int code;
    public String message;
    public AlbumsConfig data;
}
