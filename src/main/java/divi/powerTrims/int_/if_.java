package divi.powerTrims.int_;

/**
 * One action-bar slot of a player: its text, priority (higher shows first) and expiry time in ms.
 */
final class if_ {

    final long if__3;
    private final String do__2;
    private final int for__2;

    if_(String text, int priority, long expiry) {
        this.do__2 = text;
        this.for__2 = priority;
        this.if__3 = expiry;
    }

    String if__3() {
        return do__2;
    }

    int do__2() {
        return for__2;
    }
}
