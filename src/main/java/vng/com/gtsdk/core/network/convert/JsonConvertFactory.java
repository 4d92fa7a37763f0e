/*
 * Retrofit converter factory that turns every response body into a JSONObject or JSONArray
 * through JsonResponseBodyConverter. Void bodies are left to Retrofit's built-in converter.
 */
package vng.com.gtsdk.core.network.convert;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

public class JsonConvertFactory extends Converter.Factory {
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == Void.class) {
            return null;
        }
        return new JsonResponseBodyConverter<>();
    }
}
