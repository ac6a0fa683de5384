/*
 * Converters for the shared Retrofit. A request body is the object's string form (ApiRequest gives
 * its parameter JSON), sent with no media type. A response body is read whole and parsed into a
 * JSONObject. An empty body becomes a made-up object with result -1, and malformed JSON becomes an
 * IOException, which reaches Rx onError and so triggers host failover in ApiManager.
 */
package com.lanvolin.squirrelaccountbook.network;

import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json Converter Factory
 */
public class JsonConverterFactory extends retrofit.Converter.Factory {

    @Override
    public retrofit.Converter<ResponseBody, ?> fromResponseBody(Type type, Annotation[] annotations) {
        return new ResponseConverter<>();
    }

    @Override
    public retrofit.Converter<?, RequestBody> toRequestBody(Type type, Annotation[] annotations) {
        return new RequestConverter<>();
    }

    /**
     * RequestBody Converter
     * @param <T> Generic Class
     */
    class RequestConverter<T> implements retrofit.Converter {

        @Override
        public RequestBody convert(Object o) throws IOException {
            return buildBody((T) o);
        }

        public RequestBody buildBody(T obj) throws IOException {
            // A String is sent as it is, and any other object through toString.
            String content = ((!(obj instanceof java.lang.String)) ? obj.toString() : (java.lang.String)obj);
            return RequestBody.create(null, content);
        }
    }

    /**
     * ResponseBody Converter
     * @param <T> Generic Class
     */
    class ResponseConverter<T> implements retrofit.Converter {

        @Override
        public Object convert(Object o) throws IOException {
            return parseBody((ResponseBody) o);
        }

        public T parseBody(ResponseBody body) throws IOException {
            JSONObject json = null;
            try {
                // string() reads and consumes the entire body in memory.
                String response = body.string();
                if (response == null || "".equals(response)) {
                    json = new JSONObject();
                    json.put("result", -1);
                    json.put("message", "\u8fd4\u56de\u6570\u636e\u4e3a\u7a7a");
                    return (T) json;
                }
                json = new JSONObject(response);
            } catch (JSONException e) {
                // Keeps the parse message and the cause in the IOException.
                throw new IOException(e.getMessage(), e);
            }
            return (T) json;
        }
    }
}
