package com.lanvolin.squirrelaccountbook.network;

import com.a.a.x;
import com.a.a.z;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json Converter Factory
 */
public class JsonConverterFactory extends b.e.a_2 {

    @Override
    public b.e<z, ?> a(Type type, Annotation[] annotations) {
        return new ResponseConverter<>();
    }

    @Override
    public b.e<?, x> b(Type type, Annotation[] annotations) {
        return new RequestConverter<>();
    }

    /**
     * RequestBody Converter
     * @param <T> Generic Class
     */
    class RequestConverter<T> implements b.e {

        @Override
        public x b(Object o) throws IOException {
            return buildBody((T) o);
        }

        public x buildBody(T obj) throws IOException {
            String content = ((!(obj instanceof java.lang.String)) ? obj.toString() : (java.lang.String)obj);
            return x.a(null, content);
        }
    }

    /**
     * ResponseBody Converter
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
