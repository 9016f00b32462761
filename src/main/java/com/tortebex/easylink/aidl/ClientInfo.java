/*
 * Carries the caller's package name and client id across the Binder to the EasyLink service.
 * writeToParcel and the Parcel constructor must use the same order, packageName then clientId, or
 * the two values swap on the other side.
 */
package com.tortebex.easylink.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Who calls the EasyLink service: package name and client id.
 */
public class ClientInfo implements Parcelable {
    private String packageName;
    private String clientId;

    public ClientInfo() {
    }

    protected ClientInfo(Parcel in) {
        packageName = in.readString();
        clientId = in.readString();
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(clientId);
    }

    @Override
    public int describeContents() {
        // The object holds no file descriptors, so no content flags are set.
        return 0;
    }

    /**
     * IEasyLinkService's stub calls this after reading a non-zero presence int to rebuild the
     * caller's ClientInfo.
     */
    public static final Creator<ClientInfo> CREATOR = new Creator<ClientInfo>() {
        @Override
        public ClientInfo createFromParcel(Parcel in) {
            return new ClientInfo(in);
        }

        @Override
        public ClientInfo[] newArray(int size) {
            return new ClientInfo[size];
        }
    };
}
