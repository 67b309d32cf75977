package jp.cyriria.sdk.web;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import jp.cyriria.sdk.models.Model;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Answers a request whose response is one JSON object with the model T made from it. T is read
 * from the subclass's type argument, e.g. new ModelHttpResponseHandler&lt;AppProfile&gt;() {...}.
 */
public abstract class ModelHttpResponseHandler<T extends Model> extends CustomJsonHttpResponseHandler {

    public abstract void onSuccess(T model);

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        T model = new Gson().fromJson(response.toString(), type);
        onSuccess(model);
    }
}
