package com.lanrotix.lib.API;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An OAuth access token of the Nest API and its lifetime in seconds, as the token endpoint gives
 * them (access_token, expires_in).
 * (Stands in for the class of the Nest Android library, which no registry serves.)
 */
public class AccessToken implements Parcelable {

	private final String token;
	private final long expiresIn;

	public AccessToken(String token, long expiresIn) {
		this.token = token;
		this.expiresIn = expiresIn;
	}

	private AccessToken(Parcel in) {
		token = in.readString();
		expiresIn = in.readLong();
	}

	public String getToken() {
		return token;
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(token);
		dest.writeLong(expiresIn);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<AccessToken> CREATOR = new Parcelable.Creator<AccessToken>() {
		public AccessToken createFromParcel(Parcel in) {
			return new AccessToken(in);
		}

		public AccessToken[] newArray(int size) {
			return new AccessToken[size];
		}
	};
}
