package quanolia.pocketeyes.whiteballance;

import java.util.List;

/**
 * The modes offered in the dialog and the index of the current one, -1 when none is.
 */
public class EffectsContainer {
    private final List<EffectItem> items;
    private final int selectedIndex;

    public EffectsContainer(List<EffectItem> items, int selectedIndex) {
        // Stored as given, not copied. A selectedIndex outside the list marks no row.
        this.items = items;
        this.selectedIndex = selectedIndex;
    }

    public List<EffectItem> getItems() {
        return items;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
