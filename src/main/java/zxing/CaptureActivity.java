package zxing;

import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syneria.application.R;
import com.syneria.application.activity.BaseActivity;
import com.syneria.application.activity.device.MainActivity;

import java.io.IOException;

/**
 * Scans a QR code with the camera preview and leaves its content in MainActivity.boundMessage:
 * the did and the passcode when the content carries both (did=...&passcode=...), else the whole
 * content. MainActivity binds it when it comes back to the front.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
        Camera.PreviewCallback, View.OnClickListener {

    private static final String TAG = "CaptureActivity";

    private SurfaceView sv_capture;
    private TextView tv_capture_hint;
    private TextView tv_back;

    private Camera camera;
    private boolean hasSurface;
    /**
     * Set once a code has been read, so later frames are not decoded.
     */
    private boolean decoded;
    private QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_capture);
        sv_capture = (SurfaceView) findViewById(R.id.sv_capture);
        tv_capture_hint = (TextView) findViewById(R.id.tv_capture_hint);
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_back.setOnClickListener(this);
        sv_capture.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
        if (hasSurface) {
            startPreview(sv_capture.getHolder());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    private void openCamera() {
        try {
            // null when the device has no back camera.
            camera = Camera.open();
        } catch (RuntimeException e) {
            // In use, or no camera permission.
            Log.i(TAG, "camera open failed: " + e);
            camera = null;
        }
        if (camera == null) {
            tv_capture_hint.setText(R.string.camera_unavailable);
        }
    }

    private void startPreview(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            // The screen is portrait and the sensor landscape; QR codes read in any rotation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException e) {
            Log.i(TAG, "preview failed: " + e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (decoded || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        decodeFrame(data, size.width, size.height);
    }

    /**
     * Decodes one preview frame (NV21: its first width*height bytes are the luminance). On a QR
     * code, puts the content into MainActivity.boundMessage, closes the screen and returns true.
     */
    public boolean decodeFrame(byte[] yuv, int width, int height) {
        if (decoded) {
            return false;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height,
                0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        Result result;
        try {
            result = reader.decode(bitmap);
        } catch (ReaderException e) {
            // No code in this frame.
            return false;
        } finally {
            reader.reset();
        }
        decoded = true;
        putResult(result.getText());
        finish();
        overridePendingTransition(R.anim.anim_back_in, R.anim.anim_back_out);
        return true;
    }

    /**
     * Two entries, did then passcode, when the content carries both as did= and passcode=
     * (a URL query or &-separated pairs); else the whole content as one entry.
     */
    private void putResult(String content) {
        Log.i(TAG, "QR content: " + content);
        String did = null;
        String passcode = null;
        for (String part : content.split("[?&]")) {
            if (part.startsWith("did=")) {
                did = part.substring("did=".length());
            } else if (part.startsWith("passcode=")) {
                passcode = part.substring("passcode=".length());
            }
        }
        if (did != null && passcode != null) {
            MainActivity.boundMessage.add(did);
            MainActivity.boundMessage.add(passcode);
        } else {
            MainActivity.boundMessage.add(content);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                overridePendingTransition(R.anim.anim_back_in, R.anim.anim_back_out);
                break;
            default:
                break;
        }
    }
}
