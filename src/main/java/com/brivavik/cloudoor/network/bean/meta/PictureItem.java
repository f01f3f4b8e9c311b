/*
 * A serializable record of one picture, held in public fields: a bucket name, a file path and a
 * selection flag that callers can change.
 */
package com.brivavik.cloudoor.network.bean.meta;

import java.io.Serializable;

public class PictureItem implements Serializable{
	
	public String bucketName;
	public String filePath;
	public boolean isSelected;
	
	public PictureItem(String bucketName, String filePath, boolean isSelected) {
		this.bucketName=bucketName;
		this.filePath=filePath;
		this.isSelected=isSelected;
	}
	
}
