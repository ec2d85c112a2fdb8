/*
 * Holds one weather reading (position, conditions, temperatures, wind, city, time) plus two nested
 * ForecastInfo objects, and flattens it into an Android Parcel and back. Setters fill the fields,
 * and setmDataTimeText also parses the time text into mData, which isToday and isMidday then read.
 * writeToParcel and readFromParcel must handle the same fields in the same order, and unparceling
 * rebuilds the forecast list from the two nested objects. The static minOf and maxOf pick the
 * reading with the lowest or highest temperature from a list.
 */
package com.valnofen.alyt.oweathermaplib;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WeatherInfo implements Parcelable {
    /**
     * Field initializers have already run, so both forecast objects exist here. The list holds
     * those same references, so edits made through getmForecastInfo1 show in the list, but a later
     * setmForecastInfo1 or setmForecastInfo2 replaces only the field and not the list entry.
     */
    public WeatherInfo() {
        mforecastInfoList=new ArrayList<>();
        mforecastInfoList.add(mForecastInfo1);
        mforecastInfoList.add(mForecastInfo2);
    }

    /**
     * Used by CREATOR. Field initializers run first, then readFromParcel overwrites them from the
     * parcel.
     */
    public WeatherInfo(Parcel in) {
        readFromParcel(in);
    }


    public String getmDataTimeText() {
        return mDataTimeText;
    }

    /**
     * Keeps the raw text and parses it into mData with the shared format. If the text does not
     * match the pattern, mData becomes null and the error is logged, so isToday and isMidday
     * cannot use it.
     */
    public void setmDataTimeText(String mDataTimeText) {
        this.mDataTimeText = mDataTimeText;
        try {
            this.mData =format.parse(mDataTimeText);

        } catch (ParseException e) {
            this.mData = null;
            MyLog.e("WEATHER", e.getMessage(), e);
        }
    }

    /**
     * Numeric fields start at 0.0 and text fields at empty or placeholder strings, so a fresh
     * object has no null Double for writeToParcel to unbox.
     */
    Double mLongitudine = 0.0;
    Double mLatitudine = 0.0;
    String mWeatherId = "";
    String mMain = "";
    String mDescription = "";
    String mIcon = "";
    Double mTemperature = 0.0;
    String mPressure = "";
    String mHumidity = "";
    Double mMinTemperature = 0.0;
    Double mMaxTemperature = 0.0;
    String mSea_level = "0";
    String mGrnd_level = "0";
    Double mSpeed = 0.0;
    Double mDegrees = 0.0;
    int mCloudiness;
    /**
     * Uses a 24-hour clock and a fixed English locale, so parsing does not depend on the device
     * locale. Each instance has its own format object.
     */
    DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    String mCityId = "No_id";
    String mCityName = "No_name";
    String mDataTimeText;
    /**
     * Parsed form of mDataTimeText. It is null until setmDataTimeText succeeds, and it is not
     * written to the parcel.
     */
    Date mData;
	ForecastInfo mForecastInfo1 = new ForecastInfo();
	ForecastInfo mForecastInfo2 = new ForecastInfo();


	public ForecastInfo getmForecastInfo1() {
		return mForecastInfo1;
	}

	public void setmForecastInfo1(ForecastInfo mForecastInfo1) {
		this.mForecastInfo1 = mForecastInfo1;
	}

	public ForecastInfo getmForecastInfo2() {
		return mForecastInfo2;
	}

	public void setmForecastInfo2(ForecastInfo mForecastInfo2) {
		this.mForecastInfo2 = mForecastInfo2;
	}

	/**
	 * Stores the code and builds the icon address by appending the code and ".png" to a fixed
	 * base, so code 10d gives an address ending in /10d.png.
	 */
	protected void setIcon(String currentCode) {
        mIcon = currentCode;
        mCurrentConditionIconURL = "http://openweathermap.org/img/w/" + currentCode + ".png";
    }

    public Double getmLongitudine() {
        return mLongitudine;
    }

    public void setmLongitudine(Double mLongitudine) {
        this.mLongitudine = mLongitudine;
    }

    public Double getmLatitudine() {
        return mLatitudine;
    }

    public void setmLatitudine(Double mLatitudine) {
        this.mLatitudine = mLatitudine;
    }

    public String getmWeatherId() {
        return mWeatherId;
    }

    public void setmWeatherId(String mWeatherId) {
        this.mWeatherId = mWeatherId;
    }

    public String getmMain() {
        return mMain;
    }

    public void setmMain(String mMain) {
        this.mMain = mMain;
    }

    public String getmDescription() {
        return mDescription;
    }

    public void setmDescription(String mDescription) {
        this.mDescription = mDescription;

    }

    public Double getmTemperature() {
        return mTemperature;
    }

    public void setmTemperature(Double mTemperature) {
        this.mTemperature = mTemperature;
    }

    public String getmPressure() {
        return mPressure;
    }

    public void setmPressure(String mPressure) {
        this.mPressure = mPressure;
    }

    public String getmHumidity() {
        return mHumidity;
    }

    public void setmHumidity(String mHumidity) {
        this.mHumidity = mHumidity;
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

    public String getmSea_level() {
        return mSea_level;
    }

    public void setmSea_level(String mSea_level) {
        this.mSea_level = mSea_level;
    }

    public String getmGrnd_level() {
        return mGrnd_level;
    }

    public void setmGrnd_level(String mGrnd_level) {
        this.mGrnd_level = mGrnd_level;
    }

    public Double getmSpeed() {
        return mSpeed;
    }

    public void setmSpeed(Double mSpeed) {
        this.mSpeed = mSpeed;
    }

    public Double getmDegrees() {
        return mDegrees;
    }

    public void setmDegrees(Double mDegrees) {
        this.mDegrees = mDegrees;
    }

    public int getmCloudiness() {
        return mCloudiness;
    }

    public void setmCloudiness(int mCloudiness) {
        this.mCloudiness = mCloudiness;
    }

    public String getmCityId() {
        return mCityId;
    }

    public void setmCityId(String mCityId) {
        this.mCityId = mCityId;
    }

    public String getmCityName() {
        return mCityName;
    }

    public void setmCityName(String mCityName) {
        this.mCityName = mCityName;
    }

    public String getmDataTime() {
        return mDataTime;
    }

    public void setmDataTime(String mDataTime) {
        this.mDataTime = mDataTime;
    }

    /**
     * Kept apart from mDataTimeText. Only this time string is written to the parcel.
     */
    String mDataTime;

    private String mCurrentConditionIconURL = "";

    public String getmCurrentConditionIconURL() {
        return mCurrentConditionIconURL;
    }

    public void setmCurrentConditionIconURL(String mCurrentConditionIconURL) {
        this.mCurrentConditionIconURL = mCurrentConditionIconURL;

    }

    public String getmIcon() {
        return mIcon;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order and types here must match readFromParcel exactly, since a Parcel is read back by
        // position. Adding a field means adding it at the same spot in both methods.
        try {

            dest.writeString(this.mCityId);
            dest.writeString(this.mCityName);
            dest.writeInt(this.mCloudiness);
            dest.writeString(this.mCurrentConditionIconURL);
            dest.writeString(this.mDataTime);
            // writeDouble unboxes the Double, so a null set through a setter throws. The catch
            // logs the error and the fields after it are not written.
            dest.writeDouble(this.mDegrees);
            dest.writeString(this.mDescription);
            dest.writeString(this.mGrnd_level);
            dest.writeString(this.mHumidity);

            dest.writeString(this.mIcon);
            dest.writeDouble(this.mLatitudine);
            dest.writeDouble(this.mLongitudine);
            dest.writeString(this.mMain);
            dest.writeDouble(this.mMaxTemperature);
            dest.writeDouble(this.mMinTemperature);
            dest.writeString(this.mPressure);
            dest.writeString(this.mSea_level);
            dest.writeDouble(this.mSpeed);
            dest.writeDouble(this.mTemperature);
            dest.writeString(this.mWeatherId);
            // Nested objects are written with their class, and readFromParcel loads them with
            // ForecastInfo's class loader.
            dest.writeParcelable(this.mForecastInfo1,flags);
            dest.writeParcelable(this.mForecastInfo2, flags);
        } catch (Exception e) {
            	OWMLog.printStack(e);

        }
    }

    /**
     * Android requires this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<WeatherInfo> CREATOR = new Parcelable.Creator<WeatherInfo>() {
        public WeatherInfo createFromParcel(Parcel in) {
            return new WeatherInfo(in);
        }

        public WeatherInfo[] newArray(int size) {
            return new WeatherInfo[size];
        }
    };

    /**
     * Restores the fields in the order writeToParcel wrote them. mDataTimeText and mData are not
     * restored, so isToday and isMidday need setmDataTimeText to be called again.
     */
    private void readFromParcel(Parcel in) {
        try {

            this.mCityId = in.readString();
            this.mCityName = in.readString();
            this.mCloudiness = in.readInt();
            this.mCurrentConditionIconURL = in.readString();
            this.mDataTime = in.readString();
            this.mDegrees = in.readDouble();
            this.mDescription = in.readString();

            this.mGrnd_level = in.readString();
            this.mHumidity = in.readString();
            this.mIcon = in.readString();

            this.mLatitudine = in.readDouble();
            this.mLongitudine = in.readDouble();
            this.mMain = in.readString();
            this.mMaxTemperature = in.readDouble();
            this.mMinTemperature = in.readDouble();
            this.mPressure = in.readString();
            this.mSea_level = in.readString();
            this.mSpeed = in.readDouble();
            this.mTemperature = in.readDouble();
            this.mWeatherId = in.readString();
			// The list is rebuilt from the two unparceled forecasts. A list set through
			// setMforecastInfoList is not written to the parcel beyond these two entries.
			mforecastInfoList=new ArrayList<>();
            mForecastInfo1=in.readParcelable(ForecastInfo.class.getClassLoader());
            mForecastInfo2=in.readParcelable(ForecastInfo.class.getClassLoader());
			mforecastInfoList.add(mForecastInfo1);
			mforecastInfoList.add(mForecastInfo2);

        } catch (Exception e) {
            	OWMLog.printStack(e);

        }
    }

	private List<ForecastInfo> mforecastInfoList;

	public List<ForecastInfo> getMforecastInfoList() {
		return mforecastInfoList;
	}

	/**
	 * Replaces only the list. mForecastInfo1 and mForecastInfo2, which are what gets parceled,
	 * stay unchanged.
	 */
	public void setMforecastInfoList(List<ForecastInfo> fList) {
		this.mforecastInfoList = fList;
	}

	/**
	 * Compares the day of month of date and mData in the default time zone. mData must already be
	 * parsed, so setmDataTimeText must have succeeded.
	 */
	public boolean isToday(Date date){
		//set calendar
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		//pass date to calendar
		cal1.setTime(date);
		cal2.setTime(this.mData);
		//compare day of month only
		if(cal1.get(Calendar.DAY_OF_MONTH)==cal2.get(Calendar.DAY_OF_MONTH)){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * True only when mData's hour in the default time zone is 12, so 12:59 counts but 11:59 and
	 * 13:00 do not. It needs mData to be set.
	 */
	public boolean isMidday(){
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(this.mData);

		if(cal1.get(Calendar.HOUR_OF_DAY)==12){
			return true;
		}else{
			return false;
		}

	}

	@Override
	public String toString() {
		return "WeatherInfo [mLongitudine=" + mLongitudine + ", mLatitudine="
				+ mLatitudine + ", mWeatherId=" + mWeatherId + ", mMain="
				+ mMain + ", mDescription=" + mDescription + ", mIcon="
				+ mIcon + ", mTemperature=" + mTemperature + ", mPressure="
				+ mPressure + ", mHumidity=" + mHumidity + ", mMinTemperature="
				+ mMinTemperature + ", mMaxTemperature=" + mMaxTemperature
				+ ", mSea_level=" + mSea_level + ", mGrnd_level=" + mGrnd_level
				+ ", mSpeed=" + mSpeed + ", mDegrees=" + mDegrees
				+ ", mCloudiness=" + mCloudiness + ", mCityId=" + mCityId
				+ ", mCityName=" + mCityName + ", mDataTime=" + mDataTime
				+ ", mforecastInfoList=" + mforecastInfoList
				+ "]";
	}

	/**
	 * Returns the reading whose temperature compares lowest. For temperatures 3.0, -1.5 and 7.2 it
	 * returns the -1.5 reading. An empty list makes Collections.min throw NoSuchElementException.
	 */
	public static <T extends Comparable<WeatherInfo>> WeatherInfo minOf(List<WeatherInfo> ts) {
		return Collections.min(ts, new Comparator<WeatherInfo>() {
			@Override
			public int compare(WeatherInfo o1, WeatherInfo o2) {
				// A null reading ranks below any non-null one, so minOf returns null if the list
				// holds one. Comparing two nulls gives -1.
				if(o1!=null && o2!=null) {
					return o1.getmTemperature().compareTo(o2.getmTemperature());
				}else{
					return o1 != null ? 1: -1;
				}
			}
		});
	}
	/**
	 * Uses the same ordering as minOf. For 3.0, -1.5 and 7.2 it returns the 7.2 reading, and null
	 * entries rank lowest, so they are not chosen while a non-null reading exists.
	 */
	public static <T extends Comparable<WeatherInfo>> WeatherInfo maxOf(List<WeatherInfo> ts) {
		return Collections.max(ts, new Comparator<WeatherInfo>() {

			@Override
			public int compare(WeatherInfo o1, WeatherInfo o2) {
				if(o1!=null && o2!=null) {
					return o1.getmTemperature().compareTo(o2.getmTemperature());
				}else{
					return o1 != null ? 1: -1;
				}

			}
		});
	}

}
