/*
 * Gson envelope whose data lists only the emoticons the server found; unknown ids just don't
 * appear.
 */
package com.bytedance.ttgame.module.emoticon.net;

import com.bytedance.ttgame.module.emoticon.model.EmoticonsList;

/**
 * The reply of /gimg/api/v1/emoticons-by-ids.
 */
public class EmoticonsByIdsResponse {
    public int code;
    public String message;
    public EmoticonsList data;
}
