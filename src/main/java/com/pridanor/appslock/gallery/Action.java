package com.pridanor.appslock.gallery;

public class Action {
	
	/* Starts picking a single item.
	 * 
	 * @output single_path
	 */
	public static final String ACTION_PICK = "luminous.ACTION_PICK";	
	
	/* Starts picking multiple items.
	 */
	public static final String ACTION_MULTIPLE_PICK = "luminous.ACTION_MULTIPLE_PICK";
}
