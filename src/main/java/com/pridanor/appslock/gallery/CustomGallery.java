package com.pridanor.appslock.gallery;

/* An item of the picker: a picture's path. */
public class CustomGallery {
	public String sdcardPath;
}
