// Stand-in for the RecyclerView FastScroller's title provider (com.futuremind.recyclerviewfastscroll, not
// served by Maven Central): gives the bubble text for a list position.
package com.futuremind.recyclerviewfastscroll;

public interface SectionTitleProvider {
    String getSectionTitle(int position);
}
