/*
 * Builds image URLs. A name becomes a full-size URL under IMAGE_POST, and URLs on IMAGE_POST can
 * be rewritten to the thumbnail host with size and quality parameters.
 */
package com.belvilin.utils;

import android.text.TextUtils;

public class ThumbUtil
{
	private static final String THUMB_IMAGE_POST="http://i.cdn.example";
	private static final String IMAGE_POST="http://f.cdn.example";
	public static final String thumbUrl(String imageurl,int w,int h,int q)
	{
		if(TextUtils.isEmpty(imageurl))
		{
			imageurl="";
		}
		if(imageurl.startsWith(IMAGE_POST))
		{
			// Example: w=200, h=100, q=80 appends @200w_100h_80Q. Other URLs come back unchanged,
			// and null becomes an empty string.
			return imageurl.replace(IMAGE_POST, THUMB_IMAGE_POST)+"@"+w+"w_"+h+"h_"+q+"Q";
		}
		else
		{
			return imageurl;
		}
		
	}
	
	public static final String getThumbUrlForName(String name,int w,int h,int q)
	{
		return thumbUrl(getImagUrlForName(name), w, h, q);
	}
	
	public static final String getImagUrlForName(String imageName)
	{
		try
		{
			String folder="/uploaded/";
			if(TextUtils.isEmpty(imageName)||imageName.length()<6)
			{
				imageName="";
			}
			else
			{
				// Example: abcdef12 becomes /uploaded/ab/cd/ef/abcdef12.jpg under IMAGE_POST.
				folder+=imageName.substring(0, 2)+"/"+imageName.substring(2, 4)+"/"+imageName.substring(4, 6)+"/";
			}
			return IMAGE_POST+folder+imageName+".jpg";
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return imageName;
		}
	}


}
