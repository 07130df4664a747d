/*
 * Gives a TextView whose constructors all replace the typeface with a font created from an asset.
 * The asset path comes from a string resource, as in the button in this package.
 */
package com.solsatra.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solsatra.android.ANMP.GloftFMHM.R;

public class DataDownloaderTextView extends TextView
{
    public DataDownloaderTextView(Context context)
    {
        super(context);
        applyCustomFont();
    }

    public DataDownloaderTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyCustomFont();
    }

    public DataDownloaderTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        applyCustomFont();
    }

    private void applyCustomFont()
    {
        if (!isInEditMode()) {
            try {
                // The asset name comes from the same string resource the button reads, so changing
                // that resource changes the font in both views.
                setTypeface(
                    Typeface.createFromAsset(getContext().getAssets(),
                            getContext().getString(R.string.data_downloader_custom_font_name)));
            }
            catch (Exception ignored) {
                // Keep the default typeface if the font can't be loaded
            }
        }
    }
}
