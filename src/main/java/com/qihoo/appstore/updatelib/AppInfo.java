package com.qihoo.appstore.updatelib;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A newer version of the game as the app store describes it. The game starts CheckUpdateAcitivty
 * with this parcel under the extra "UpdateInfo".
 */
public class AppInfo implements Parcelable {
	public String packageName;
	public String versioName;
	public int versionCode;
	public long size;
	public long patchUpdateSize;
	public boolean isPatchUpdate;
	public String updateComment;
	/** Full APK. */
	public String downloadUrl;
	/** bsdiff patch from the installed APK to the new one. */
	public String patchUrl;
	/** MD5 (hex) of the new APK, checked after the patch is applied. */
	public String apkMd5;

	public AppInfo() {
	}

	protected AppInfo(Parcel in) {
		packageName = in.readString();
		versioName = in.readString();
		versionCode = in.readInt();
		size = in.readLong();
		patchUpdateSize = in.readLong();
		isPatchUpdate = in.readInt() != 0;
		updateComment = in.readString();
		downloadUrl = in.readString();
		patchUrl = in.readString();
		apkMd5 = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packageName);
		dest.writeString(versioName);
		dest.writeInt(versionCode);
		dest.writeLong(size);
		dest.writeLong(patchUpdateSize);
		dest.writeInt(isPatchUpdate ? 1 : 0);
		dest.writeString(updateComment);
		dest.writeString(downloadUrl);
		dest.writeString(patchUrl);
		dest.writeString(apkMd5);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
		@Override
		public AppInfo createFromParcel(Parcel in) {
			return new AppInfo(in);
		}

		@Override
		public AppInfo[] newArray(int size) {
			return new AppInfo[size];
		}
	};
}
