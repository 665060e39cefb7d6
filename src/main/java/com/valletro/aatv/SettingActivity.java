/*
 * Declares an empty activity that takes all its behaviour from BaseActivity.
 */
package com.valletro.aatv;

public class SettingActivity extends BaseActivity {}
