/*
 * Text view that sets its typeface from a font file name given in its layout attributes.
 */
package quanolia.pocketeyes.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import quanolia.pocketeyes.R;

public class TextViewWithFont extends AppCompatTextView {
    String ttfName;

    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributeArray = null;

        try {
            attributeArray = getContext().obtainStyledAttributes(attrs,R.styleable.WidgetsWithFont);
            // ttfName is null if the layout omits the attribute, and Typefaces.get then returns
            // null.
            ttfName = attributeArray.getString(0);
        }
        finally {
            if (attributeArray != null) {
                // Recycled in finally so the array is released even if reading fails.
                attributeArray.recycle();
            }
        }
        init();
    }

    private void init()
    {
        setTypeface(Typefaces.get(getContext(), ttfName));
    }

}
