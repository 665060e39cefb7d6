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

/**
 * Every key lives in the private "prefs" file. The same GsonBuilder setup is repeated in each
 * method, so saved JSON parses back with the matching configuration.
 */
public class SettingsStorage
{

	public static AppComponent loadSettings(Context paramContext)
	{
		SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		AppComponent localAppComponent = new AppComponent();
		// Defaults when a key was never written: language index 2, mode 0, selected index -1.
		localAppComponent.languageIndex = localSharedPreferences.getInt("b000", 2);
		localAppComponent.mode = localSharedPreferences.getInt("b001", 0);
		localAppComponent.selectedIndex = localSharedPreferences.getInt("b009", -1);
		GsonBuilder localGsonBuilder = new GsonBuilder();
		localGsonBuilder.disableHtmlEscaping();
		Gson localGson = localGsonBuilder.create();
		String primaryJson = localSharedPreferences.getString("b002", "");
		// An empty string means nothing was saved, and the result is an empty list. Gson parse
		// failures for this key are not caught here and reach the caller. Results are copied into
		// an ArrayList because Arrays.asList is fixed-size.
		if (!primaryJson.isEmpty())
			localAppComponent.primaryVideos = new ArrayList<>(Arrays.asList((VideoInfo2[])localGson.fromJson(primaryJson, VideoInfo2[].class)));
		else {
			localAppComponent.primaryVideos = new ArrayList<>();
		}

		String secondaryJson = localSharedPreferences.getString("b003", "");
		if (!secondaryJson.isEmpty()) {
			localAppComponent.secondaryVideos = new ArrayList<>(Arrays.asList((VideoInfo2[])localGson.fromJson(secondaryJson, VideoInfo2[].class)));
		} else {
			localAppComponent.secondaryVideos = new ArrayList<>();
		}
		String tertiaryJson = localSharedPreferences.getString("b004", "");
		if (!tertiaryJson.isEmpty()) {
			localAppComponent.tertiaryVideos = new ArrayList<>(Arrays.asList((VideoInfo2[])localGson.fromJson(tertiaryJson, VideoInfo2[].class)));
		} else {
			localAppComponent.tertiaryVideos = new ArrayList<>();
		}
		String categoriesJson = localSharedPreferences.getString("b008", "");
		// An empty value is turned into an exception, so missing and unparsable stored categories
		// both take the asset path below.
		try {

			if (categoriesJson.isEmpty()) {
				throw new Exception();
			}
			localAppComponent.categories = new ArrayList(Arrays.asList((Author[])localGson.fromJson(categoriesJson, Author[].class)));
		} catch (Exception localException) {
			// no stored categories: load the defaults from the assets
			AppUtils.logWarning("D", "category null");
			try {
				// The list is reset before reading. After an IO or JSON failure it stays non-null,
				// holding whatever categories were added before the failure.
				localAppComponent.categories = new ArrayList();
				StringBuilder localStringBuilder = new StringBuilder();
				AssetManager localAssetManager = paramContext.getAssets();
				try (BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(localAssetManager.open("category.json")))) {

				String line;
				// Lines are joined without separators. This is harmless for JSON, where line
				// breaks are only whitespace.
				while ((line = localBufferedReader.readLine()) != null) {
					localStringBuilder.append(line);
				}
				}

				JSONObject localJSONObject = new JSONObject(localStringBuilder.toString());
				JSONArray localJSONArray1 = localJSONObject.optJSONArray("Data");
				// Expected shape is Data, an array of groups. Each group has GID, Name and a Catg
				// array, and every category copies its group's Name and GID. optString yields ""
				// for missing keys.
				for (int i = 0; i < localJSONArray1.length(); i++) {
					JSONObject localObject = localJSONArray1.optJSONObject(i);
					JSONArray localJSONArray2 = localObject.optJSONArray("Catg");
					for (int j = 0; j < localJSONArray2.length(); j++) {
						Author localCategory = new Author();
						JSONObject localJSONObject2 = localJSONArray2.optJSONObject(j);
						localCategory.id = localJSONObject2.optString("ID");
						localCategory.name = localJSONObject2.optString("Name");
						localCategory.iconUrl = localJSONObject2.optString("Icon_Url");
						localCategory.group = localJSONObject2.optString("Group");
						localCategory.groupName = localObject.optString("Name");
						localCategory.groupId = localObject.optString("GID");
						localAppComponent.categories.add(localCategory);
					}
				}
			} catch (IOException localIOException) {
				// The asset defaults are never written back here. They are re-read on every load
				// until saveCategories stores a list.
				localIOException.printStackTrace();
			} catch (JSONException localJSONException) {
				localJSONException.printStackTrace();
			}
		}
		String favoritesJson = localSharedPreferences.getString("b005", "");
		if (!favoritesJson.isEmpty()) {
			localAppComponent.favorites = new ArrayList(Arrays.asList((Author[])localGson.fromJson(favoritesJson, Author[].class)));
		} else {
			localAppComponent.favorites = new ArrayList<>();
		}
		String bookmarksJson = localSharedPreferences.getString("b006", "");
		if (!bookmarksJson.isEmpty()) {
			localAppComponent.bookmarks = new ArrayList<>(Arrays.asList((VideoInfo2[])localGson.fromJson(bookmarksJson, VideoInfo2[].class)));
		} else {
			localAppComponent.bookmarks = new ArrayList<>();
		}
		String tagsJson = localSharedPreferences.getString("b007", "");
		if (!tagsJson.isEmpty()) {
			localAppComponent.tags = new ArrayList<>(Arrays.asList((String[])localGson.fromJson(tagsJson, String[].class)));
		} else {
			localAppComponent.tags = new ArrayList<>();
		}
		return localAppComponent;
	}

	/**
	 * commit writes synchronously. The other save methods use apply, which updates memory at once
	 * and writes later.
	 */
	public static void saveSelectedIndex(Context paramContext, AppComponent paramAppComponent)
	{
		SharedPreferences.Editor localEditor = paramContext.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
		localEditor.putInt("b009", paramAppComponent.selectedIndex);
		localEditor.commit();
	}

	public static void saveFavorites(Context paramContext, AppComponent paramAppComponent)
	{
		SharedPreferences.Editor localEditor = paramContext.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
		GsonBuilder localGsonBuilder = new GsonBuilder();
		localGsonBuilder.disableHtmlEscaping();
		Gson localGson = localGsonBuilder.create();
		localEditor.putString("b005", localGson.toJson(paramAppComponent.favorites));
		localEditor.apply();
	}

	public static void saveCategories(Context paramContext, AppComponent paramAppComponent)
	{
		SharedPreferences.Editor localEditor = paramContext.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
		GsonBuilder localGsonBuilder = new GsonBuilder();
		localGsonBuilder.disableHtmlEscaping();
		Gson localGson = localGsonBuilder.create();
		localEditor.putString("b008", localGson.toJson(paramAppComponent.categories));
		localEditor.apply();
	}

	public static void saveTags(Context paramContext, AppComponent paramAppComponent)
	{
		SharedPreferences.Editor localEditor = paramContext.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
		GsonBuilder localGsonBuilder = new GsonBuilder();
		localGsonBuilder.disableHtmlEscaping();
		Gson localGson = localGsonBuilder.create();
		localEditor.putString("b007", localGson.toJson(paramAppComponent.tags));
		localEditor.apply();
	}

	public static void saveBookmarks(Context paramContext, AppComponent paramAppComponent)
	{
		SharedPreferences.Editor localEditor = paramContext.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
		GsonBuilder localGsonBuilder = new GsonBuilder();
		localGsonBuilder.disableHtmlEscaping();
		Gson localGson = localGsonBuilder.create();
		localEditor.putString("b006", localGson.toJson(paramAppComponent.bookmarks));
		localEditor.apply();
	}

	/**
	 * All three video lists go in one edit, so they are applied together.
	 */
	public static void saveLists(Context paramContext, AppComponent paramAppComponent)
	{
		SharedPreferences.Editor localEditor = paramContext.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
		GsonBuilder localGsonBuilder = new GsonBuilder();
		localGsonBuilder.disableHtmlEscaping();
		Gson localGson = localGsonBuilder.create();
		localEditor.putString("b002", localGson.toJson(paramAppComponent.primaryVideos));
		localEditor.putString("b003", localGson.toJson(paramAppComponent.secondaryVideos));
		localEditor.putString("b004", localGson.toJson(paramAppComponent.tertiaryVideos));
		localEditor.apply();
	}
}
