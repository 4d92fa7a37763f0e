/*
 * Reads a Retrofit response body fully into one string, logs it, and parses it as a JSONObject or
 * JSONArray depending on which JSON value comes first. Any failure, including an empty body or a
 * bare scalar, produces an empty JSONObject instead of an exception, so callers always get a JSON
 * container back.
 */
package vng.com.gtsdk.core.network.convert;

import java.io.BufferedReader;
import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import retrofit2.Converter;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.ErrorCode;
import vng.com.gtsdk.core.helper.Utils;

/**
 * Convert data response to JSONObject or JSONArray or JSONObject with the empty type
 */
public class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    /**
     * Get the response from the API, then convert it to the JSONObject or JSONArray or JSONObject with the empty type if data error.
     *
     * @param value : ResponseBody
     * @return T : JSONObject or JSONArray or JSONObject
     */
    @Override
    public T convert(ResponseBody value) throws IOException {
        BufferedReader reader = new BufferedReader(value.charStream());
        StringBuilder stringBuilder = new StringBuilder();
        String inputLine;
        // readLine drops line terminators, so lines are joined with no separator; outside string
        // literals that is only whitespace, so the JSON structure is unchanged.
        while ((inputLine = reader.readLine()) != null)
            stringBuilder.append(inputLine);
        reader.close();
        // Closing the body after the read releases the connection; the body cannot be read a
        // second time.
        value.close();
        Utils.printLog("response data: " + stringBuilder.toString());

        try {
            String result = stringBuilder.toString();
            // nextValue looks only at the first value to choose the target type; the matching
            // constructor below then parses the whole string again.
            Object json = new JSONTokener(result).nextValue();
            if (json instanceof JSONObject) {
                return (T) new JSONObject(result);
            } else if (json instanceof JSONArray) {
                return (T) new JSONArray(result);
            } else {
                // For a scalar body such as "ok" or 42, this constructor throws, so control moves
                // to the catch and an empty object is returned.
                return (T) new JSONObject(result);
            }
        } catch (Throwable t) {
            String message = ErrorCode.WRONG_DATA_CODE.getErrorCodeWithPrefix(Utils.getString(R.string.dataErrorMessage));
            Utils.printLog(message);
            Utils.printLog(t.getMessage());

            // Callers get an empty object on bad data, so a missing key in the result is their
            // only sign of failure.
            return (T) new JSONObject();
        }
    }

}
