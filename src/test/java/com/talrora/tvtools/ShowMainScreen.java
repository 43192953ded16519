package com.talrora.tvtools;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The host's part of starting the app here (README): Robolectric starts MainActivity, and this
 * prints the texts of its first screen and saves a picture of it as target/main-screen.png.
 * Its name is outside surefire's test patterns: run it with mvn -q test -Dtest=ShowMainScreen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowMainScreen {

    @Test
    public void show() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View screen = a.getWindow().getDecorView();
        print(screen);
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 2000);
        Bitmap bm = Bitmap.createBitmap(1080, 2000, Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bm));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture of the screen: target/main-screen.png");
    }

    private static void print(View v) {
        if (v instanceof EditText) System.out.println("[" + ((EditText) v).getHint() + "] " + ((EditText) v).getText());
        else if (v instanceof TextView && ((TextView) v).length() > 0) System.out.println(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
