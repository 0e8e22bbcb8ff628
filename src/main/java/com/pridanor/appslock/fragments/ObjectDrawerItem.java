/*
 * Plain holder pairing an icon string with a name.
 */
package com.pridanor.appslock.fragments;

public class ObjectDrawerItem {
    public String icon;
    public String name;
    public ObjectDrawerItem(String icon,String name){this.icon=icon;this.name=name;}
}
