package com.pridanor.appslock.adapters;

/* A theme of the theme server: its name, banner url and package. */
public class ContactGroup {

	private String groupName;
	private String bitmap;
	private String packageName;

	public ContactGroup(String groupName, String bitmap, String packageName) {
		this.groupName = groupName;
		this.bitmap = bitmap;
		this.packageName = packageName;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getBitmap() {
		return bitmap;
	}

	public String getPackageName() {
		return packageName;
	}
}
