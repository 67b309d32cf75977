package jp.cyriria.sdk.web;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import jp.cyriria.sdk.models.Model;
import jp.cyriria.sdk.models.ModelList;

import org.apache.http.Header;
import org.json.JSONArray;

/**
 * Answers a request whose response is a JSON array with the list of models T made from it. T is
 * read from the subclass's type argument.
 */
public abstract class ListHttpResponseHandler<T extends Model> extends CustomJsonHttpResponseHandler {

    public abstract void onSuccess(ModelList<T> list);

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        List<T> models = new Gson().fromJson(response.toString(), TypeToken.getParameterized(List.class, type).getType());
        onSuccess(new ModelList<T>(models));
    }
}
