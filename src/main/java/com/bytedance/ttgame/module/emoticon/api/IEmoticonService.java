/*
 * Game-facing contract of the module. A role's config comes first, and getBasePath then names that
 * role's folder. loadAlbumList fetches and saves the album list, and downloadEmoticonList fetches
 * single emoticons. getEmoticon and constructEmoticonWithContent read back what those loads
 * produced. In the tests, calls made before config return null and never call their listeners.
 */
package com.bytedance.ttgame.module.emoticon.api;

import androidx.annotation.NonNull;

import com.bytedance.ttgame.module.emoticon.api.listener.ResultListener;
import com.bytedance.ttgame.module.emoticon.api.model.Album;
import com.bytedance.ttgame.module.emoticon.api.model.Emoticon;

import java.util.List;
import java.util.Map;

/**
 * What games call. The host hands out EmoticonService under this type.
 */
public interface IEmoticonService {

    void config(@NonNull EmoticonConfig config);

    EmoticonConfig getConfig();

    String getBasePath();

    Emoticon getEmoticon(String albumId, String emoticonId);

    /**
     * In the tests, a second call made while one is still running gets the very same Result
     * object, from one fetch.
     */
    void loadAlbumList(@NonNull ResultListener<List<Album>> albumListCallback);

    Emoticon constructEmoticonWithContent(Map content);

    Emoticon constructEmoticonWithContent(String content);

    void downloadEmoticonList(List<String> emoticonIdList, ResultListener<List<Emoticon>> downloadCallback);

    /**
     * In the tests, these four pick the entry for the default locale (zh reads zh-Hans), else the
     * default entry; a null album gives null.
     */
    String getAlbumCurrentName(Album album);

    String getAlbumCurrentDesc(Album album);

    String getEmoticonCurrentName(Emoticon emoticon);

    String getEmoticonCurrentDesc(Emoticon emoticon);
}
