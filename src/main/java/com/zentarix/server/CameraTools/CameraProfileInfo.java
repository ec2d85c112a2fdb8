/*
 * Parcelable value holding one camera profile: its name, index, enabled, suitable and H.264 flags,
 * frame size, bitrate and fps. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them, or every later field is misread. Name and index are fixed at
 * construction; suitable and fps can change afterwards.
 */
package com.zentarix.server.CameraTools;

import android.os.Parcel;
import android.os.Parcelable;

public class CameraProfileInfo implements Parcelable {
	/**
	 * Parcel readers use this raw Creator to rebuild a profile through the Parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		public CameraProfileInfo createFromParcel(Parcel in) {
			return new CameraProfileInfo(in);
		}

		public CameraProfileInfo[] newArray(int size) {
			return new CameraProfileInfo[size];
		}
	};

	private final String mName;
	private final int mIndex;
	private boolean mIsEnabled;
	private boolean mIsSuitable;
	private boolean mIsH264;
	private int mWidth;
	private int mHeight;
	private int mBitrate;
	private float mFps;

	public String name() {
		return mName;
	}

	public int index() {
		return mIndex;
	}

	public boolean isEnabled() {
		return mIsEnabled;
	}

	public boolean isSuitable() {
		return mIsSuitable;
	}

	public boolean isH264() {
		return mIsH264;
	}

	public float fps() {
		return mFps;
	}

	public int width() {
		return mWidth;
	}

	public int height() {
		return mHeight;
	}

	public int bitrate() {
		return mBitrate;
	}

	/**
	 * Defaults are 320×240 at 30 fps with bitrate 1100, and all three flags false.
	 */
	public CameraProfileInfo(String name, int index) {
		mName = name;
		mIndex = index;

		mIsEnabled = false;
		mIsSuitable = false;
		mIsH264 = false;
		mFps = 30;
		mWidth = 320;
		mHeight = 240;
		mBitrate = 1100;
	}
	
	/**
	 * Flags arrive as ints, and any nonzero value reads as true. Fps is read before width,
	 * matching the write order.
	 */
	public CameraProfileInfo(Parcel src) {
		mName = src.readString();
		mIndex = src.readInt();
		mIsEnabled = (src.readInt() != 0);
		mIsSuitable = (src.readInt() != 0);
		mIsH264 = (src.readInt() != 0);
		mFps = src.readFloat();
		mWidth = src.readInt();
		mHeight = src.readInt();
		mBitrate = src.readInt();
	}

	/**
	 * Sets the defaults first through the two-argument constructor, then overwrites all seven
	 * settable fields through init.
	 */
	protected CameraProfileInfo(String name, int index, boolean enabled,
			boolean suitable, boolean h264, int videoFrameWidth,
			int videoFrameHeight, int videoBitRate, float fps) {
		this(name, index);

		init(enabled, suitable, h264, videoFrameWidth, videoFrameHeight,
				videoBitRate, fps);
	}

	protected void init(boolean enabled, boolean suitable, boolean h264,
			int videoFrameWidth, int videoFrameHeight, int videoBitRate,
			float fps) {
		mIsEnabled = enabled;
		mIsSuitable = suitable;
		mIsH264 = h264;
		mWidth = videoFrameWidth;
		mHeight = videoFrameHeight;
		mBitrate = videoBitRate;
		mFps = fps;
	}

	public void setSuitable(boolean value) {
		mIsSuitable = value;
	}

	public void setFps(float value) {
		mFps = value;
	}

	/**
	 * Returning 0 declares that the parcel holds no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order is name, index, enabled, suitable, H.264, fps, width, height, bitrate, with
	 * each flag written as 1 or 0.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mName);
		dest.writeInt(mIndex);
		dest.writeInt((mIsEnabled ? 1 : 0));
		dest.writeInt((mIsSuitable ? 1 : 0));
		dest.writeInt((mIsH264 ? 1 : 0));
		dest.writeFloat(mFps);
		dest.writeInt(mWidth);
		dest.writeInt(mHeight);
		dest.writeInt(mBitrate);
	}
}
