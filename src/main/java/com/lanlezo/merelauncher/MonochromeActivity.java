/*
 * Turns an app's icon into a pair of two-tone icons and saves them as that package's custom icon.
 * onCreate loads the icon of the package named by "extra_package_name" and renders it into a
 * working bitmap with three same-sized preview canvases. It then wires the threshold slider, the
 * invert and circle check boxes and the two buttons to updatePreview. Each preview applies a
 * growing colour-matrix chain: first a threshold, then alpha from brightness, then colour
 * inversion. Create repeats that chain at the icon's intrinsic size and passes the two images to
 * AppList.saveCustomIcon.
 */
package com.lanlezo.merelauncher;

import androidx.core.graphics.drawable.DrawableKt;

import app.icons.AppList;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;


public class MonochromeActivity extends BaseActivity implements
        SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Keeps RGB and sets alpha to A minus the channel average, on 0..255 values; after
     * thresholding, an opaque white pixel (sum 765) ends with alpha 0 and a black one keeps alpha
     * 255.
     */
    public static final ColorMatrix GRAYSCALE_MATRIX = new ColorMatrix(new float[]{
            // R,    G,    B,    A,   bias
            1, 0, 0, 0, 0, // R'
            0, 1, 0, 0, 0, // G'
            0, 0, 1, 0, 0, // B'
            -0.33333334f, -0.33333334f, -0.33333334f, 1, 0, // A'
    });

    /**
     * Replaces each colour channel with 255 minus itself and leaves alpha unchanged.
     */
    public static final ColorMatrix INVERT_MATRIX = new ColorMatrix(new float[]{
            // R,    G,    B,    A,   bias
            -1, 0, 0, 0, 255, // R'
            0, -1, 0, 0, 255, // G'
            0, 0, -1, 0, 255, // B'
            0, 0,  0, 1, 0, // A'
    });

    public String packageName;
    public Drawable icon;
    public Bitmap iconBitmap;
    /**
     * These canvases draw into the source, first and second preview bitmaps; the circle check box
     * saves and restores the first and second.
     */
    public Canvas sourceCanvas, firstCanvas, secondCanvas;
    /**
     * A circle centred in the working bitmap with a radius of half its shorter side, used to clip
     * the two alpha previews.
     */
    public Path circlePath;
    public SeekBar thresholdSeekBar;
    public CheckBox invertCheckBox;
    public CheckBox circleCheckBox;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monochrome);

        // Only handle this activity when a package name is given.
        packageName = getIntent().getStringExtra("extra_package_name");
        // The activity finishes at once when there is no package name, no icon or no bitmap, so
        // the rest of the code can rely on all three.
        if (packageName == null) {
            finish();
            return;
        }

        icon = null;
        try {
            icon = getPackageManager().getApplicationIcon(packageName);
        }
        catch (PackageManager.NameNotFoundException ignored) {}

        if (icon == null) {
            finish();
            return;
        }

        // Create bitmap with at least one side matching the optimal icon size and
        // the other side scaled so that the aspect ratio is preserved.
        int h = icon.getIntrinsicHeight();
        int w = icon.getIntrinsicWidth();
        int optimalSize = getResources().getDimensionPixelSize(R.dimen.optimal_icon_size);
        int top = optimalSize;
        int left = optimalSize;

        // Intrinsic sizes of zero or less leave a square of the optimal size. Otherwise the
        // shorter side gets the optimal size and the longer one is scaled up; with an optimal size
        // of 100, a 200 by 100 icon gives left 200 (width) and top 100 (height).
        if (h > 0 && w > 0) {
            if (h > w)
                top = (int) ((float) h / w * optimalSize);
            else if (w > h)
                left = (int) ((float) w / h * optimalSize);
        }

        iconBitmap = DrawableKt.toBitmap(icon, left, top, Bitmap.Config.ARGB_8888);
        if (iconBitmap == null) {
            finish();
            return;
        }

        // Initialize some misc. stuff.
        int x = left / 2;
        int y = top / 2;
        circlePath = new Path();
        circlePath.addCircle(x, y, Math.min(x, y), Path.Direction.CW);

        // Initialize image views and canvas.
        Bitmap sourceBitmap = Bitmap.createBitmap(left, top, Bitmap.Config.ARGB_8888);
        // All three previews share the working bitmap's size, so the same circle path and draw
        // offsets fit each one.
        Bitmap firstBitmap = Bitmap.createBitmap(left, top, Bitmap.Config.ARGB_8888);
        Bitmap secondBitmap = Bitmap.createBitmap(left, top, Bitmap.Config.ARGB_8888);

        sourceCanvas = new Canvas(sourceBitmap);
        firstCanvas = new Canvas(firstBitmap);
        secondCanvas = new Canvas(secondBitmap);

        ((ImageView) findViewById(R.id.button_image_view)).setImageBitmap(iconBitmap);
        ((ImageView) findViewById(R.id.source_image_view)).setImageBitmap(sourceBitmap);
        ((ImageView) findViewById(R.id.df_image_view)).setImageBitmap(firstBitmap);
        ((ImageView) findViewById(R.id.fdf_image_view)).setImageBitmap(secondBitmap);

        thresholdSeekBar = findViewById(R.id.threshold_seek_bar);
        invertCheckBox = findViewById(R.id.check_box_invert);
        circleCheckBox = findViewById(R.id.check_box_circle);

        thresholdSeekBar.setOnSeekBarChangeListener(this);
        invertCheckBox.setOnCheckedChangeListener(this);
        circleCheckBox.setOnCheckedChangeListener(this);

        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.create_button).setOnClickListener(this);

        updatePreview();
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Any progress change redraws, whether it comes from the user or from code.
        updatePreview();
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // intentionally unimplemented
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // intentionally unimplemented
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saving before updatePreview clips means the restore on uncheck returns both canvases to
        // their unclipped state; clipping again with the same path while checked leaves the region
        // unchanged.
        if (buttonView.getId() == R.id.check_box_circle) {
            if (isChecked) {
                firstCanvas.save();
                secondCanvas.save();
            }
            else {
                firstCanvas.restore();
                secondCanvas.restore();
            }
        }

        updatePreview();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cancel_button)
            finish();
        else if (view.getId() == R.id.create_button) {
            // Render the final icons at the intrinsic size of the Drawable.
            int w = icon.getIntrinsicWidth();
            int h = icon.getIntrinsicHeight();
            // Final icons use the drawable's intrinsic size rather than the preview size, so the
            // circle is recomputed for it; if no bitmap is produced, the activity just finishes.
            Bitmap buttonBitmap = DrawableKt.toBitmap(icon, w, h, Bitmap.Config.ARGB_8888);
            if (buttonBitmap != null) {
                int x = w / 2;
                int y = h / 2;
                int r = Math.min(x, y);
                Path p = new Path();
                p.addCircle(x, y, r, Path.Direction.CW);
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Bitmap fdfBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Paint paint = new Paint();

                ColorMatrix colorMatrix = new ColorMatrix(buildThresholdMatrix(
                        thresholdSeekBar.getProgress() / 100.0f, invertCheckBox.isChecked()));
                // postConcat applies the alpha step after the threshold, matching the first
                // preview.
                colorMatrix.postConcat(GRAYSCALE_MATRIX);
                paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

                Canvas canvas = new Canvas(bitmap);
                // A new canvas per bitmap needs no save or restore; the clip affects only this
                // drawing.
                if (circleCheckBox.isChecked())
                    canvas.clipPath(p);
                canvas.drawBitmap(buttonBitmap, 0, 0, paint);

                // Adds inversion after both earlier steps, so the second image is the first with
                // its colours flipped and the same alpha.
                colorMatrix.postConcat(INVERT_MATRIX);
                paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

                canvas = new Canvas(fdfBitmap);
                if (circleCheckBox.isChecked())
                    canvas.clipPath(p);
                canvas.drawBitmap(buttonBitmap, 0, 0, paint);

                Resources res = getResources();
                Drawable image1 = new BitmapDrawable(res, bitmap);
                Drawable image2 = new BitmapDrawable(res, fdfBitmap);
                AppList.saveCustomIcon(this, image1, image2, packageName);
            }
            finish();
        }
    }

    // Colour adaption. Use tresholds 0.0 to 1.0 (float) where 50% is depicted as 0.5.
    public static float[] buildThresholdMatrix(float threshold, boolean invert) {
        // Callers pass slider progress 0..100 divided by 100; the clamp pins other values to 0..1.
        threshold = Math.min(Math.max(threshold, 0.0f), 1.0f);

        float contrast = (invert ? -1.0f : +1.0f) * 256.0f;
        // Each output channel is contrast times R+G+B plus bias, clamped to 0..255. At threshold
        // 0.5 without invert the bias is 0.5 × -255 × 768 = -97920, so a channel sum above 382.5
        // gives 255 and a lower sum gives 0; with invert the signs flip and dark pixels turn
        // white.
        float bias = threshold * -255.0f * (contrast * 3.0f);
        //noinspection UnnecessaryLocalVariable
        float one = contrast;

        //    R,    G,    B,    A,  bias
        return new float[]{
                one, one, one, 0, bias, // R'
                one, one, one, 0, bias, // G'
                one, one, one, 0, bias, // B'
                0,   0,   0,   1, 0,    // A'
        };
    }

    /**
     * Redraws the three previews from the current slider and check boxes, using the same chain as
     * the create button.
     */
    public final void updatePreview() {
        // Handle the source image view using the current settings.
        ColorMatrix colorMatrix = new ColorMatrix(buildThresholdMatrix(
                thresholdSeekBar.getProgress() / 100.0f, invertCheckBox.isChecked()));

        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        // Clearing to transparent first keeps semi-transparent output from blending with the
        // previous frame.
        sourceCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        sourceCanvas.drawBitmap(iconBitmap, 0, 0, paint);

        // Handle the first and the second preview.
        paint = new Paint();
        // One matrix object is extended step by step, so each following preview includes every
        // earlier step.
        colorMatrix.postConcat(GRAYSCALE_MATRIX);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

        firstCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        if (circleCheckBox.isChecked())
            firstCanvas.clipPath(circlePath);
        firstCanvas.drawBitmap(iconBitmap, 0, 0, paint);

        paint = new Paint();
        colorMatrix.postConcat(INVERT_MATRIX);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

        secondCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        if (circleCheckBox.isChecked())
            secondCanvas.clipPath(circlePath);
        secondCanvas.drawBitmap(iconBitmap, 0, 0, paint);
    }
}
