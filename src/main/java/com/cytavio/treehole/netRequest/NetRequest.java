package com.cytavio.treehole.netRequest;

import com.cytavio.treehole.configs.ConstantConfig;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit client of the tree hole server. The system property "treehole.base.url", when
 * set, takes the place of ConstantConfig.TREE_HOLE_BASE_URL.
 */
public class NetRequest {
    private static Request_Interface sRequest;

    public static synchronized Request_Interface getHttpRequst() {
        if (sRequest == null) {
            sRequest = new Retrofit.Builder()
                    .baseUrl(System.getProperty("treehole.base.url", ConstantConfig.TREE_HOLE_BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(Request_Interface.class);
        }
        return sRequest;
    }
}
