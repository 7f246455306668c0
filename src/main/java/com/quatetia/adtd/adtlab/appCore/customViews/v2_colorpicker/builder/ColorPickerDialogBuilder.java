/*
 * Assembles the dialog in two phases. The constructor puts a ColorPickerView into a vertical
 * container, and the chained setters either configure that view or the AlertDialog.Builder
 * directly or record flags. build then adds the preview strip, the optional alpha slider and the
 * optional hex field below the wheel. Each added control follows the view through its listener
 * list and writes back through setSelectedColor, which notifies every listener, including the one
 * of the writing control. build seeds the controls from the current colour, so initialColor
 * belongs before it; each call of build adds another set of controls to the same container.
 */
package com.quatetia.adtd.adtlab.appCore.customViews.v2_colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.quatetia.adtd.adtlab.appCore.customViews.v2_colorpicker.ColorPickerView;
import com.quatetia.adtd.adtlab.appCore.customViews.v2_colorpicker.OnColorSelectedListener;

/**
 * Builds an AlertDialog around a ColorPickerView, with a strip that shows the selected colour and,
 * on request, an alpha slider and a field for the colour as "#AARRGGBB".
 */
public class ColorPickerDialogBuilder {

    private AlertDialog.Builder builder;
    private LinearLayout pickerContainer;
    private ColorPickerView colorPickerView;

    /**
     * Read only in build, so changing it after build has no effect on that dialog.
     */
    private boolean isColorEditEnabled = false;
    private boolean isAlphaSliderEnabled = false;
    private int colorEditTextColor = Color.BLACK;

    private ColorPickerDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
        pickerContainer = new LinearLayout(context);
        pickerContainer.setOrientation(LinearLayout.VERTICAL);
        // 16 dp of padding on the left, top and right, none at the bottom.
        int padding = dpToPx(context, 16);
        pickerContainer.setPadding(padding, padding, padding, 0);

        colorPickerView = new ColorPickerView(context);
        // The wheel takes the full width and a fixed height of 280 dp.
        pickerContainer.addView(colorPickerView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(context, 280)));
        builder.setView(pickerContainer);
    }

    /**
     * The only way to get a builder, as the constructor is private.
     */
    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        colorPickerView.setInitialColor(initialColor);
        return this;
    }

    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        colorPickerView.setRenderer(ColorWheelRendererBuilder.getRenderer(wheelType));
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        colorPickerView.setDensity(density);
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener onColorSelectedListener) {
        colorPickerView.addOnColorSelectedListener(onColorSelectedListener);
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, final ColorPickerClickListener onClickListener) {
        builder.setPositiveButton(text, (dialog, which) -> {
            // The colour is read when the button is pressed, and it is passed both as
            // lastSelectedColor and as a one-element array.
            int selectedColor = colorPickerView.getSelectedColor();
            onClickListener.onClick(dialog, selectedColor, new Integer[]{selectedColor});
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener onClickListener) {
        builder.setNegativeButton(text, onClickListener);
        return this;
    }

    public ColorPickerDialogBuilder showColorEdit(boolean showEdit) {
        isColorEditEnabled = showEdit;
        return this;
    }

    public ColorPickerDialogBuilder showAlphaSlider(boolean showAlpha) {
        isAlphaSliderEnabled = showAlpha;
        return this;
    }

    public ColorPickerDialogBuilder setColorEditTextColor(int argb) {
        colorEditTextColor = argb;
        return this;
    }

    public AlertDialog build() {
        Context context = builder.getContext();

        final View colorPreview = new View(context);
        // Seeded with the colour at build time.
        colorPreview.setBackgroundColor(colorPickerView.getSelectedColor());
        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(context, 24));
        previewParams.topMargin = dpToPx(context, 8);
        pickerContainer.addView(colorPreview, previewParams);
        // The strip follows every notification: lifting from the wheel, moving the slider or
        // typing a valid colour.
        colorPickerView.addOnColorSelectedListener(colorPreview::setBackgroundColor);

        if (isAlphaSliderEnabled) {
            final SeekBar alphaSlider = new SeekBar(context);
            // Progress maps directly to alpha 0–255.
            alphaSlider.setMax(255);
            alphaSlider.setProgress(Color.alpha(colorPickerView.getSelectedColor()));
            alphaSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // setProgress from the listener added below also calls this method; without
                    // the fromUser guard, that would call setSelectedColor again and notify every
                    // listener once more.
                    if (fromUser) {
                        int color = colorPickerView.getSelectedColor();
                        // Progress 128 with colour 0xFFFF0000 gives 0x80FF0000; only the alpha
                        // byte is replaced.
                        colorPickerView.setSelectedColor((progress << 24) | (color & 0x00ffffff));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            // Keeps the slider in step with colours picked on the wheel or typed in the field.
            colorPickerView.addOnColorSelectedListener(color -> alphaSlider.setProgress(Color.alpha(color)));
            pickerContainer.addView(alphaSlider);
        }

        if (isColorEditEnabled) {
            final EditText colorEdit = new EditText(context);
            colorEdit.setSingleLine(true);
            colorEdit.setTextColor(colorEditTextColor);
            colorEdit.setText(toHex(colorPickerView.getSelectedColor()));
            colorEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Color.parseColor throws IllegalArgumentException for a partial or
                        // malformed colour and IndexOutOfBoundsException for empty text; both are
                        // swallowed so typing can continue.
                        int color = Color.parseColor(s.toString().trim());
                        // When the field is rewritten from the picker, the parsed colour equals
                        // the current one, so this check stops the text change from notifying the
                        // listeners again.
                        if (color != colorPickerView.getSelectedColor()) {
                            colorPickerView.setSelectedColor(color);
                        }
                    } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                        // not a whole colour yet
                    }
                }
            });
            // while the user types, the field is left alone
            colorPickerView.addOnColorSelectedListener(color -> {
                if (!colorEdit.hasFocus()) {
                    // Written as "#AARRGGBB", for example "#80FF0000".
                    colorEdit.setText(toHex(color));
                }
            });
            pickerContainer.addView(colorEdit);
        }

        // Only creates the dialog; showing it is left to the caller.
        return builder.create();
    }

    private static String toHex(int color) {
        // %08X prints the int as eight hex digits, so Color.WHITE becomes "#FFFFFFFF".
        return String.format("#%08X", color);
    }

    private static int dpToPx(Context context, int dp) {
        // Truncates toward zero: on a screen of density 2.0, 16 dp become 32 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
