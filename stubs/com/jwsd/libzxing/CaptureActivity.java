// Stand-in for libzxing's scan screen (not served here): the camera is a device that is not here,
// so the code's text is typed in; OK hands it on, back cancels the scan.
package com.jwsd.libzxing;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    private boolean mDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText code = new EditText(this);
        code.setHint("QR code");
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            mDone = true;
            QRCodeManager.getInstance().onScanned(code.getText().toString().trim());
            finish();
        });
        root.addView(code);
        root.addView(ok);
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        if (!mDone) {
            QRCodeManager.getInstance().onScanned(null);
        }
        super.onDestroy();
    }
}
