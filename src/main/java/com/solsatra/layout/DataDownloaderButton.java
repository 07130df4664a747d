/*
 * Gives a Button whose constructors all apply a font from the app's assets, with the asset path
 * read from a string resource. Buttons built in code and buttons inflated from XML, with or
 * without a style, get the same font.
 */
package com.solsatra.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.solsatra.android.ANMP.GloftFMHM.R;

public class DataDownloaderButton extends Button
{
    public DataDownloaderButton(Context context)
    {
        super(context);
        applyCustomFont();
    }

    public DataDownloaderButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyCustomFont();
    }

    public DataDownloaderButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        applyCustomFont();
    }

    private void applyCustomFont()
    {
        // Skipped while a layout editor draws the view, so the preview keeps the default typeface
        // instead of loading the asset.
        if (!isInEditMode()) {
            try {
                setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                        getContext().getString(R.string.data_downloader_custom_font_name)));
            }
            catch (Exception ignored) {
                // Keep the default typeface if the font can't be loaded
            }
        }
    }

}
