package jp.cyriria.sdk.models;

import com.google.gson.Gson;

import java.util.List;

/**
 * A list of models; toString() gives it as a JSON array.
 */
public class ModelList<T extends Model> {
	private final List<T> list;

	public ModelList(List<T> list) {
		this.list = list;
	}

	public List<T> getList() {
		return list;
	}

	@Override
	public String toString() {
		return new Gson().toJson(list);
	}
}
