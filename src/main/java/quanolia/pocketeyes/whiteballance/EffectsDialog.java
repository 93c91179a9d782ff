/*
 * Builds a vertical list with one row per mode in the container, adds it to the given parent and
 * removes it on the first tap, passing the tapped mode to the listener if one is set.
 */
package quanolia.pocketeyes.whiteballance;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import quanolia.pocketeyes.R;

/**
 * Lists the modes of an EffectsContainer inside a parent view, the current one marked. Picking one
 * removes the list and reports the pick to the OnDismissListener.
 */
public class EffectsDialog {
    public interface OnDismissListener {
        void onDismiss(EffectItem selectedItem);
    }

    private OnDismissListener onDismissListener;

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * Each call adds a new list; an earlier one goes away only through a tap on its own rows.
     */
    public void setParentView(final ViewGroup parent, EffectsContainer container) {
        final LinearLayout list = new LinearLayout(parent.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        List<EffectItem> items = container.getItems();
        for (int i = 0; i < items.size(); i++) {
            final EffectItem item = items.get(i);
            // Inflated against the list for its layout parameters but not attached; the cast
            // requires item_effect's root to be a TextView.
            TextView row = (TextView) inflater.inflate(R.layout.item_effect, list, false);
            row.setText(item.getTitle());
            // An index of -1, or any index outside the list, marks no row.
            row.setSelected(i == container.getSelectedIndex());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is removed before the listener runs, so the listener sees the
                    // parent without it.
                    parent.removeView(list);
                    if (onDismissListener != null) {
                        onDismissListener.onDismiss(item);
                    }
                }
            });
            list.addView(row);
        }
        parent.addView(list);
    }
}
