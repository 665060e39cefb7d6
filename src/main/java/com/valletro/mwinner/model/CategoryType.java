/*
 * Holds a category's code, parent code, name, icon url, description and url as public fields.
 */
package com.valletro.mwinner.model;

import android.content.Intent;

public class CategoryType extends Intent {
    public String code;
    public String name;
    public String parentCode;
    public String iconUrl;
    public String description;
    public String url;
}
