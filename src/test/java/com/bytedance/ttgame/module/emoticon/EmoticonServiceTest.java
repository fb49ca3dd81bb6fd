/*
 * Each test builds a fresh temp catalogue of png files plus catalogue.json and serves it from a
 * local EmoticonServer. It then starts the service through EmoticonExample.startHost, so data
 * flows from catalogue to server to service to files under the base path. Tests rewrite the
 * catalogue mid-test to act as a server update and load again. The server is stopped after every
 * test, and one test stops it early to force the saved-list fallback.
 */
package com.bytedance.ttgame.module.emoticon;

import static com.bytedance.ttgame.module.emoticon.EmoticonExample.await;
import static com.bytedance.ttgame.module.emoticon.EmoticonExample.config;
import static com.bytedance.ttgame.module.emoticon.EmoticonExample.startHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bytedance.retrofit2.Retrofit;
import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.emoticon.api.EmoticonConfig;
import com.bytedance.ttgame.module.emoticon.api.IEmoticonService;
import com.bytedance.ttgame.module.emoticon.api.Result;
import com.bytedance.ttgame.module.emoticon.api.model.Album;
import com.bytedance.ttgame.module.emoticon.api.model.Emoticon;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import optional.emoticon.EmoticonUtils;
import server.EmoticonServer;

@RunWith(RobolectricTestRunner.class)
public class EmoticonServiceTest {

