/*
 * Two menu kinds, each carrying an int value equal to its ordinal.
 */
package app.draft;

public enum MenuType {
    DRAWER(0),
    EXPENDABLE_LIST(1)
    ;

    final int value;
    MenuType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
