package elvora.com.cracknel.models;

/**
 * One drawer row: icon, title and, for rows that count something, the key of their badge.
 */
public class MenuItem {

    private int iconDrawableId;
    private String text;
    private int badgeDrawableId;
    private String badgeKey;
    private boolean isSelected;

    public MenuItem(int iconDrawableId, String text, int badgeDrawableId) {
        this(iconDrawableId, text, badgeDrawableId, null);
    }

    public MenuItem(int iconDrawableId, String text, int badgeDrawableId, String badgeKey) {
        this.iconDrawableId = iconDrawableId;
        this.text = text;
        this.badgeDrawableId = badgeDrawableId;
        this.badgeKey = badgeKey;
    }

    public int getIconDrawableId() {
        return iconDrawableId;
    }

    public String getText() {
        return text;
    }

    /**
     * Null for rows without a badge.
     */
    public String getBadgeKey() {
        return badgeKey;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
