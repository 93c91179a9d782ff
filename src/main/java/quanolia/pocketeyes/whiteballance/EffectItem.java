package quanolia.pocketeyes.whiteballance;

/**
 * A white balance mode: the camera's name for it and the title shown for it.
 */
public class EffectItem {
    private final String name;
    private final String title;

    /**
     * name is the camera's name for the mode; title is for display only.
     */
    public EffectItem(String name, String title) {
        this.name = name;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }
}
