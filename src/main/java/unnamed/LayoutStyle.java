/*
 * Three layout style constants: single, group and search.
 */
package unnamed;

public enum LayoutStyle {
    SingleStyle, GroupStyle, SearchStyle;
}
