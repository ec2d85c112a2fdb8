package com.valnofen.alyt.oweathermaplib;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Previsione di un giorno (temperature del giorno, minima, massima, mattina, sera, notte e
 * condizione), riempita da OWMJsonParser. Come WeatherInfo, l'ordine di writeToParcel e
 * readFromParcel deve coincidere campo per campo.
 * (Sostituisce la classe della libreria Open Weather Map, che nessun registro distribuisce.)
 */
public class ForecastInfo implements Parcelable {

	String mDate = "";
	Double mDayTemperature = 0.0;
	Double mMinTemperature = 0.0;
	Double mMaxTemperature = 0.0;
	Double mMorningTemperature = 0.0;
	Double mEveningTemperature = 0.0;
	Double mNightTemperature = 0.0;
	String mPressure = "";
	String mHumidity = "";
	int mWeatherId;
	String mMain = "";
	String mDescription = "";
	String mIcon = "";

	public ForecastInfo() {
	}

	public ForecastInfo(Parcel in) {
		readFromParcel(in);
	}

	public void setmDate(String mDate) {
		this.mDate = mDate;
	}

	public void setmDayTemperature(Double mDayTemperature) {
		this.mDayTemperature = mDayTemperature;
	}

	/**
	 * La temperatura del giorno.
	 */
	public Double getmTemperature() {
		return mDayTemperature;
	}

	public Double getmMinTemperature() {
		return mMinTemperature;
	}

	public void setmMinTemperature(Double mMinTemperature) {
		this.mMinTemperature = mMinTemperature;
	}

	public Double getmMaxTemperature() {
		return mMaxTemperature;
	}

	public void setmMaxTemperature(Double mMaxTemperature) {
		this.mMaxTemperature = mMaxTemperature;
	}

	public void setmMorningTemperature(Double mMorningTemperature) {
		this.mMorningTemperature = mMorningTemperature;
	}

	public void setmEveningTemperature(Double mEveningTemperature) {
		this.mEveningTemperature = mEveningTemperature;
	}

	public void setmNightTemperature(Double mNightTemperature) {
		this.mNightTemperature = mNightTemperature;
	}

	public void setmPressure(String mPressure) {
		this.mPressure = mPressure;
	}

	public void setmHumidity(String mHumidity) {
		this.mHumidity = mHumidity;
	}

	/**
	 * Il codice della condizione (per esempio "500"), come lo da' il servizio.
	 */
	public void setmWeatherId(String mWeatherId) {
		this.mWeatherId = Integer.parseInt(mWeatherId);
	}

	public int getmWeatherId() {
		return mWeatherId;
	}

	public void setmMain(String mMain) {
		this.mMain = mMain;
	}

	public void setmDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	public String getmIcon() {
		return mIcon;
	}

	public void setmIcon(String mIcon) {
		this.mIcon = mIcon;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mDate);
		dest.writeDouble(mDayTemperature);
		dest.writeDouble(mMinTemperature);
		dest.writeDouble(mMaxTemperature);
		dest.writeDouble(mMorningTemperature);
		dest.writeDouble(mEveningTemperature);
		dest.writeDouble(mNightTemperature);
		dest.writeString(mPressure);
		dest.writeString(mHumidity);
		dest.writeInt(mWeatherId);
		dest.writeString(mMain);
		dest.writeString(mDescription);
		dest.writeString(mIcon);
	}

	private void readFromParcel(Parcel in) {
		mDate = in.readString();
		mDayTemperature = in.readDouble();
		mMinTemperature = in.readDouble();
		mMaxTemperature = in.readDouble();
		mMorningTemperature = in.readDouble();
		mEveningTemperature = in.readDouble();
		mNightTemperature = in.readDouble();
		mPressure = in.readString();
		mHumidity = in.readString();
		mWeatherId = in.readInt();
		mMain = in.readString();
		mDescription = in.readString();
		mIcon = in.readString();
	}

	public static final Parcelable.Creator<ForecastInfo> CREATOR = new Parcelable.Creator<ForecastInfo>() {
		public ForecastInfo createFromParcel(Parcel in) {
			return new ForecastInfo(in);
		}

		public ForecastInfo[] newArray(int size) {
			return new ForecastInfo[size];
		}
	};

	@Override
	public String toString() {
		return "ForecastInfo [mDate=" + mDate + ", mDayTemperature=" + mDayTemperature
				+ ", mMinTemperature=" + mMinTemperature + ", mMaxTemperature=" + mMaxTemperature
				+ ", mWeatherId=" + mWeatherId + ", mMain=" + mMain + ", mDescription=" + mDescription
				+ ", mIcon=" + mIcon + "]";
	}
}
