/*
 * Serializable holder for one android string, which is public and also has a getter and setter.
 */
package com.belvebex.jsb.model;

import java.io.Serializable;

public class VideoUrlInfo implements Serializable
{
    public String android;

    public String getAndroid()
    {
        return android;
    }

    public void setAndroid(String android)
    {
        this.android = android;
    }
}
