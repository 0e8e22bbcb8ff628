package com.pridanor.appslock.adapters;

/* A theme of the theme server: its name, banner url and package. */
public class ContactGroup {

	private String groupName;
	private String bannerUrl;
	private String packageName;

	public ContactGroup(String groupName, String bannerUrl, String packageName) {
		this.groupName = groupName;
		this.bannerUrl = bannerUrl;
		this.packageName = packageName;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public String getPackageName() {
		return packageName;
	}
}
