/*
 * Flattens the client settings into a Parcel and rebuilds them as their Parcelable creator.
 * writeToParcel and createFromParcel must handle the same fields in the same order, because a
 * Parcel stores no field names. Scopes travel as their string forms, so a rebuilt object holds
 * strings rather than the original scope objects.
 */
package com.google.android.gms.common.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes ClientSettings$ParcelableClientSettings to a Parcel and reads it back (its CREATOR):
 * version code, account name, scopes (strings), option flags and client label, in that order.
 */
public class ParcelableClientSettingsCreator implements Parcelable.Creator<ClientSettings$ParcelableClientSettings> {

    static void writeToParcel(ClientSettings$ParcelableClientSettings settings, Parcel parcel, int flags) {
        parcel.writeInt(settings.getVersionCode());
        parcel.writeString(settings.getAccountName());
        // getScopes must not return null, because toStrings iterates over it directly.
        parcel.writeStringList(toStrings(settings.getScopes()));
        parcel.writeInt(settings.getOptionFlags());
        parcel.writeString(settings.getClientLabel());
    }

    private static List<String> toStrings(List<?> scopes) {
        List<String> list = new ArrayList<>();
        for (Object scope : scopes) {
            list.add(String.valueOf(scope));
        }
        return list;
    }

    @Override
    public ClientSettings$ParcelableClientSettings createFromParcel(Parcel parcel) {
        int versionCode = parcel.readInt();
        String accountName = parcel.readString();
        List<String> scopes = new ArrayList<>();
        // readStringList fills the list it is given, which is why an empty list is created just
        // before.
        parcel.readStringList(scopes);
        int optionFlags = parcel.readInt();
        String clientLabel = parcel.readString();
        return new ClientSettings$ParcelableClientSettings(versionCode, accountName, scopes, optionFlags, clientLabel);
    }

    @Override
    public ClientSettings$ParcelableClientSettings[] newArray(int size) {
        return new ClientSettings$ParcelableClientSettings[size];
    }
}
