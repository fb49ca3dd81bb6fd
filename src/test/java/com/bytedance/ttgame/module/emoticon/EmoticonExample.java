/*
 * Drives the module end to end as host and game would. EmoticonServiceTest imports the static
 * helpers startHost, config and await, so changing them changes every test's setup. The run sets
 * the SDK statics and network, starts the module and registers the service, then configs a role.
 * It then loads albums, downloads ids and rebuilds emoticons from content, printing each result.
 * Every async call goes through await, which pumps Robolectric's paused main looper, because the
 * listeners only run there.
 */
package com.bytedance.ttgame.module.emoticon;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.retrofit2.Retrofit;
import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.network.RetrofitService;
import com.bytedance.ttgame.framework.module.spi.ModuleContext;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.emoticon.api.EmoticonConfig;
import com.bytedance.ttgame.module.emoticon.api.IEmoticonService;
import com.bytedance.ttgame.module.emoticon.api.Result;
import com.bytedance.ttgame.module.emoticon.api.listener.ResultListener;
import com.bytedance.ttgame.module.emoticon.api.model.Album;
import com.bytedance.ttgame.module.emoticon.api.model.Emoticon;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import optional.emoticon.EmoticonUtils;

/**
 * Does the host's part, as the game SDK would, then uses the service as a game would. It is left out
 * of the normal test run; the README runs it on its own, against the stand-in server. Its input comes
 * from -D options: server, storage, serverId, roleId, openId, language, emoticonIds, content.
 */
@RunWith(RobolectricTestRunner.class)
public class EmoticonExample {

    /**
     * Sets up the SDK stand-ins, starts the module and hands out its service, then gets it back as a
     * game does.
     */
    static IEmoticonService startHost(String server, String openId) {
        // The Retrofit class read here replaces the scheme, host and port of every request with
        // this value, keeping path and query, whatever base URL the module builds.
        System.setProperty(Retrofit.SERVER_PROPERTY, server);
        // The SDK keeps its app context statically; here it is Robolectric's application.
        SdkCoreData.appContext = RuntimeEnvironment.getApplication();
        // Fixed app id and sandbox flag, as the SDK's own config would hold them.
        SdkCoreData.getInstance().getConfig().appId = "10001";
        SdkCoreData.getInstance().getConfig().mIsSandBox = true;
        // openId becomes the SDK unique id; with null, the test's server refuses with code 1001.
        GameSdkConfig.setUniqueId(openId);
        // Registered before the module starts; a test later re-registers it with a lambda to count
        // how often a client is asked for.
        ModuleManager.INSTANCE.registerService(IRetrofitService.class, new RetrofitService());

        // Runs the module's init; the tests see Lifecycle.moduleContext set afterwards.
        new Lifecycle().onInit(new ModuleContext());
        // Each call registers a fresh EmoticonService, so a second startHost sees settings, such
        // as the debug preference, made in between.
        ModuleManager.INSTANCE.registerService(IEmoticonService.class, new EmoticonService());
        return ModuleManager.INSTANCE.getService(IEmoticonService.class);
    }

    /**
     * Builds a new config per call; the service keeps that object itself, which the tests check
     * with assertSame.
     */
    static EmoticonConfig config(String serverId, String roleId) {
        EmoticonConfig config = new EmoticonConfig();
        config.serverId = serverId;
        config.roleId = roleId;
        return config;
    }

    /**
     * Makes the call, then runs the main looper until its listener has the result.
     */
    static <T> Result<T> await(Consumer<ResultListener<T>> call) throws InterruptedException {
        // An AtomicReference, so the value set by the listener is seen by this loop whichever
        // thread sets it.
        AtomicReference<Result<T>> result = new AtomicReference<>();
        // result::set is the listener; a null Result could not be told apart from no result yet.
        call.accept(result::set);
        // Bounded wait of 3000 rounds with at least 10 ms each, over 30 seconds in all.
        for (int i = 0; i < 3000 && result.get() == null; i++) {
            // Robolectric's main looper only runs posted work when idled; without this, the
            // listeners, which run on the main thread, would never fire.
            shadowOf(Looper.getMainLooper()).idle();
            // Gives other threads time to finish their network and file work and post the result.
            Thread.sleep(10);
        }
        // Null when the wait runs out.
        return result.get();
    }

    @Test
    public void run() throws InterruptedException {
        // A folder that outlives the run, so that a later run can fall back to the saved album list.
        ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get(System.getProperty("storage", "target/example-storage")).toAbsolutePath());
        // The default locale decides which name and description entries the Current getters
        // return.
        Locale.setDefault(Locale.forLanguageTag(System.getProperty("language", "zh")));

        IEmoticonService service = startHost(System.getProperty("server", "http://127.0.0.1:8080"), System.getProperty("openId", "open-1"));
        // config must come before the other calls, or they give null and never call back.
        service.config(config(System.getProperty("serverId", "s1"), System.getProperty("roleId", "r1")));
        // In the tests, this is three 32-hex-digit folders, each ending in a slash, under the
        // app's emoticons folder.
        System.out.println("base path: " + service.getBasePath());

        // When the server fails, a list saved by an earlier run can still come back with code 0.
        Result<List<Album>> albums = await(service::loadAlbumList);
        System.out.println("albums: code " + albums.code + ", message " + albums.message);
        // data can be null, for instance with code -9999 when no saved copy exists.
        for (Album album : albums.data == null ? List.<Album>of() : albums.data) {
            System.out.println("album " + album.albumId + ": " + service.getAlbumCurrentName(album) + " - " + service.getAlbumCurrentDesc(album));
            for (Emoticon emoticon : album.albumEmoticons) {
                System.out.println("  " + emoticon.emoticonId + " " + service.getEmoticonCurrentName(emoticon)
                        + " " + emoticon.localPath + " exists=" + new File(emoticon.localPath).exists());
            }
        }

        // Comma-separated ids; ids the server doesn't know just drop out of the result.
        List<String> ids = Arrays.asList(System.getProperty("emoticonIds", "e101,e203").split(","));
        Result<List<Emoticon>> downloaded = await(listener -> service.downloadEmoticonList(ids, listener));
        System.out.println("downloaded: code " + downloaded.code + ", message " + downloaded.message);
        for (Emoticon emoticon : downloaded.data) {
            System.out.println("  " + EmoticonUtils.gson.toJson(emoticon) + " exists=" + new File(emoticon.localPath).exists());
        }
        if (!downloaded.data.isEmpty()) {
            Emoticon first = downloaded.data.get(0);
            // Once downloaded, getEmoticon returns the same cached object, which the tests check
            // with assertSame.
            System.out.println("getEmoticon: " + EmoticonUtils.gson.toJson(service.getEmoticon(first.albumId, first.emoticonId)));
        }

        // JSON in the Emoticon wire keys; the default names e102 of album a1.
        String content = System.getProperty("content", "{\"emoticon_id\":\"e102\",\"emoticon_album_id\":\"a1\",\"emoticon_type\":1,"
                + "\"emoticon_format\":\"png\",\"emoticon_width\":32,\"emoticon_height\":32}");
        System.out.println("from content: " + EmoticonUtils.gson.toJson(service.constructEmoticonWithContent(content)));
        // Gson turns the same JSON into a Map, reading the numbers as doubles (32 becomes 32.0),
        // for the second accepted form.
        Map map = EmoticonUtils.gson.fromJson(content, Map.class);
        System.out.println("from map: " + EmoticonUtils.gson.toJson(service.constructEmoticonWithContent(map)));
    }
}
