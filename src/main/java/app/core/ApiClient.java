/*
 * Builds the Retrofit ChannelService used for backend calls. createService makes an OkHttpClient
 * with two-minute connect and read timeouts and two interceptors. The first, rebuildRequest,
 * copies the request. The second sets User-Agent to a JWT from SessionHelper and Authorization to
 * the session token. Retrofit is cached in a static field on the first call, so every later
 * service runs on the client, interceptors and captured context from that first call.
 */
package app.core;

import android.content.Context;

import app.session.SessionHelper;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    public static Retrofit retrofit = null;
    @SuppressWarnings({"unchecked", "rawtypes", "RedundantCast"})
    public static ChannelService createService(final Context appContext) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(2L, TimeUnit.MINUTES);
        builder.readTimeout(2L, TimeUnit.MINUTES);
        // OkHttp runs application interceptors in the order they are added, so rebuildRequest sees
        // the request before the header interceptor changes it.
        builder.addInterceptor(ApiClient::rebuildRequest);
        // Adds the user agent and the auth token to every request
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                Request.Builder builder;
                builder = request.newBuilder();
                // header() replaces any value already set. The JWT and the token are read again
                // for each request, so a new token takes effect without rebuilding the service.
                builder.header("User-Agent", SessionHelper.createJwt(appContext));
                builder.header("Authorization", "Token " + SessionHelper.authState.token);
                builder.method(request.method(), request.body());
                return chain.proceed(builder.build());
            }
        });
        OkHttpClient client = builder.build();


        // The Retrofit instance is built once and then reused
        if (retrofit == null) {
            retrofit = new Retrofit.Builder().baseUrl("https://backend.example/").client(client).addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
        }

        return retrofit.create(ChannelService.class);
    }

    // Passes a rebuilt copy of the request on down the chain
    public static Response rebuildRequest(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder;
        builder = request.newBuilder();
        builder.method(request.method(), request.body());
        return chain.proceed(builder.build());
    }
}
