/*
 * Does the emoticon network work as blocking calls: it posts album and emoticon-by-id requests and
 * streams files to disk. Both fetch methods pick a base URL from the build flavor, the America
 * check and the sandbox setting, and build a fresh API object on each call. They fold every
 * outcome into a Result, using -9999 for a non-200 status or an exception. downloadFile instead
 * builds its API through e.a from a base URL split out of the full file URL.
 */
package optional.emoticon;

import android.util.Pair;

import com.bytedance.frameworks.baselib.network.http.f.m;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.mime.f;
import com.bytedance.retrofit2.y;
import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.framework.module.util.FlavorUtilKt;
import com.bytedance.ttgame.module.emoticon.api.Result;
import com.bytedance.ttgame.module.emoticon.model.AlbumsConfig;
import com.bytedance.ttgame.module.emoticon.model.EmoticonsList;
import com.bytedance.ttgame.module.emoticon.net.EmoticonsByIdsResponse;
import com.bytedance.ttgame.module.emoticon.net.FetchResponse;
import com.bytedance.ttgame.module.emoticon.net.IEmoticonApi;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;
import com.bytedance.ttgame.sdk.module.utils.I18nUtils;
import com.bytedance.ttnet.e.e;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EmoticonApiClient {

    /**
     * volatile so that a thread seeing a non-null value in the unlocked check of getInstance also
     * sees a fully built object.
     */
    private static volatile EmoticonApiClient instance;


    /**
     * Chunk size for each read and write when a download is copied to disk.
     */
    public static final int BUFFER_SIZE = 8192;

    public static final String CDN_CN = "https://cn.service.example";
    public static final String CDN_SG = "https://sg.service.example";
    public static final String CDN_VAS = "https://us.service.example";

    public static final String CDN_CN_SANDBOX = "https://cn-sandbox.service.example";
    public static final String CDN_SG_SANDBOX = "https://sg-sandbox.service.example";
    public static final String CDN_VAS_SANDBOX = "https://us-sandbox.service.example";

    private EmoticonApiClient() {
    }

    /**
     * Double-checked locking: the lock is taken only while instance is still null, and the second
     * check stops two threads that both passed the first check from each creating an instance.
     */
    public static EmoticonApiClient getInstance() {
        if (instance == null) {
            synchronized (EmoticonApiClient.class) {
                if (instance == null) {
                    instance = new EmoticonApiClient();
                }
            }
        }
        return instance;
    }


    /**
     * Runs the request synchronously on the calling thread. It returns false when no API instance
     * can be made, when the reply has no body or when any exception occurs.
     */
    public boolean downloadFile(String url, String savePath) {
        // The same map is passed to m.a and then sent as the query map, so whatever it holds after
        // m.a goes out with the request.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        try {
            Pair<String, String> pair = m.a(url, params);
            String baseUrl = pair.first;
            String targetUrl = pair.second;

            IEmoticonApi api = e.a(baseUrl, IEmoticonApi.class);

            if (api == null) {
                return false;
            }

            Call<f> call = api.downloadFile(targetUrl, params, new ArrayList<>());

            y<f> response = call.execute();

            f typedInput = response.f();

            if (typedInput != null) {
                InputStream in = null;
                OutputStream out = null;

                try {
                    in = typedInput.in();
                    File outputFile = new File(savePath);
                    // Parent folders are created, so a path such as rootPath/albumId/emoticonId
                    // can be written before its album folder exists.
                    if (!outputFile.getParentFile().exists()) {
                        outputFile.getParentFile().mkdirs();
                    }

                    out = new FileOutputStream(outputFile);
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int bytesRead;

                    // read returns -1 at end of stream, and each write copies only bytesRead bytes
                    // because the last read usually fills part of the buffer. Example: 20000 bytes
                    // arrive as 8192, 8192 and 3616.
                    while ((bytesRead = in.read(buffer)) != -1) {
                        out.write(buffer, 0, bytesRead);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    // Each stream is closed in its own try, so a failure closing the output still
                    // lets the input close. This block also runs after the return false above.
                    if (out != null)
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    if (in != null)
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                }
            }

            // True only when a body existed and the copy finished, since an IOException during the
            // copy has already returned false.
            return typedInput != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Example: an i18n build where I18nUtils.isAmerica() is false and the sandbox flag is set
     * gives CDN_SG_SANDBOX. A flavor that is neither cn nor i18n gives null.
     */
    private static String getBaseUrl() {
        boolean isSandBox = SdkCoreData.getInstance().getConfig().mIsSandBox;
        if (FlavorUtilKt.isCnFlavor()) {
            return isSandBox ? CDN_CN_SANDBOX : CDN_CN;
        } else if (FlavorUtilKt.isI18nFlavor()) {
            if (I18nUtils.isAmerica()) {
                return isSandBox ? CDN_VAS_SANDBOX : CDN_VAS;
            } else {
                return isSandBox ? CDN_SG_SANDBOX : CDN_SG;
            }
        } else {
            return null;
        }
    }

    /**
     * The request body carries the identity fields under sdk_open_id, server_id, role_id and aid.
     */
    public Result<AlbumsConfig> fetchAlbums(String appId, String sdkOpenId, String serverId, String roleId) {

        String baseUrl = getBaseUrl();

        IEmoticonApi api = ModuleManager.INSTANCE
                .getService(IRetrofitService.class)
                .createNewRetrofit(baseUrl)
                .create(IEmoticonApi.class);

        Result<AlbumsConfig> result = new Result<>();
        try {
            Map<String, Object> request = new HashMap<>();
            request.put("sdk_open_id", sdkOpenId);
            request.put("server_id", serverId);
            request.put("role_id", roleId);
            request.put("aid", appId);
            y<FetchResponse> response = api.fetch(request).execute();
            // On 200 the Result takes code, message and data from the parsed body, so the server's
            // own code overwrites the 0 set first. Otherwise the code is -9999 and the message
            // names the status, with the string form of g() appended when present, for example
            // http code=503.
            if (response.c() == 200) {
                result.code = 0;

                FetchResponse fetchResponse = response.f();

                result.code = fetchResponse.code;
                result.message = fetchResponse.message;
                result.data = fetchResponse.data;
            } else {
                result.code = -9999;
                result.message = "http code=" + response.c();
                if (response.g() != null) {
                    result.message += ", " + response.g().toString();
                }
            }
        } catch (Exception e) {
            // A failure while sending or parsing also becomes -9999, with the exception's message.
            e.printStackTrace();
            result.code = -9999;
            result.message = e.getMessage();
        }

        return result;
    }


    /**
     * Same flow as fetchAlbums, with emoticon_ids added to the body; the data is the EmoticonsList
     * from the reply.
     */
    public Result<EmoticonsList> fetchEmoticons(String appId, String sdkOpenId, String serverId, String roleId, List<String> emoticonIds) {
        String baseUrl = getBaseUrl();

        IEmoticonApi api = ModuleManager.INSTANCE
                .getService(IRetrofitService.class)
                .createNewRetrofit(baseUrl)
                .create(IEmoticonApi.class);

        Result<EmoticonsList> result = new Result<>();
        try {
            Map<String, Object> request = new HashMap<>();
            request.put("sdk_open_id", sdkOpenId);
            request.put("server_id", serverId);
            request.put("role_id", roleId);
            request.put("emoticon_ids", emoticonIds);
            request.put("aid", appId);
            y<EmoticonsByIdsResponse> response = api.downloadEmoticons(request).execute();
            if (response.c() == 200) {
                result.code = 0;
                EmoticonsByIdsResponse emoticonsResponse = response.f();

                result.code = emoticonsResponse.code;
                result.message = emoticonsResponse.message;
                result.data = emoticonsResponse.data;
            } else {
                result.code = -9999;
                result.message = "http code=" + response.c();
                if (response.g() != null) {
                    result.message += ", " + response.g().toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.code = -9999;
            result.message = e.getMessage();
        }

        return result;
    }
}
