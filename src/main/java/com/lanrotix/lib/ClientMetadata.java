package com.lanrotix.lib;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The OAuth client registered with Nest: client id, client secret and redirect URL, passed to
 * {@link UserAuthActivity} for the authorization flow.
 * (Stands in for the class of the Nest Android library, which no registry serves.)
 */
public class ClientMetadata implements Parcelable {

	private final String clientID;
	private final String clientSecret;
	private final String redirectURL;

	public ClientMetadata(String clientID, String clientSecret, String redirectURL) {
		this.clientID = clientID;
		this.clientSecret = clientSecret;
		this.redirectURL = redirectURL;
	}

	private ClientMetadata(Parcel in) {
		clientID = in.readString();
		clientSecret = in.readString();
		redirectURL = in.readString();
	}

	public String getClientID() {
		return clientID;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public String getRedirectURL() {
		return redirectURL;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(clientID);
		dest.writeString(clientSecret);
		dest.writeString(redirectURL);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ClientMetadata> CREATOR = new Parcelable.Creator<ClientMetadata>() {
		public ClientMetadata createFromParcel(Parcel in) {
			return new ClientMetadata(in);
		}

		public ClientMetadata[] newArray(int size) {
			return new ClientMetadata[size];
		}
	};
}
