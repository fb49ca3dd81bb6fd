/*
 * Exposes the emoticon feature through IEmoticonService by forwarding to an EmoticonManager that
 * config() creates. Until config() runs, manager-backed calls return null or do nothing, or throw
 * IllegalStateException when the debug flag is on. The debug flag lives in the static
 * EmoticonUtils.debugEnabled and is read from shared preferences at construction and again on each
 * config() call. The four name and description getters need no manager: they pick a localized
 * string from an album's or emoticon's map by the key from b.a(), falling back to zh-Hans and then
 * to default.
 */
package com.bytedance.ttgame.module.emoticon;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.bytedance.ttgame.module.emoticon.api.EmoticonConfig;
import com.bytedance.ttgame.module.emoticon.api.IEmoticonService;
import com.bytedance.ttgame.module.emoticon.api.listener.ResultListener;
import com.bytedance.ttgame.module.emoticon.api.model.Album;
import com.bytedance.ttgame.module.emoticon.api.model.Emoticon;
import com.bytedance.ttgame.sdk.module.a.b;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import optional.emoticon.EmoticonManager;
import optional.emoticon.EmoticonUtils;

import java.util.List;
import java.util.Map;

public class EmoticonService implements IEmoticonService {

    private static final String TAG = "EmoticonService";

    /**
     * Null until config() runs; each config() call replaces it with a new manager, so the old
     * caches and the root path built from the old server and role ids are dropped.
     */
    EmoticonManager mManager = null;


    public EmoticonService() {
        // Read here too, so that calls made before config() already see the debug flag.
        EmoticonUtils.debugEnabled = isDebug(SdkCoreData.appContext);
    }

    @Override
    public void config(@NonNull EmoticonConfig config) {
        mManager = new EmoticonManager(config);

        // Refreshed on every config() call, so a flag stored in preferences after construction
        // takes effect from here on.
        EmoticonUtils.debugEnabled = isDebug(SdkCoreData.appContext);
    }

    /**
     * Gives true only when the class named below can be loaded and the stored flag is true. A
     * missing class, a missing key, a null context or any other exception gives false.
     */
    private boolean isDebug(Context context) {
        boolean isDebug = false;

        try {
            Class.forName("com.bytedance.ttgame.module.debug.api.IDebugService");

            SharedPreferences preferences = context.getSharedPreferences("shared_prefs_doraemon", Context.MODE_PRIVATE);
            isDebug = preferences.getBoolean("debug_flag_open", false);
        } catch (Exception e) {

        }
        return isDebug;
    }

    @Override
    public EmoticonConfig getConfig() {
        if (mManager == null) {
            return null;
        }
        return mManager.getConfig();
    }

    /**
     * Throws only in debug mode; otherwise it returns quietly and each caller's own null check
     * turns the call into a null result or a no-op.
     */
    private void checkIllegalState() {
        if (mManager == null) {
            if (EmoticonUtils.debugEnabled) {
                throw new IllegalStateException("should call config method first.");
            }
        }
    }

    @Override
    public String getBasePath() {
        checkIllegalState();
        if (mManager == null) {
            return null;
        }
        return mManager.getBasePath();
    }

    @Override
    public Emoticon getEmoticon(String albumId, String emoticonId) {
        checkIllegalState();
        if (mManager == null) {
            return null;
        }
        return mManager.getEmoticon(albumId, emoticonId);
    }

    @Override
    public void loadAlbumList(@NonNull ResultListener<List<Album>> albumListCallback) {
        checkIllegalState();
        // With no manager the listener is never called, so a caller waiting on it gets no reply;
        // downloadEmoticonList behaves the same way.
        if (mManager == null) {
            return;
        }
        mManager.loadAlbums(albumListCallback);
    }

    @Override
    public Emoticon constructEmoticonWithContent(Map content) {
        checkIllegalState();
        if (mManager == null) {
            return null;
        }
        return mManager.constructEmoticon(content);
    }

    @Override
    public Emoticon constructEmoticonWithContent(String content) {
        checkIllegalState();
        if (mManager == null) {
            return null;
        }
        // Gson parses into a raw Map, so JSON numbers arrive as Double; this is why
        // constructEmoticon reads numeric entries through Number.
        Map map = EmoticonUtils.gson.fromJson(content, Map.class);
        return mManager.constructEmoticon(map);
    }

    @Override
    public void downloadEmoticonList(List<String> emoticonIdList, ResultListener<List<Emoticon>> downloadCallback) {
        checkIllegalState();
        if (mManager == null) {
            return;
        }
        mManager.downloadEmoticons(emoticonIdList, downloadCallback);
    }

    /**
     * Lookup order is the exact key from b.a(), then zh-Hans when that key is zh, then default.
     * Example: with names {zh-Hans: A, default: B}, a key of zh gives A and a key of fr gives B.
     * Without a default entry the result is null, and a null album or null map also gives null.
     */
    @Override
    public String getAlbumCurrentName(Album album) {
        if (album == null) {
            return null;
        }
        if (album.albumNames != null) {
            String language = b.a();
            if (album.albumNames.containsKey(language)) {
                return album.albumNames.get(language);
            } else if ("zh".equals(language) && album.albumNames.containsKey("zh-Hans")) {
                return album.albumNames.get("zh-Hans");
            } else {
                return album.albumNames.get("default");
            }
        }
        return null;
    }

    /**
     * Same three-step lookup as getAlbumCurrentName, applied to albumDescs.
     */
    @Override
    public String getAlbumCurrentDesc(Album album) {
        if (album == null) {
            return null;
        }
        if (album.albumDescs != null) {
            String language = b.a();
            if (album.albumDescs.containsKey(language)) {
                return album.albumDescs.get(language);
            } else if ("zh".equals(language) && album.albumDescs.containsKey("zh-Hans")) {
                return album.albumDescs.get("zh-Hans");
            } else {
                return album.albumDescs.get("default");
            }
        }
        return null;
    }

    /**
     * Same three-step lookup, applied to the emoticon's names.
     */
    @Override
    public String getEmoticonCurrentName(Emoticon emoticon) {
        if (emoticon == null) {
            return null;
        }
        if (emoticon.emoticonNames != null) {
            String language = b.a();
            if (emoticon.emoticonNames.containsKey(language)) {
                return emoticon.emoticonNames.get(language);
            } else if ("zh".equals(language) && emoticon.emoticonNames.containsKey("zh-Hans")) {
                return emoticon.emoticonNames.get("zh-Hans");
            } else {
                return emoticon.emoticonNames.get("default");
            }
        }
        return null;
    }

    /**
     * Same three-step lookup, applied to the emoticon's descriptions.
     */
    @Override
    public String getEmoticonCurrentDesc(Emoticon emoticon) {
        if (emoticon == null) {
            return null;
        }
        if (emoticon.emoticonDescs != null) {
            String language = b.a();
            if (emoticon.emoticonDescs.containsKey(language)) {
                return emoticon.emoticonDescs.get(language);
            } else if ("zh".equals(language) && emoticon.emoticonDescs.containsKey("zh-Hans")) {
                return emoticon.emoticonDescs.get("zh-Hans");
            } else {
                return emoticon.emoticonDescs.get("default");
            }
        }
        return null;
    }

}
