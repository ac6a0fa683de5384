package com.lanvolin.squirrelaccountbook.network;

import com.a.a.t;
import com.a.a.x;
import com.a.a.z;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MultipartConverterFactory extends b.e.a_2 {

    @Override
    public b.e<z, ?> a(Type type, Annotation[] annotations) {
        return new ResponseConverter<>();
    }

    @Override
    public b.e<?, x> b(Type type, Annotation[] annotations) {
        return new MultipartRequestConverter<>();
    }

    /**
     * RequestBody Converter
     *
     * @param <T> Generic Class
     */
    class MultipartRequestConverter<T> implements b.e {

        @Override
        public x b(Object o) throws IOException {
            return buildBody((T) o);
        }

        public x buildBody(T obj) throws IOException {
            t multipartBuilder = new t()
                    .a(t.e);
            ApiRequest request = (ApiRequest) obj;
            multipartBuilder.a("json", request.toString());
            for (Map.Entry<String, File> entry : request.getFiles().entrySet()) {
                File file = entry.getValue();
                if (!file.exists()) {
                    CommonUtils.ignoreText("---\u6587\u4ef6\u4e0a\u4f20\u5931\u8d25\uff0c\u672a\u627e\u5230\u6587\u4ef6---");
                    continue;
                }
                multipartBuilder.a(entry.getKey(), file.getName(),
                        x.a(com.a.a.s.a("application/octet-stream"), file));
            }
            return multipartBuilder.a();
        }
    }

    /**
     * ResponseBody Converter
     *
     * @param <T> Generic Class
     */
    class ResponseConverter<T> implements b.e {

        @Override
        public Object b(Object o) throws IOException {
            return parseBody((z) o);
        }

        public T parseBody(z body) throws IOException {
            JSONObject json = null;
            try {
                String response = body.e();
                if (response == null || "".equals(response)) {
                    json = new JSONObject();
                    json.put("result", -1);
                    json.put("message", "\u8fd4\u56de\u6570\u636e\u4e3a\u7a7a");
                    return (T) json;
                }
                json = new JSONObject(response);
            } catch (JSONException e) {
                json = null;
            }
            return (T) json;
        }
    }
}
