package com.syneria.application;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syneria.application.activity.device.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): MainActivity under Robolectric with two stand-in gateways, one online and
 * bound, one offline. Prints the texts on the screen and writes target/main-screen.png. Its name
 * keeps it out of the test suite's run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Gateways.reset();
        // The online gateway reports that it is disarmed, with its siren off.
        Gateways.reportData(Gateways.add("gateway-1", "Alarm Gateway WG", true, true),
                "armState", 0, "srnOn", false);
        Gateways.add("gateway-2", "Alarm Gateway WG", false, true);
        MainActivity activity = Gateways.startMain();
        View first = activity.findViewById(R.id.fl_back);
        if (first.getVisibility() == View.VISIBLE) {
            System.out.println("First start: the first-run picture shows; a tap hides it.");
            first.performClick();
            Gateways.idle();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Main screen texts:");
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/main-screen.png");
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
