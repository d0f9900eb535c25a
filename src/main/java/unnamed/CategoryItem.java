/*
 * Holds one parsed category: id, name and numeric type.
 */
package unnamed;

public final class CategoryItem {
    public String id = "";
    public String name = "";
    public int type = 0;
}
