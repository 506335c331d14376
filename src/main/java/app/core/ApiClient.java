package app.core;

import android.content.Context;

import app.session.SessionHelper;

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

import m.j0;
import m.j_2;
import m.o0.e_2;
import m.o0.h.f_2;

import p.c;
import p.g_2;
import p.i_2;

public class ApiClient {
    public static p.e0 retrofit = null;
    @SuppressWarnings({"unchecked", "rawtypes", "RedundantCast"})
    public static ChannelService createService(final Context appContext) {
        m.c0.b builder = new m.c0.b();
        builder.w = e_2.c("timeout", 2L, TimeUnit.MINUTES);
        builder.x = e_2.c("timeout", 2L, TimeUnit.MINUTES);
        builder.a(ApiClient::rebuildRequest);
        // Adds the user agent and the auth token to every request
        builder.a(new m.z() {
            @Override
            public j0 a(m.z.a chain) {
                m.z.a chn = chain;
                f_2 realChain = (f_2)chn;
                m.f0 request = realChain.e;
                m.f0.a builder;
                builder = new m.f0.a(request);
                builder.b("User-Agent", SessionHelper.createJwt(appContext));
                builder.b("Authorization", "Token " + SessionHelper.authState.token);
                builder.d(request.b, request.d);
                return ((f_2)chn).b(builder.a(), realChain.b, realChain.c);
            }
        });
        m.c0 client =  new m.c0(builder);


        // The Retrofit instance is built once and then reused
        if (retrofit == null) {

            m.y baseUrl;
            String baseUrlString = "https://backend.example/";

            List<p.h_2.a> converterFactories = new ArrayList<>();
            List<p.e_2.a> callAdapterFactories = new ArrayList();
            Objects.requireNonNull(baseUrlString, "baseUrl == null");
            m.y.a urlBuilder;

            urlBuilder = new m.y.a();
            urlBuilder.d(null, baseUrlString);
            baseUrl = urlBuilder.a();

            Objects.requireNonNull(baseUrl, "baseUrl == null");
            List<String> pathSegments = baseUrl.f_4;
            if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
                throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
            }


            j_2.a callFactory = Objects.requireNonNull(Objects.requireNonNull(client, "client == null"), "factory == null");


            converterFactories.add(Objects.requireNonNull(new p.k0.a.a(new f.k.d.j_2()), "factory == null"));

            p.z platform = p.z.c;
            callAdapterFactories.add(Objects.requireNonNull(new p.j0.a.h_2(null, false), "factory == null"));

            if (callFactory == null) {
                callFactory = new m.c0(new m.c0.b());
            }

            Executor executor = platform.a();



            ArrayList<p.e_2.a> callAdapterFactories1 = new ArrayList<>(callAdapterFactories);

            i_2 defaultCallAdapterFactory = new i_2(executor);
            callAdapterFactories1.addAll(platform.a ? Arrays.asList(g_2.a, defaultCallAdapterFactory) : Collections.singletonList(defaultCallAdapterFactory));
            ArrayList<p.h_2.a> converterFactories1 = new ArrayList<p.h_2.a>(1 + converterFactories.size() + (platform.a ? 1 : 0));

            // Add the built-in converter factory first. This prevents overriding its behavior but also
            // ensures correct behavior when using converters that consume all types.
            converterFactories1.add(new c());
            converterFactories1.addAll(converterFactories);
            converterFactories1.addAll(platform.a ? Collections.singletonList(p.v.a) : Collections.emptyList());
            retrofit = new p.e0(callFactory, baseUrl, Collections.unmodifiableList(converterFactories1), Collections.unmodifiableList(callAdapterFactories1), executor, false);
        }


        p.e0 t = retrofit;

        if (!ChannelService.class.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        } else {
            ArrayDeque<Class<?>> check = new ArrayDeque<>(1);
            check.add(ChannelService.class);

            while (!check.isEmpty()) {
                Class<?> candidate = check.removeFirst();
                if (candidate.getTypeParameters().length != 0) {
                    StringBuilder message = new StringBuilder("Type parameters are unsupported on ");
                    message.append(candidate.getName());
                    if (candidate != ChannelService.class) {
                        message.append(" which is an interface of ").append(ChannelService.class.getName());
                    }

                    throw new IllegalArgumentException(message.toString());
                } else {
                    Collections.addAll(check, candidate.getInterfaces());
                }

            }

            if (t.f) {
                p.z platform = p.z.c;
                Method[] methods = ChannelService.class.getDeclaredMethods();

                for (Method method : methods) {
                    if ((!platform.a || !method.isDefault()) && !Modifier.isStatic(method.getModifiers())) {
                        t.b(method);
                    }
                }
            }

            return (ChannelService) Proxy.newProxyInstance(ChannelService.class.getClassLoader(), new Class[]{ChannelService.class}, new p.d0(t, ChannelService.class));
        }
    }

    // Passes a rebuilt copy of the request on down the chain
    public static j0 rebuildRequest(m.z.a chain) {
        m.z.a chn = chain;
        f_2 realChain = (f_2)chn;
        m.f0 request = realChain.e;
        m.f0.a builder;
        builder = new m.f0.a(request);
        builder.d(request.b, request.d);
        request = builder.a();
        return ((f_2)chn).b(request, realChain.b, realChain.c);
    }
}
