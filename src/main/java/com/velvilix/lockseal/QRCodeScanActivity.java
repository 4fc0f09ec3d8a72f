/*
 * Opens the camera scanner, decodes one QR code and returns its text to the caller as the extra
 * "result" with RESULT_OK, then closes. onCreate limits decoding to QR codes and arms one decode.
 * onResume and onPause start and stop the camera preview along with the activity.
 */
package com.velvilix.lockseal;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.zxing.BarcodeFormat;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.Collections;

public class QRCodeScanActivity extends AppCompatActivity implements BarcodeCallback {

    DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_scan);
        barcodeView = findViewById(R.id.barcode_scanner);
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(Collections.singletonList(BarcodeFormat.QR_CODE)));
        // decodeSingle stops after the first decoded code, so barcodeResult runs once for each
        // decode armed here.
        barcodeView.decodeSingle(this);
        // Permission is requested after the view is set up; request code 1 is the value passed
        // with this request.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        Intent intent = new Intent();
        // Only this extra is set. Leaving with back instead finishes with RESULT_CANCELED and no
        // data.
        intent.putExtra("result", result.getText());
        setResult(RESULT_OK, intent);
        finish();
    }
}
