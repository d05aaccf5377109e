/*
 * Sort orders by name, rank, role and their combinations, each with an int value equal to its
 * ordinal, 0 through 8.
 */
package app.draft;

public enum SortKey {
    NAME(0),
    RANK(1), //직급
    ROLE(2), //직책
    RANK_ROLE(3),
    RANK_ROLE_MEMBERID(4),
    RANK_ROLE_GROUP_MEMBERID(5),
    NAME_ID_GROUP(6),
    RANK_ROLE_GROUP(7),
    NAME_ID(8)
    ;

    final int value;
    SortKey(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
