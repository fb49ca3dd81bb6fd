/*
 * Stand-in for the game SDK's network service interface.
 */
package com.bytedance.ttgame.framework.module.network;

import com.bytedance.retrofit2.Retrofit;

public interface IRetrofitService {
    Retrofit createNewRetrofit(String baseUrl);
}
