package divi.powerTrims.actionbar;

/**
 * One action-bar slot of a player: its text, priority (higher shows first) and expiry time in ms.
 */
final class ActionBarEntry {

    /**
     * Read directly by package code, unlike text and priority, which go through their accessors.
     */
    final long expiry;
    private final String text;
    private final int priority;

    ActionBarEntry(String text, int priority, long expiry) {
        this.text = text;
        this.priority = priority;
        this.expiry = expiry;
    }

    String text() {
        return text;
    }

    int priority() {
        return priority;
    }
}
