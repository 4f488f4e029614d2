/*
 * A TextView that loads its typeface from the asset path given in the typeface XML attribute, read
 * through TypefaceStyleable.attrs. When the attribute is absent, the default typeface is kept.
 */
package wait.what.volume.booster;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TypefacedTextView extends TextView
{
    public TypefacedTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // In the layout editor the asset font is not loaded, so the preview shows the default
        // typeface.
        if (isInEditMode())
        {
            return;
        }
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, TypefaceStyleable.attrs);
        // Index 0 is the position of R.attr.typeface within TypefaceStyleable.attrs, not an
        // attribute id.
        String typefaceAssetPath = styledAttrs.getString(0);
        // The TypedArray must not be used after recycle, so the string is read first.
        styledAttrs.recycle();
        if (typefaceAssetPath != null)
        {
        	// A path that names no asset makes createFromAsset throw, which fails inflation of the
        	// layout.
        	setTypeface(Typeface.createFromAsset(context.getAssets(), typefaceAssetPath));
        }
    }
}
