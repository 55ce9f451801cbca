/*
 * Wraps a bare JSON array of categories. The JsonAdapter annotation makes Gson use Reader whenever
 * this type is parsed, and Reader turns the array into the data list.
 */
package com.talbetec.angelwx.bean;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 某分类的下级分类列表。doFindLessonCategory 的回复是分类数组（选择分类页也按数组读），
 * 这里把整个数组读成 data。
 */
@JsonAdapter(ThreeLevelClassificationRetData.Reader.class)
public class ThreeLevelClassificationRetData {
	private List<ThreeLevelClassificationFirstData> data;

	public List<ThreeLevelClassificationFirstData> getData() {
		return data;
	}

	public static class Reader implements JsonDeserializer<ThreeLevelClassificationRetData> {
		public ThreeLevelClassificationRetData deserialize(JsonElement json, Type type,
				JsonDeserializationContext context) throws JsonParseException {
			ThreeLevelClassificationRetData ret = new ThreeLevelClassificationRetData();
			ret.data = new ArrayList<ThreeLevelClassificationFirstData>();
			// getAsJsonArray throws IllegalStateException when the reply is an object instead of
			// an array. An empty array gives an empty list, never null.
			for (JsonElement e : json.getAsJsonArray()) {
				// Each element goes through Gson's normal field binding, so
				// {"id":"3","knowledgeName":"Math"} becomes one item with id "3".
				ret.data.add((ThreeLevelClassificationFirstData) context.deserialize(e, ThreeLevelClassificationFirstData.class));
			}
			return ret;
		}
	}
}
