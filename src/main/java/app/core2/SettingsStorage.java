/*
 * Loads and saves the app's settings as an AppComponent in the private "prefs" shared preferences.
 * Scalars are stored as ints, and each list is stored as Gson JSON under its own key. loadSettings
 * fills every list and falls back to an empty list when a key is missing; for categories it falls
 * back to the bundled category.json asset instead. Each save method writes back only the keys for
 * one part of the component, so callers choose what to persist after a change.
 */
package app.core2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.AppUtils;
import app.model.AppComponent;
import app.model.Author;
import app.model.VideoInfo2;

public class SettingsStorage
{

	public static AppComponent loadSettings(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		AppComponent component = new AppComponent();
		// Absent keys give the defaults: language index 2, mode 0 and selected index -1.
		component.languageIndex = prefs.getInt("b000", 2);
		component.mode = prefs.getInt("b001", 0);
		component.selectedIndex = prefs.getInt("b009", -1);
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.disableHtmlEscaping();
		Gson gson = gsonBuilder.create();
		String primaryJson = prefs.getString("b002", "");
		// Arrays.asList is fixed-size, so the result is copied into an ArrayList that callers can
		// add to and remove from.
		if (!primaryJson.isEmpty())
			component.primaryVideos = new ArrayList<>(Arrays.asList((VideoInfo2[])gson.fromJson(primaryJson, VideoInfo2[].class)));
		else {
			component.primaryVideos = new ArrayList<>();
		}

		String secondaryJson = prefs.getString("b003", "");
		if (!secondaryJson.isEmpty()) {
			component.secondaryVideos = new ArrayList<>(Arrays.asList((VideoInfo2[])gson.fromJson(secondaryJson, VideoInfo2[].class)));
		} else {
			component.secondaryVideos = new ArrayList<>();
		}
		String tertiaryJson = prefs.getString("b004", "");
		if (!tertiaryJson.isEmpty()) {
			component.tertiaryVideos = new ArrayList<>(Arrays.asList((VideoInfo2[])gson.fromJson(tertiaryJson, VideoInfo2[].class)));
		} else {
			component.tertiaryVideos = new ArrayList<>();
		}
		String categoriesJson = prefs.getString("b008", "");
		try {

			// An empty value is thrown to reach the same asset fallback that runs when Gson fails
			// to parse the stored JSON.
			if (categoriesJson.isEmpty()) {
				throw new Exception();
			}
			component.categories = new ArrayList(Arrays.asList((Author[])gson.fromJson(categoriesJson, Author[].class)));
		} catch (Exception e) {
			// no stored categories: load the defaults from the assets
			AppUtils.logWarning("D", "category null");
			try {
				// The list is created before reading, so an IO or JSON failure leaves categories
				// non-null, holding any entries added before the error.
				component.categories = new ArrayList();
				StringBuilder builder = new StringBuilder();
				AssetManager assets = context.getAssets();
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open("category.json")))) {

				String line;
				// Lines are joined without separators, which is harmless here because line breaks
				// in JSON are only whitespace.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				}

				JSONObject root = new JSONObject(builder.toString());
				JSONArray groups = root.optJSONArray("Data");
				// Each group in Data has a Catg array, and every category copies its group's Name
				// and GID; a group with GID g1 and two categories yields two Authors, both with
				// groupId g1.
				for (int i = 0; i < groups.length(); i++) {
					JSONObject group = groups.optJSONObject(i);
					JSONArray groupCategories = group.optJSONArray("Catg");
					for (int j = 0; j < groupCategories.length(); j++) {
						Author category = new Author();
						JSONObject categoryJson = groupCategories.optJSONObject(j);
						category.id = categoryJson.optString("ID");
						category.name = categoryJson.optString("Name");
						category.iconUrl = categoryJson.optString("Icon_Url");
						category.group = categoryJson.optString("Group");
						category.groupName = group.optString("Name");
						category.groupId = group.optString("GID");
						component.categories.add(category);
					}
				}
			} catch (IOException ioException) {
				ioException.printStackTrace();
			} catch (JSONException jsonException) {
				jsonException.printStackTrace();
			}
		}
		String favoritesJson = prefs.getString("b005", "");
		if (!favoritesJson.isEmpty()) {
			component.favorites = new ArrayList(Arrays.asList((Author[])gson.fromJson(favoritesJson, Author[].class)));
		} else {
			component.favorites = new ArrayList<>();
		}
		String bookmarksJson = prefs.getString("b006", "");
		if (!bookmarksJson.isEmpty()) {
			component.bookmarks = new ArrayList<>(Arrays.asList((VideoInfo2[])gson.fromJson(bookmarksJson, VideoInfo2[].class)));
		} else {
			component.bookmarks = new ArrayList<>();
		}
		String tagsJson = prefs.getString("b007", "");
		if (!tagsJson.isEmpty()) {
			component.tags = new ArrayList<>(Arrays.asList((String[])gson.fromJson(tagsJson, String[].class)));
		} else {
			component.tags = new ArrayList<>();
		}
		return component;
	}

	public static void saveSelectedIndex(Context context, AppComponent component)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
		editor.putInt("b009", component.selectedIndex);
		// commit writes synchronously and returns a result, unlike the apply used by the other
		// save methods, which updates memory at once and writes to disk in the background.
		editor.commit();
	}

	/**
	 * Favorites are written under b005, the key that loadSettings reads them back from.
	 */
	public static void saveFavorites(Context context, AppComponent component)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.disableHtmlEscaping();
		Gson gson = gsonBuilder.create();
		editor.putString("b005", gson.toJson(component.favorites));
		editor.apply();
	}

	public static void saveCategories(Context context, AppComponent component)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.disableHtmlEscaping();
		Gson gson = gsonBuilder.create();
		editor.putString("b008", gson.toJson(component.categories));
		editor.apply();
	}

	public static void saveTags(Context context, AppComponent component)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.disableHtmlEscaping();
		Gson gson = gsonBuilder.create();
		editor.putString("b007", gson.toJson(component.tags));
		editor.apply();
	}

	public static void saveBookmarks(Context context, AppComponent component)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.disableHtmlEscaping();
		Gson gson = gsonBuilder.create();
		editor.putString("b006", gson.toJson(component.bookmarks));
		editor.apply();
	}

	/**
	 * The three video lists go into one editor, so they are applied together.
	 */
	public static void saveLists(Context context, AppComponent component)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.disableHtmlEscaping();
		Gson gson = gsonBuilder.create();
		editor.putString("b002", gson.toJson(component.primaryVideos));
		editor.putString("b003", gson.toJson(component.secondaryVideos));
		editor.putString("b004", gson.toJson(component.tertiaryVideos));
		editor.apply();
	}
}
