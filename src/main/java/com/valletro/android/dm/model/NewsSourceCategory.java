/*
 * Factory that fills a new category with name, ID, sources and a drawable id as extras.
 */
package com.valletro.android.dm.model;

import android.content.Intent;

public class NewsSourceCategory extends Intent {

    public static NewsSourceCategory getNewsSourceCategory(String name, String id, String sources, int idInInt) {
        NewsSourceCategory category = new NewsSourceCategory();
        category.putExtra("Name", name);
        category.putExtra("ID", id);
        category.putExtra("Sources", sources);
        category.putExtra("drawable_id", idInInt);
        // Both flags start as empty strings rather than being left absent.
        category.putExtra("bIsNews", "");
        category.putExtra("bIsStar", "");
        return category;
    }
}
