/*
 * Shows a dialog with a QR code built for the current account. The content is a JSON object
 * holding a fixed "type" of "1" and the user id, then Base64-encoded. generateQrCode renders it
 * into a square bitmap 203dp on each side.
 */
package com.brivavik.cloudoor.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.util.DeviceInfo;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class QrCodeDialogFragment extends DialogFragment {
    private ImageView qrImageView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the dialog's content is set, so the dialog appears without a title bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.fragment_qrcode_dialog, container, false);
        qrImageView = (ImageView) v.findViewById(R.id.qr_code_iv);
        Map<String, String> qrStringMap = new HashMap<>();
        qrStringMap.put("type", "1");
        qrStringMap.put("userId", AccountDao.getInstance().getCurrentAccount().userId);
        String originalString = new Gson().toJson(qrStringMap);
        // Base64.DEFAULT output includes line terminators, so they become part of the encoded
        // content.
        String qrString = Base64.encodeToString(originalString.getBytes(), Base64.DEFAULT);
        generateQrCode(qrString);
        return v;
    }

    private void generateQrCode(String content) {
        int widthPix = DeviceInfo.dpToPx(203f);
        int heightPix = widthPix;
        try {
            // Empty content returns before encoding, leaving the image view blank.
            if (content == null || "".equals(content) || content.length() < 1) {
                return;
            }
            // 使用utf-8字符集合
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE,
                    widthPix, heightPix, hst);
            int[] pixels = new int[widthPix * heightPix];
            // Each module bit becomes an opaque black or white pixel, stored row by row at y *
            // width + x; with a width of 600, pixel (2, 1) lands at index 602.
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * widthPix + x] = 0xff000000;
                    } else {
                        pixels[y * widthPix + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            qrImageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

    }
}
