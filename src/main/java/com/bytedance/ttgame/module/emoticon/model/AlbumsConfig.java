/*
 * Gson reads it from FetchResponse.data; the tests find it saved as the base path plus "config".
 */
package com.bytedance.ttgame.module.emoticon.model;

import java.util.List;

/**
 * The album list, from the server or saved as the local config. Only mode 1 merges and downloads.
 */
public class AlbumsConfig {
    public int mode;
    public List<AlbumInfo> albums;
}
