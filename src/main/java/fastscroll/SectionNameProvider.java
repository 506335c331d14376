/*
 * Supplies the section name text for the item at a given adapter position.
 */
package fastscroll;

public interface SectionNameProvider {

    String getSectionName(int position);

}
