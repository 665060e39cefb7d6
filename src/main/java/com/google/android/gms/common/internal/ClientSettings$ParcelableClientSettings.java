/*
 * Carries an account name, scope list, option flags, client label and version code across a
 * Parcel. Writing is delegated to ParcelableClientSettingsCreator, and CREATOR is the field
 * Android reads to rebuild instances.
 */
package com.google.android.gms.common.internal;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.ArrayList;
import java.util.List;

public final class ClientSettings$ParcelableClientSettings
        implements SafeParcelable {

    public static final ParcelableClientSettingsCreator CREATOR =
            new ParcelableClientSettingsCreator();
    private final String accountName;
    private final String clientLabel;
    private final int optionFlags;
    private final List scopes;
    private final int versionCode;

    ClientSettings$ParcelableClientSettings(int versionCode, String accountName, List list, int optionFlags, String clientLabel) {
        scopes = new ArrayList();
        this.versionCode = versionCode;
        this.accountName = accountName;
        // Copies the caller's list, so later changes to it never reach this object; a null list
        // throws NullPointerException here.
        scopes.addAll(list);
        this.optionFlags = optionFlags;
        this.clientLabel = clientLabel;
    }

    @Override
    public int describeContents() {
        // Zero declares no special contents such as file descriptors.
        return 0;
    }

    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ParcelableClientSettingsCreator.writeToParcel(this, parcel, flags);
    }

    public int getOptionFlags() {
        return optionFlags;
    }

    public String getClientLabel() {
        return clientLabel;
    }

    public List getScopes() {
        // Hands out a fresh copy so callers cannot alter the stored scopes.
        return new ArrayList(scopes);
    }

    public String getAccountName() {
        return accountName;
    }
}