    /**
     * Makes and deletes the catalogue folder and zip files for each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File catalogue;
    private EmoticonServer server;
    private IEmoticonService service;

    @Before
    public void setUp() throws IOException {
        catalogue = folder.newFolder("catalogue");
        // Each image holds the text "<id> v1", so later reads tell versions apart; e401 waits for
        // the a4 album added in one test.
        for (String id : Arrays.asList("e101", "e102", "e201", "e301", "e401")) {
            image(id, id + " v1");
        }
        // Orders 2, 1, 3 make the expected list a2, a1, a3, showing the result is sorted by
        // album_order rather than by catalogue order.
        writeCatalogue(album("a1", 1, 2, "e101", "e102"), album("a2", 1, 1, "e201"), album("a3", 1, 3, "e301"));
        server = new EmoticonServer(0, catalogue);
        // start() returns the port it bound, which goes into the server URL.
        service = startHost("http://127.0.0.1:" + server.start(), "open-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startAndConfigGiveTheRolesFolder() {
        // startHost hands back the very EmoticonService it registered.
        assertTrue(service instanceof EmoticonService);
        assertNotNull(Lifecycle.moduleContext);
        EmoticonConfig config = config("s1", "r1");
        service.config(config);
        assertSame(config, service.getConfig());
        // Base path is the app's external emoticons folder, then three hashed folders, each ending
        // with a slash; s1, r1 and open-1 give exactly these.
        assertEquals(RuntimeEnvironment.getApplication().getExternalFilesDir("emoticons") + "/274b0887fc067cea107a1570a87ab603/"
                + "8ddf878039b70767c4a5bcf4f0c4f65e/7c92cf1eee8d99cc85f8355a3d6e4b86/", service.getBasePath());
    }

    @Test
    public void loadAlbumListMergesWithTheSavedCopy() throws Exception {
        service.config(config("s1", "r1"));
        Result<List<Album>> first = await(service::loadAlbumList);
        assertEquals(0, first.code);
        // a2 (order 1), a1 (order 2), a3 (order 3).
        assertEquals(Arrays.asList("a2", "a1", "a3"), ids(first.data));
        // Index 1 is a1, whose first emoticon e101 has a localPath pointing at the downloaded
        // file.
        assertEquals("e101 v1", Files.readString(Path.of(first.data.get(1).albumEmoticons.get(0).localPath)));
        // The merged list is saved as "config" under the base path, the copy used when the server
        // fails.
        assertTrue(new File(service.getBasePath() + "config").exists());

        // a1 gets a higher version, a2 changes files at the same version, a3 is dropped, a4 is new.
        image("e101", "e101 v2");
        image("e201", "e201 v2");
        writeCatalogue(album("a1", 2, 2, "e101", "e102"), album("a2", 1, 1, "e201"), album("a4", 1, 0, "e401"));
        Result<List<Album>> second = await(service::loadAlbumList);
        // a4 leads with order 0 and a3 is gone.
        assertEquals(Arrays.asList("a4", "a2", "a1"), ids(second.data));
        // Version 1 becoming 2 makes a1's files fetched again.
        assertEquals("e101 v2", Files.readString(Path.of(service.getBasePath() + "a1/e101")));
        // Same version, so the saved e201 stays at v1 though the server now has v2.
        assertEquals("e201 v1", Files.readString(Path.of(service.getBasePath() + "a2/e201")));
        assertEquals("e401 v1", Files.readString(Path.of(second.data.get(0).albumEmoticons.get(0).localPath)));
        // A dropped album's folder is deleted.
        assertFalse(new File(service.getBasePath() + "a3").exists());
    }

    @Test
    public void serverErrorsGiveTheLocalCopyElseTheError() throws Exception {
        // With no open id the server refuses; nothing is saved for s1/r1 yet, so that 1001 and its
        // message come straight back.
        GameSdkConfig.setUniqueId(null);
        service.config(config("s1", "r1"));
        Result<List<Album>> refused = await(service::loadAlbumList);
        assertEquals(1001, refused.code);
        assertEquals("sdk_open_id and aid are required", refused.message);

        // Restores the id and loads once, so the list is saved for s1/r1.
        GameSdkConfig.setUniqueId("open-1");
        service.config(config("s1", "r1"));
        await(service::loadAlbumList);
        server.stop();
        // The server is down, so the saved list comes back with code 0, in the same order.
        Result<List<Album>> local = await(service::loadAlbumList);
        assertEquals(0, local.code);
        assertEquals(Arrays.asList("a2", "a1", "a3"), ids(local.data));

        service.config(config("s1", "r2"));
        // Role r2 has no saved copy, so the failure surfaces as -9999.
        assertEquals(-9999, await(service::loadAlbumList).code);
    }

    @Test
    public void loadsDuringALoadShareItsResult() throws Exception {
        AtomicInteger fetches = new AtomicInteger();
        // Replaces the client source with one that counts each time the service asks for a
        // Retrofit.
        ModuleManager.INSTANCE.registerService(IRetrofitService.class, baseUrl -> {
            fetches.incrementAndGet();
            return new Retrofit(baseUrl);
        });
        service.config(config("s1", "r1"));
        List<Result<List<Album>>> first = new ArrayList<>();
        // Not awaited: its listener only runs once await idles the looper, by which time the
        // second load has joined the first.
        service.loadAlbumList(first::add);
        Result<List<Album>> second = await(service::loadAlbumList);
        // Both listeners get the same Result object, and only one client was made, so one fetch
        // served both.
        assertSame(first.get(0), second);
        assertEquals(1, fetches.get());
    }

    @Test
    public void downloadEmoticonListSavesAndCachesKnownIds() throws Exception {
        service.config(config("s1", "r1"));
        // "nope" is unknown to the server and is left out of data.
        Result<List<Emoticon>> result = await(listener -> service.downloadEmoticonList(Arrays.asList("e201", "nope"), listener));
        assertEquals(1, result.data.size());
        Emoticon emoticon = result.data.get(0);
        // The album id comes back filled in (a2), though only emoticon ids were asked for.
        assertEquals("a2", emoticon.albumId);
        assertEquals("e201 v1", Files.readString(Path.of(service.getBasePath() + "a2/e201")));
        // Downloaded emoticons are cached: getEmoticon returns this very instance.
        assertSame(emoticon, service.getEmoticon("a2", "e201"));

        // The server lists e102 but has no file for it.
        new File(catalogue, "e102.png").delete();
        Result<List<Emoticon>> missing = await(listener -> service.downloadEmoticonList(Arrays.asList("e102"), listener));
        // The failed file download drops the emoticon and caches nothing.
        assertEquals(0, missing.data.size());
        assertNull(service.getEmoticon("a1", "e102"));
    }

    @Test
    public void getEmoticonLooksInLoadedAlbums() throws Exception {
        service.config(config("s1", "r1"));
        // Index 1 is a1, given the album_order sort.
        Album a1 = await(service::loadAlbumList).data.get(1);
        assertSame(a1.albumEmoticons.get(1), service.getEmoticon("a1", "e102"));
        // Ids are matched within the named album only; e101 belongs to a1.
        assertNull(service.getEmoticon("a2", "e101"));
    }

    @Test
    public void constructEmoticonWithContentReadsWhatEmoticonsWrite() throws Exception {
        service.config(config("s1", "r1"));
        // emoticon_ext arrives as a JSON string holding an object and is parsed into a map.
        Emoticon built = service.constructEmoticonWithContent("{\"emoticon_id\":\"x1\",\"emoticon_album_id\":\"ax\",\"emoticon_type\":3,"
                + "\"emoticon_format\":\"gif\",\"emoticon_width\":10,\"emoticon_height\":20,\"emoticon_ext\":\"{\\\"k\\\":\\\"v\\\"}\"}");
        // Gson gives the sizes as doubles, so 10 becomes 10.0.
        assertEquals(Arrays.asList("x1", "ax", 3, "gif", 10.0, 20.0, Map.of("k", "v")), Arrays.asList(built.emoticonId,
                built.albumId, built.emoticonType, built.emoticonFormat, built.emoticonWidth, built.emoticonHeight, built.emoticonExt));

        // Round trip: Gson writes ext as an object, so this map holds a nested map for ext, and
        // that form yields the same ext.
        Map content = EmoticonUtils.gson.fromJson(EmoticonUtils.gson.toJson(built), Map.class);
        assertEquals(Map.of("k", "v"), service.constructEmoticonWithContent(content).emoticonExt);

        // Index 0 is a2, order 1.
        Album a2 = await(service::loadAlbumList).data.get(0);
        content.put("emoticon_id", "e201");
        content.put("emoticon_album_id", "a2");
        // When the content names an emoticon of a loaded album, the album's instance comes back
        // instead of a new object.
        assertSame(a2.albumEmoticons.get(0), service.constructEmoticonWithContent(content));
    }

    @Test
    public void currentNamesFallBackToZhHansThenDefault() {
        Album album = new Album();
        // Names have an en entry and the descriptions don't, so under English the descriptions
        // fall to default.
        album.albumNames = Map.of("en", "Faces", "zh-Hans", "表情", "default", "Default");
        album.albumDescs = Map.of("zh-Hans", "日常", "default", "Everyday");
        Emoticon emoticon = new Emoticon();
        emoticon.emoticonNames = Map.of("zh-Hans", "微笑", "default", "Smile");
        emoticon.emoticonDescs = Map.of("zh-Hans", "一个微笑", "default", "A smile");

        Locale.setDefault(Locale.ENGLISH);
        // English gives en where present, else default; zh-Hans is never used here.
        assertEquals(Arrays.asList("Faces", "Everyday", "Smile", "A smile"), Arrays.asList(service.getAlbumCurrentName(album),
                service.getAlbumCurrentDesc(album), service.getEmoticonCurrentName(emoticon), service.getEmoticonCurrentDesc(emoticon)));
        // Locale.CHINESE (zh) reads the zh-Hans entries.
        Locale.setDefault(Locale.CHINESE);
        assertEquals(Arrays.asList("表情", "日常", "微笑", "一个微笑"), Arrays.asList(service.getAlbumCurrentName(album),
                service.getAlbumCurrentDesc(album), service.getEmoticonCurrentName(emoticon), service.getEmoticonCurrentDesc(emoticon)));
        assertNull(service.getAlbumCurrentName(null));
    }

    @Test
    public void callsBeforeConfigGiveNothingUnlessTheDebugFlagIsOn() {
        // Before config, the getters give null and content isn't parsed.
        assertNull(service.getConfig());
        assertNull(service.getBasePath());
        assertNull(service.getEmoticon("a1", "e101"));
        assertNull(service.constructEmoticonWithContent("{}"));
        // These listeners must not run: fail() would throw when the looper idles.
        service.loadAlbumList(result -> fail());
        service.downloadEmoticonList(Arrays.asList("e101"), result -> fail());
        shadowOf(Looper.getMainLooper()).idle();

        // With this preference set before start, the same pre-config call throws
        // IllegalStateException instead; commit() writes it at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("shared_prefs_doraemon", Context.MODE_PRIVATE)
                .edit().putBoolean("debug_flag_open", true).commit();
        // Only getBasePath is called, so no request goes to port 1.
        IEmoticonService debug = startHost("http://127.0.0.1:1", "open-1");
        assertThrows(IllegalStateException.class, debug::getBasePath);
    }

    @Test
    public void unZipSkipsAnEntryThatLeavesTheTarget() throws IOException {
        File zip = folder.newFile("a.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // One entry whose name climbs out of the target and one plain entry.
            for (String name : Arrays.asList("../evil", "ok")) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
            }
        }
        File target = new File(folder.getRoot(), "out");
        // unZip still returns true; the climbing entry is skipped rather than failing the whole
        // unpack. The target ends in a slash, as base paths do.
        assertTrue(EmoticonUtils.unZip(zip.getPath(), target.getPath() + "/"));
        assertTrue(new File(target, "ok").exists());
        // evil would appear here if "../" were followed.
        assertFalse(new File(folder.getRoot(), "evil").exists());
    }

    private void image(String emoticonId, String content) throws IOException {
        // The server reads images as "<id>.png" in the catalogue folder; the text content is
        // enough for reads to compare.
        Files.writeString(new File(catalogue, emoticonId + ".png").toPath(), content);
    }

    private void writeCatalogue(String... albums) throws IOException {
        // Wraps the album objects as {"albums":[...]}.
        Files.writeString(new File(catalogue, "catalogue.json").toPath(), "{\"albums\":[" + String.join(",", albums) + "]}");
    }

    private static String album(String id, int version, int order, String... emoticonIds) {
        // Emoticons carry only an id and the png format, and no album id.
        String emoticons = Arrays.stream(emoticonIds).map(e -> "{\"emoticon_id\":\"" + e + "\",\"emoticon_format\":\"png\"}")
                .collect(Collectors.joining(","));
        return "{\"album_id\":\"" + id + "\",\"album_version\":" + version + ",\"album_order\":" + order
                + ",\"album_emoticons\":[" + emoticons + "]}";
    }

    private static List<String> ids(List<Album> albums) {
        return albums.stream().map(album -> album.albumId).collect(Collectors.toList());
    }
}
