/*
 * Maps org.json values onto entity classes with Gson by turning them back into JSON text first;
 * jsonToList builds a List-of-cls type at runtime so Gson knows the element class despite erasure.
 */
package com.briroza.factoryfamily.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON 解析：JSON 的键即实体的字段名
 */
public class JsonAnaUtils {

	public static <T> List<T> jsonToList(Class<T> cls, JSONArray array) {
		return new Gson().fromJson(array.toString(), TypeToken.getParameterized(List.class, cls).getType());
	}

	public static <T> T jsonToObject(Class<T> cls, JSONObject object) {
		return new Gson().fromJson(object.toString(), cls);
	}
}
