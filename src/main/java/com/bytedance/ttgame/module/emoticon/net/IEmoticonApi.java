/*
 * Declares the emoticon backend's HTTP calls with retrofit2 annotations: two POSTs whose JSON body
 * is a map the caller builds, a form-field overload of the by-ids request, and a streaming GET
 * used for file downloads.
 */
package com.bytedance.ttgame.module.emoticon.net;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.a.b;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.Field;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Streaming;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.mime.f;

import java.util.List;
import java.util.Map;

public interface IEmoticonApi {

    @POST("/gimg/api/v1/albums")
    Call<FetchResponse> fetch(
            @Body Map<String, Object> jsonObject
    );


    @POST("/gimg/api/v1/emoticons-by-ids")
    Call<EmoticonsByIdsResponse> downloadEmoticons(
            @Body Map<String, Object> jsonObject
    );

    @POST("/gimg/api/v1/emoticons-by-ids")
    Call<EmoticonsByIdsResponse> downloadEmoticons(
            @Field("sdk_open_id") String sdkOpenId,
            @Field("server_id") String serverId,
            @Field("role_id") String roleId,
            @Field("emoticon_ids") List<String> emoticonIds
    );

    @GET
    @Streaming
    Call<f> downloadFile(
            @Url String url,
            @QueryMap Map<String, String> params,
            @HeaderList List<b> headers
    );
}
