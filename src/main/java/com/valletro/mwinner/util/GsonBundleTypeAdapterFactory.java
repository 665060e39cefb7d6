/*
 * Lets Gson turn an Android Bundle into a JSON object and back. create hands out an adapter only
 * for Bundle types. On write, each key is emitted with its value serialized by the same Gson under
 * the value's runtime class. On read, the JSON is walked into an ordered list of key/value pairs,
 * and buildBundle then copies them into a new Bundle with typed put calls. Strings, numbers,
 * booleans and non-empty arrays whose first element is a string or an int-sized whole number are
 * accepted, while arrays of other kinds and nested objects are rejected with an IOException.
 */
package com.valletro.mwinner.util;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GsonBundleTypeAdapterFactory implements TypeAdapterFactory {

	@Override
	public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
		// Returning null tells Gson that this factory does not handle the type, so Gson moves on
		// to its other factories.
		if (!Bundle.class.isAssignableFrom(typeToken.getRawType())) {
			return null;
		}

		TypeAdapter<Bundle> typeAdapter = new TypeAdapter<Bundle>() {
			@Override
			public void write(JsonWriter out, Bundle value) throws IOException {
				if (value == null) {
					out.nullValue();
					return;
				}

				out.beginObject();

				for (String key : value.keySet()) {
					out.name(key);
					// Null entries become JSON null. Other values go through gson with their
					// runtime class, so a nested Bundle comes back into this adapter and other
					// objects use whatever adapter Gson has for that class.
					Object keyValue = value.get(key);

					if (keyValue == null) {
						out.nullValue();
						continue;
					}
					gson.toJson(keyValue, keyValue.getClass(), out);
				}

				out.endObject();
			}

			@Override
			public Bundle read(JsonReader in) throws IOException {
				// Only null or an object is accepted at the top level; a bare array or primitive
				// throws an IOException naming the JSON path.
				switch (in.peek()) {
					case NULL:
						in.nextNull();
						return null;
					case BEGIN_OBJECT:
						return buildBundle(readObject(in));
					default:
						throw new IOException("expecting object: " + in.getPath());
				}
			}

			// A list of pairs rather than a map keeps the JSON order and any repeated key; in
			// buildBundle a later duplicate overwrites the earlier one in the Bundle.
			private List<Pair<String, Object>> readObject(JsonReader in) throws IOException {
				List<Pair<String, Object>> objectMap = new ArrayList<>();
				in.beginObject();
				while (in.peek() != JsonToken.END_OBJECT) {
					switch (in.peek()) {
						case NAME:
							String entryKey = in.nextName();
							Object entryValue = readValue(in);
							objectMap.add(new Pair<String, Object>(entryKey, entryValue));
							break;
						case END_OBJECT:
							break;
						default:
							throw new IOException("expecting object: " + in.getPath());
					}
				}
				in.endObject();
				return objectMap;
			}

			private List readList(JsonReader in) throws IOException {
				List list = new ArrayList();
				in.beginArray();
				while (in.peek() != JsonToken.END_ARRAY) {
					list.add(readValue(in));
				}
				in.endArray();
				return list;
			}

			// Nested objects come back as lists of pairs and arrays as plain lists, so buildBundle
			// sees both as ArrayList.
			private Object readValue(JsonReader in) throws IOException {
				switch (in.peek()) {
					case STRING:
						return in.nextString();
					case NUMBER:
						return readNumber(in);
					case BOOLEAN:
						return in.nextBoolean();
					case NULL:
						in.nextNull();
						return null;
					case BEGIN_OBJECT:
						return readObject(in);
					case BEGIN_ARRAY:
						return readList(in);
					default:
						throw new IOException("expecting value: " + in.getPath());

				}
			}

			private Object readNumber(JsonReader in) throws IOException {
				// JsonReader returns the number's literal text, which keeps the difference between
				// 3 and 3.0 visible to the check below.
				String number = in.nextString();
				double value = Double.parseDouble(number);
				// A number written without a point or an exponent is whole. For example, 3 becomes
				// Integer 3 and 5000000000 becomes Long, while 3.0, as a double is written, and 2.5
				// stay Double.
				if (number.matches("-?\\d+")) {
					// Whole numbers pass through the double, so digit strings beyond the long
					// range clamp to Long.MAX_VALUE or Long.MIN_VALUE under Java's narrowing
					// rules.
					long longValue = (long) value;
					if (longValue >= Integer.MIN_VALUE && longValue <= Integer.MAX_VALUE) {
						return (int) longValue;
					}
					return longValue;
				}

				return value;
			}

			private Bundle buildBundle(List<Pair<String, Object>> objectMap) throws IOException {
				Bundle bundle = new Bundle();
				for (Pair<String, Object> pair : objectMap) {
					String key = pair.first;
					Object value = pair.second;

					if (value instanceof Boolean) {
						bundle.putBoolean(key, (Boolean) value);
					} else if (value instanceof String) {
						bundle.putString(key, (String) value);
					} else if (value instanceof Integer) {
						bundle.putInt(key, (Integer) value);
					} else if (value instanceof Long) {
						bundle.putLong(key, (Long) value);
					} else if (value instanceof Double) {
						bundle.putDouble(key, (Double) value);
					} else if (value instanceof Parcelable) {
						bundle.putParcelable(key, (Parcelable) value);
					} else if (value instanceof ArrayList) {
						ArrayList list = (ArrayList) value;
						if (list.size() <= 0) {
							throw new IOException("Empty List, cannot identify");
						} else if (list.get(0) instanceof String) {
							bundle.putStringArrayList(key, list);
						} else if (list.get(0) instanceof Integer) {
							bundle.putIntegerArrayList(key, list);
						} else {
							throw new IOException("Not Supported List type: " + list.get(0).getClass().getSimpleName());
						}
					} else if (value instanceof int[]) {
						bundle.putIntArray(key, (int[]) value);
					} else if (value instanceof String[]) {
						bundle.putStringArray(key, (String[]) value);
					} else if (value instanceof float[]) {
						bundle.putFloatArray(key, (float[]) value);
					} else {
						throw new IOException("Not Supported Type: key: " + key + ", value: " + value + " , className: " + value.getClass().getSimpleName());
					}
				}
				return bundle;
			}
		};

		return (TypeAdapter) typeAdapter;
	}
}
