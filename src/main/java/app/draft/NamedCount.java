/*
 * Name paired with a count; a constructor sets the count, and no setter exists.
 */
package app.draft;

public class NamedCount {
    private final String name;
    private int count;
    public NamedCount(String name,int count){
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    /**
     * Leaves count at its default of 0.
     */
    public NamedCount(String name){
        this.name = name;
    }


}
