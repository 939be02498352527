/*
 * Stand-in for io.github.xudaojie.qrcodelib.CaptureActivity (the camera QR scanner, not served here; no
 * camera on this host). It plays the scanning device: the text handed to it as the "result" extra of its
 * starting intent is returned as the scanned text, under the same extra name, with RESULT_OK. Started
 * without that extra it scans nothing and returns RESULT_CANCELED.
 */
package io.github.xudaojie.qrcodelib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String scanned = getIntent().getStringExtra("result");
        if (scanned != null) {
            Intent data = new Intent();
            data.putExtra("result", scanned);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
