/*
 * Public data holder for an image's title, address, type and pixel size.
 */
package com.brivavik.cloudoor.chat.video.util;

public class ImageInfo {
	public String title;
	public String url;
	public int type;
	public int width;
	public int height;
}
