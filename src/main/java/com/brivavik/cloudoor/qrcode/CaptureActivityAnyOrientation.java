/*
 * Adds nothing to the scanner library's capture activity, so all of its behavior is inherited
 * unchanged.
 */
package com.brivavik.cloudoor.qrcode;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureActivityAnyOrientation extends CaptureActivity {

}
