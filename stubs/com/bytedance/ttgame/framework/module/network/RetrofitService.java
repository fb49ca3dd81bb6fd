/*
 * Stand-in for the game SDK's network service, which the host registers in ModuleManager.
 */
package com.bytedance.ttgame.framework.module.network;

import com.bytedance.retrofit2.Retrofit;

public class RetrofitService implements IRetrofitService {
    @Override
    public Retrofit createNewRetrofit(String baseUrl) {
        return new Retrofit(baseUrl);
    }
}
