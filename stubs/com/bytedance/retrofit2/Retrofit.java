/*
 * Stand-in for the SDK's retrofit fork, over the JDK's HttpURLConnection. create() reads an API
 * interface's annotations: @POST sends its @Body as JSON and parses the reply with Gson into the type
 * the method's Call names; @GET goes to its @Url with the @QueryMap and @HeaderList, and a Call<f>
 * reply is handed on as a stream.
 * The system property emoticon.server (e.g. http://127.0.0.1:8080) sends every request to that
 * server instead, with its path and query kept.
 */
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.a.b;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.mime.f;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class Retrofit {

    public static final String SERVER_PROPERTY = "emoticon.server";

    private static final Gson GSON = new Gson();

    private final String baseUrl;

    public Retrofit(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> api) {
        // Every proxy method, toString and equals included, gives back a Call here, unlike
        // Retrofit, which runs Object's own methods directly.
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api},
                (proxy, method, args) -> (Call<Object>) () -> execute(method, args));
    }

    @SuppressWarnings("unchecked")
    private y<Object> execute(Method method, Object[] args) throws IOException {
        POST post = method.getAnnotation(POST.class);
        String url = post != null ? baseUrl + post.value() : baseUrl;
        String body = null;
        StringBuilder query = new StringBuilder();
        List<b> headers = null;
        Annotation[][] annotations = method.getParameterAnnotations();
        // A method with no parameters gets null args from Proxy and fails here, while Retrofit
        // accepts such methods.
        for (int i = 0; i < args.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Body) {
                    body = GSON.toJson(args[i]);
                } else if (annotation instanceof Url) {
                    url = new URL(new URL(baseUrl), (String) args[i]).toString();
                } else if (annotation instanceof QueryMap) {
                    for (Map.Entry<String, String> e : ((Map<String, String>) args[i]).entrySet()) {
                        query.append(query.length() == 0 ? '?' : '&')
                                .append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                                .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
                    }
                } else if (annotation instanceof HeaderList) {
                    headers = (List<b>) args[i];
                }
            }
        }
        URL target = new URL(url + query);
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null && !server.isEmpty()) {
            target = new URL(server + target.getFile());
        }

        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        if (headers != null) {
            for (b header : headers) {
                connection.setRequestProperty(header.name, header.value);
            }
        }
        if (post != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        if (code / 100 != 2) {
            InputStream error = connection.getErrorStream();
            return new y<>(code, null, error == null ? null : read(error));
        }
        InputStream in = connection.getInputStream();
        Type type = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
        if (type == f.class) {
            return new y<>(code, (f) () -> in, null);
        }
        return new y<>(code, GSON.fromJson(read(in), type), null);
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            stream.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
