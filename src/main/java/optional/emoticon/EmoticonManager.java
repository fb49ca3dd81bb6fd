/*
 * Keeps one user's emoticon state: identity fields, a per-user storage root, and in-memory caches
 * of albums and emoticons. loadAlbums runs on AsyncTaskRunner. It fetches the server album list
 * and reads the last saved list from a config file under the root. When the server mode is 1,
 * mergeAlbums downloads and unpacks changed album archives. It then saves the merged list,
 * rebuilds albumMap and answers every waiting listener. downloadEmoticons fetches emoticon records
 * by id and saves each file under its album folder, with isInsideRoot checking paths built from
 * ids before anything is written or deleted.
 */
package optional.emoticon;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bytedance.ttgame.module.emoticon.api.EmoticonConfig;
import com.bytedance.ttgame.module.emoticon.api.Result;
import com.bytedance.ttgame.module.emoticon.api.listener.ResultListener;
import com.bytedance.ttgame.module.emoticon.api.model.Album;
import com.bytedance.ttgame.module.emoticon.api.model.Emoticon;
import com.bytedance.ttgame.module.emoticon.model.AlbumInfo;
import com.bytedance.ttgame.module.emoticon.model.AlbumsConfig;
import com.bytedance.ttgame.module.emoticon.model.EmoticonInfo;
import com.bytedance.ttgame.module.emoticon.model.EmoticonsList;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class EmoticonManager {


    /**
     * Ends with a separator, so callers append album ids and file names directly.
     */
    private String rootPath;
    private String appId;
    private String uniqueId;
    private String serverId;
    private String roleId;

    /**
     * Keyed by albumId and rebuilt on every album load; synchronizedMap because the background
     * supplier fills it while getEmoticon can read it from the caller's thread.
     */
    private Map<String, Album> albumMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Keyed by emoticonId alone, so two albums that reuse an id share one entry.
     */
    private Map<String, Emoticon> emoticonMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * Together with albumListeners, this lets overlapping loadAlbums calls share one request.
     */
    private boolean isLoadingAlbums = false;
    private Set<ResultListener<List<Album>>> albumListeners = new CopyOnWriteArraySet<>();

    private EmoticonConfig config;

    public EmoticonManager(EmoticonConfig config) {
        this.config = config;
        // The app id comes from the SDK config, the unique id from GameSdkConfig, and the server
        // and role ids from the passed config. All four are sent with every request and also shape
        // the root path.
        initParams(SdkCoreData.getInstance().getAppContext(), SdkCoreData.getInstance().getConfig().appId, GameSdkConfig.getUniqueId(), config.serverId, config.roleId);
    }

    private void initParams(Context context, String appId, String sdkOpenId, String serverId, String roleId) {
        this.appId = appId;
        this.uniqueId = sdkOpenId;
        this.serverId = serverId;
        this.roleId = roleId;
        initRootPath(context, sdkOpenId, serverId, roleId);
    }

    public EmoticonConfig getConfig() {
        return config;
    }

    /**
     * Both paths are made canonical, which resolves .. and symbolic links, and the target must
     * start with the root plus a separator, so the root itself fails. Example: album id ../../x
     * under root /r/h1/h2/h3/ resolves to /r/h1/x and is rejected. An IOException counts as
     * outside.
     */
    private boolean isInsideRoot(String path) {
        try {
            String base = new File(rootPath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Each of the three ids goes through EmoticonUtils.md5, giving one folder per user, server and
     * role under the app's external emoticons directory.
     */
    private void initRootPath(Context context, String sdkOpenId, String serverId, String roleId) {
        String rootDir = context.getExternalFilesDir("emoticons").getPath();
        this.rootPath = rootDir + File.separator + EmoticonUtils.md5(sdkOpenId) + File.separator + EmoticonUtils.md5(serverId) + File.separator + EmoticonUtils.md5(roleId) + File.separator;
    }

    /**
     * The listener is added before the flag is tested, so a call that arrives mid-load is answered
     * by the load already running. The set keeps one copy of a listener, so a listener added twice
     * is called once.
     */
    public void loadAlbums(@NonNull ResultListener<List<Album>> listener) {
        albumListeners.add(listener);
        if (isLoadingAlbums) {
            return;
        }
        isLoadingAlbums = true;
        AsyncTaskRunner.execute(
                new Supplier<Result<List<Album>>>() {
                    @Override
                    public Result<List<Album>> get() {
                        Result<AlbumsConfig> response = EmoticonApiClient.getInstance().fetchAlbums(EmoticonManager.this.appId, EmoticonManager.this.uniqueId, EmoticonManager.this.serverId, EmoticonManager.this.roleId);
                        AlbumsConfig config = response.data;

                        // 获取在本地的信息
                        List<AlbumInfo> localConfig = null;

                        // This is the merged list saved by an earlier load; missing or invalid
                        // JSON leaves localConfig null.
                        String content = EmoticonUtils.readFile(EmoticonManager.this.rootPath + "config");
                        if (!TextUtils.isEmpty(content)) {
                            try {
                                AlbumsConfig albumsConfig = EmoticonUtils.gson.fromJson(content, AlbumsConfig.class);
                                if (albumsConfig != null) {
                                    localConfig = albumsConfig.albums;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Fails only when there is neither a saved list nor a server success. With
                        // a saved list, a server error falls through and the saved albums are
                        // shown.
                        if (localConfig == null && response.code != 0) {
                            Result<List<Album>> result = new Result<>();
                            result.code = response.code;
                            result.message = response.message;
                            return result;
                        }

                        List<AlbumInfo> albums = null;

                        // mergeAlbums returns null for any mode other than 1; in that case nothing
                        // is saved and the saved list is used as it is.
                        if (config != null) {
                            albums = mergeAlbums(config.mode, localConfig, config.albums);

                            if (albums != null) {
                                localConfig = albums;
                                config.albums = albums;
                                // The whole server config is saved with its albums replaced by the
                                // merged list, so the next load compares against what is now on
                                // disk.
                                EmoticonUtils.writeFile(EmoticonManager.this.rootPath + "config", EmoticonUtils.gson.toJson(config));
                            }
                        }

                        if (albums == null) {
                            albums = localConfig;
                        }

                        // Empties both caches, including emoticons added by downloadEmoticons,
                        // before albumMap is refilled.
                        clearCache();

                        Result<List<Album>> result = new Result<>();

                        List<Album> albs = new ArrayList<>();
                        if (albums != null) {
                            for (AlbumInfo albumInfo : albums) {
                                Album album = EmoticonUtils.toAlbum(EmoticonManager.this, albumInfo);
                                albs.add(album);

                                albumMap.put(album.albumId, album);
                            }
                        }

                        result.data = albs;
                        return result;
                    }
                },
                new ResultCallback<Result<List<Album>>>() {
                    @Override
                    public void onResult(Result<List<Album>> listResult) {
                        isLoadingAlbums = false;
                        for (ResultListener<List<Album>> l : albumListeners) {
                            l.onResult(listResult);
                        }
                        albumListeners.clear();
                    }
                }
        );
    }

    /**
     * In mode 1, local and server lists are compared by albumId. An album found only locally is
     * deleted from disk, and one that is new on the server or has a higher albumVersion is
     * downloaded. Example: local {A v1, B v2} and server {A v2, C v1} give deleted {B} and updated
     * {A, C}. The result follows server order. An update keeps the server entry on success and the
     * old local entry on failure, so a failed new album is left out. The stable sort by albumOrder
     * keeps server order for equal values.
     */
    private List<AlbumInfo> mergeAlbums(int mode, List<AlbumInfo> localConfig, List<AlbumInfo> serverAlbums) {
        if (mode == 1) {
            Map<String, AlbumInfo> localMap = new HashMap<>();
            if (localConfig != null) {
                for (AlbumInfo albumInfo : localConfig) {
                    localMap.put(albumInfo.albumId, albumInfo);
                }
            }

            Map<String, AlbumInfo> serverMap = new HashMap<>();
            if (serverAlbums != null) {
                for (AlbumInfo albumInfo : serverAlbums) {
                    serverMap.put(albumInfo.albumId, albumInfo);
                }
            }

            Set<String> deletedAlbumIds = new HashSet<>();
            Set<String> updatedAlbumIds = new HashSet<>();

            for (AlbumInfo localAlbum : localMap.values()) {

                if (!serverMap.containsKey(localAlbum.albumId)) {
                    // 需要删除
                    deletedAlbumIds.add(localAlbum.albumId);
                }
            }

            for (AlbumInfo serverAlbum : serverMap.values()) {
                if (!localMap.containsKey(serverAlbum.albumId)) {
                    // 需要更新
                    updatedAlbumIds.add(serverAlbum.albumId);
                } else {
                    AlbumInfo localAlbum = localMap.get(serverAlbum.albumId);

                    if (localAlbum.albumVersion < serverAlbum.albumVersion) {
                        // 需要更新
                        updatedAlbumIds.add(serverAlbum.albumId);
                    }
                }
            }

            // 删除 deletedAlbumIds 里的文件夹
            for (String albumId : deletedAlbumIds) {
                // An id that resolves outside the root is skipped, not deleted.
                File dir = new File(rootPath + albumId);
                if (!isInsideRoot(dir.getPath())) {
                    continue;
                }
                EmoticonUtils.deleteRecursively(dir);
            }

            List<AlbumInfo> resultList = new ArrayList<>();
            // 以服务器的排版顺序为准
            if (serverAlbums != null) {
                for (AlbumInfo albumInfo : serverAlbums) {
                    if (updatedAlbumIds.contains(albumInfo.albumId)) {
                        // 下载更新
                        // 下载到压缩包地址
                        String saveFilePath = rootPath + albumInfo.albumId + ".zip";
                        // The archive, final and temporary paths must all lie inside the root
                        // before anything is downloaded; a false here counts as a failed update.
                        boolean downloadResult = isInsideRoot(saveFilePath)
                                && isInsideRoot(rootPath + albumInfo.albumId)
                                && isInsideRoot(rootPath + albumInfo.albumId + "_tmp")
                                && EmoticonApiClient.getInstance().downloadFile(albumInfo.albumUrl, saveFilePath);

                        if (downloadResult) {
                            // 下载成功后，解压文件到临时目录，然后重命名为正式目录
                            String tempPath = rootPath + albumInfo.albumId + "_tmp" + "/";
                            downloadResult = EmoticonUtils.unZip(saveFilePath, tempPath);

                            if (downloadResult) {
                                File albumPath = new File(rootPath + albumInfo.albumId + "/");
                                // The old folder is removed first so the temporary folder can take
                                // its name.
                                if (albumPath.exists()) {
                                    // 如果原目录存在，删除原目录
                                    EmoticonUtils.deleteRecursively(albumPath);
                                }
                                boolean renameSuccess = new File(tempPath).renameTo(albumPath);
                                Logger.debug("Emoticon", "process rename: " + renameSuccess);
                            }

                        }

                        if (downloadResult) {
                            resultList.add(albumInfo);
                        } else {
                            if (localMap.containsKey(albumInfo.albumId)) {
                                resultList.add(localMap.get(albumInfo.albumId));
                            }
                        }
                    } else {
                        resultList.add(albumInfo);
                    }
                }
            }

            Collections.sort(resultList, new Comparator<AlbumInfo>() {
                @Override
                public int compare(AlbumInfo o1, AlbumInfo o2) {
                    return o1.albumOrder - o2.albumOrder;
                }
            });

            return resultList;
        } else {
            return null;
        }
    }

    /**
     * Matches where downloadEmoticons saves files: album a1 and emoticon e1 give rootPath + a1/e1.
     */
    public String getEmoticonPath(String albumId, String emoticonId, String emoticonFormat) {

        String path = rootPath + albumId + File.separator + emoticonId;

        Logger.debug("Emoticon", "getEmoticonPath: " + path);

        return path;
    }

    /**
     * Each call runs its own task and answers only its own listener. The Result keeps the server's
     * code and message, while data lists only emoticons whose files were saved. Records with a
     * path outside the root, or whose download failed, are dropped.
     */
    public void downloadEmoticons(List<String> emoticonIdList, ResultListener<List<Emoticon>> resultListener) {
        AsyncTaskRunner.execute(
                new Supplier<Result<List<Emoticon>>>() {
                    @Override
                    public Result<List<Emoticon>> get() {
                        Result<EmoticonsList> response = EmoticonApiClient.getInstance().fetchEmoticons(EmoticonManager.this.appId, EmoticonManager.this.uniqueId, EmoticonManager.this.serverId, EmoticonManager.this.roleId, emoticonIdList);
                        EmoticonsList emoticonsList = response.data;
                        Result<List<Emoticon>> result = new Result<>();
                        result.code = response.code;
                        result.message = response.message;

                        List<EmoticonInfo> emoticons = new ArrayList<>();
                        if (emoticonsList != null && emoticonsList.emoticonList != null) {
                            emoticons.addAll(emoticonsList.emoticonList);
                        }

                        List<Emoticon> list = new ArrayList<>();
                        for (EmoticonInfo info : emoticons) {
                            String path = rootPath + info.albumId + File.separator + info.emoticonId;
                            if (!isInsideRoot(path)) {
                                continue;
                            }
                            boolean downloadResult = EmoticonApiClient.getInstance().downloadFile(info.emoticonUrl, path);
                            if (downloadResult) {
                                Emoticon emoticon = EmoticonUtils.toEmoticon(EmoticonManager.this, info);
                                list.add(emoticon);

                                // Cached so getEmoticon finds it until the next album load clears
                                // the caches.
                                emoticonMap.put(emoticon.emoticonId, emoticon);
                            }
                        }

                        result.data = list;
                        return result;
                    }
                },
                new ResultCallback<Result<List<Emoticon>>>() {
                    @Override
                    public void onResult(Result<List<Emoticon>> listResult) {
                        resultListener.onResult(listResult);
                    }
                }
        );
    }


    /**
     * Returns the cached or album-listed emoticon when one matches; only otherwise is a new one
     * built from the map's entries.
     */
    public Emoticon constructEmoticon(Map map) {
        String emoticonId = (String) map.get("emoticon_id");
        String albumId = (String) map.get("emoticon_album_id");
        Emoticon emoticon = getEmoticon(albumId, emoticonId);
        if (emoticon == null) {
            emoticon = new Emoticon();
            emoticon.emoticonId = emoticonId;
            emoticon.albumId = albumId;
            emoticon.emoticonType = ((Number) map.get("emoticon_type")).intValue();
            emoticon.emoticonFormat = (String) map.get("emoticon_format");
            emoticon.emoticonWidth = ((Number) map.get("emoticon_width")).doubleValue();
            emoticon.emoticonHeight = ((Number) map.get("emoticon_height")).doubleValue();

            // The value is turned into a string and parsed as a JSON object of strings; a parse
            // failure is logged and leaves emoticonExt unset.
            if (map.containsKey("emoticon_ext")) {
                try {
                    emoticon.emoticonExt = EmoticonUtils.gson.fromJson(String.valueOf(map.get("emoticon_ext")), new TypeToken<Map<String, String>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("emoticon", e.getMessage());
                }
            }
        }

        return emoticon;
    }

    public void clearCache() {
        albumMap.clear();
        emoticonMap.clear();
    }


    public String getBasePath() {
        return this.rootPath;
    }

    /**
     * A cache hit on emoticonId is returned whatever albumId is passed. On a miss, that album's
     * list is scanned and a match is cached. Example: if album a1 lists e1, getEmoticon(a1, e1)
     * scans once, and a later getEmoticon(x, e1) is served from the cache.
     */
    public Emoticon getEmoticon(String albumId, String emoticonId) {
        if (emoticonMap.containsKey(emoticonId)) {
            return emoticonMap.get(emoticonId);
        }

        Album album = albumMap.get(albumId);
        if (album != null && album.albumEmoticons != null) {
            for (Emoticon emoticon : album.albumEmoticons) {
                if (emoticon.emoticonId.equals(emoticonId)) {
                    emoticonMap.put(emoticonId, emoticon);
                    return emoticon;
                }
            }
        }

        return null;
    }
}
