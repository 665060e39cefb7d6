package com.valletro.mwinner.model;

import com.valletro.model.IInfoDataModel;
import com.valletro.mwinner.AppConstants;

/**
 * Wraps an IInfoDataModel with the language and key it was built with. Ordering uses the first
 * language in AppConstants.DATA_MODEL_LANGUAGE, so lists sort the same way whatever mLang is.
 */
public class InfoDataModel implements Comparable<InfoDataModel> {

	/**
	 * Data model
	 */
	private IInfoDataModel mInfoDataModel;

	/**
	 * Language
	 */
	private int mLang;

	/**
	 * Key
	 */
	private CharSequence mKey;

	/**
	 * Constructor with IInfoDataModel, Language and Key
	 * 
	 * @param infoDataModel
	 *            IInfoDataModel
	 * @param lang
	 *            Language
	 * @param key
	 *            Key
	 */
	public InfoDataModel(IInfoDataModel infoDataModel, int lang, CharSequence key) {
		mInfoDataModel = infoDataModel;
		mLang = lang;
		mKey = key;
	}

	@Override
	public String toString() {
		// Shows the text in the language passed to the constructor. getStringValue() and
		// compareTo() ignore mLang.
		return mInfoDataModel.getStringValue(mLang);
	}

	public IInfoDataModel getModel() {
		return mInfoDataModel;
	}

	public CharSequence getKey() {
		return mKey;
	}

	/**
	 * Get String value
	 * 
	 * @return String value
	 */
	public String getStringValue() {
		return mInfoDataModel.getStringValue(AppConstants.DATA_MODEL_LANGUAGE[0]);
	}

	@Override
	public int compareTo(InfoDataModel another) {
		// mKey plays no part in the ordering, so two models with the same first-language text
		// compare as equal.
		return this.getStringValue().compareTo(another.getStringValue());
	}

}
