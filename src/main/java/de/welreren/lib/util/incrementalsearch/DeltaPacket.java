/*
 * Holds one batch of changes to the searched items as added, modified and deleted searchable
 * objects, keeping the collections passed in without copying them; Search.pendingMatches counts
 * null adds or mods as zero.
 */
package de.welreren.lib.util.incrementalsearch;

import java.util.Collection;

public class DeltaPacket<DT> {

  private final Collection<SearchableObject<DT>> adds;
  private final Collection<SearchableObject<DT>> mods;
  private final Collection<SearchableObject<DT>> dels;

  public DeltaPacket(Collection<SearchableObject<DT>> adds, Collection<SearchableObject<DT>> mods, Collection<SearchableObject<DT>> dels) {
    this.adds = adds;
    this.mods = mods;
    this.dels = dels;
  }

  public Collection<SearchableObject<DT>> getAdds() {
    return adds;
  }

  public Collection<SearchableObject<DT>> getDels() {
    return dels;
  }

  public Collection<SearchableObject<DT>> getMods() {
    return mods;
  }
}
