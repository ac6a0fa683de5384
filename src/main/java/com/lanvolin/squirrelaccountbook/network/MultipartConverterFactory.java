/*
 * Converters for the upload Retrofit. A request becomes a multipart form with a "json" part
 * holding the ApiRequest's parameter JSON, plus one file part per entry in its file map. Responses
 * are parsed as in JsonConverterFactory: an empty body gives a result -1 object and malformed JSON
 * throws an IOException.
 */
package com.lanvolin.squirrelaccountbook.network;

import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MultipartConverterFactory extends retrofit.Converter.Factory {

    @Override
    public retrofit.Converter<ResponseBody, ?> fromResponseBody(Type type, Annotation[] annotations) {
        return new ResponseConverter<>();
    }

    @Override
    public retrofit.Converter<?, RequestBody> toRequestBody(Type type, Annotation[] annotations) {
        return new MultipartRequestConverter<>();
    }

    /**
     * RequestBody Converter
     *
     * @param <T> Generic Class
     */
    class MultipartRequestConverter<T> implements retrofit.Converter {

        @Override
        public RequestBody convert(Object o) throws IOException {
            return buildBody((T) o);
        }

        public RequestBody buildBody(T obj) throws IOException {
            MultipartBuilder multipartBuilder = new MultipartBuilder()
                    .type(MultipartBuilder.FORM);
            // The body must be an ApiRequest; any other type fails here with a ClassCastException.
            ApiRequest request = (ApiRequest) obj;
            multipartBuilder.addFormDataPart("json", request.toString());
            for (Map.Entry<String, File> entry : request.getFiles().entrySet()) {
                File file = entry.getValue();
                // A missing file is skipped and the upload still goes out with the remaining
                // parts.
                if (!file.exists()) {
                    CommonUtils.ignoreText("---\u6587\u4ef6\u4e0a\u4f20\u5931\u8d25\uff0c\u672a\u627e\u5230\u6587\u4ef6---");
                    continue;
                }
                // The part name is the map key and the file name is File.getName(), sent as raw
                // octet-stream.
                multipartBuilder.addFormDataPart(entry.getKey(), file.getName(),
                        RequestBody.create(com.squareup.okhttp.MediaType.parse("application/octet-stream"), file));
            }
            return multipartBuilder.build();
        }
    }

    /**
     * ResponseBody Converter
     *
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
                String response = body.string();
                if (response == null || "".equals(response)) {
                    json = new JSONObject();
                    json.put("result", -1);
                    json.put("message", "\u8fd4\u56de\u6570\u636e\u4e3a\u7a7a");
                    return (T) json;
                }
                json = new JSONObject(response);
            } catch (JSONException e) {
                // Unlike JsonConverterFactory, the message here is the cause's toString rather
                // than its message.
                throw new IOException(e);
            }
            return (T) json;
        }
    }
}
