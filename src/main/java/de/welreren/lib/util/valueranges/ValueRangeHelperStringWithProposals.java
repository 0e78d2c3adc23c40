/*
 * Offers a list of proposed strings for an IString location while still accepting any text,
 * relying on the list-element base class to set and list values. getList puts the current stored
 * value in front when it is not among the proposals, and the base class may add an empty entry
 * ahead of that. Values are trimmed before they are stored, and values not in the list go through
 * createNewListElement, which simply stores them.
 */
package de.welreren.lib.util.valueranges;

import java.util.List;

public class ValueRangeHelperStringWithProposals extends ValueRangeHelperListElement {

  private final String[] proposals;
  private final IString persistentLocation;

  public ValueRangeHelperStringWithProposals(List proposals, IString associatedPersistentLocation, boolean shallUseEmptyStringSymbol){
    // Copies the list into an array; each element must be a String, or the cast throws
    // ClassCastException.
    this.proposals = new String[proposals.size()];
    for(int c = 0; c <proposals.size(); c++){
        this.proposals[c] = (String) proposals.get(c);
    }
    this.persistentLocation = associatedPersistentLocation;

    this.isUsingEmptyStringSymbol = shallUseEmptyStringSymbol;
  }

  @Override
public boolean check(String valueToCheck){
    assert (valueToCheck != null) : "value must not be null";
    lastCheckWasSuccessful = true;
    return lastCheckWasSuccessful;
  }

  public boolean acceptsNewValues(){
    return true;
  }

  @Override
protected String[] getList() {
    // With proposals {"a","b"} and stored "c", the result is {"c","a","b"}; with stored "a", null
    // or "", the proposals array itself is returned.
    String currentValue = persistentLocation.getValue();
    if (currentValue == null) {
        currentValue = ""; //$NON-NLS-1$
    }
    boolean isInList = false;
    if (!currentValue.equals("")) { //$NON-NLS-1$
	    for (String element : proposals) {
	      if (element.equals(currentValue)) {
	        isInList = true;
	        break;
	      }
	    }
    }
    if(!isInList && !currentValue.equals( "")) { //$NON-NLS-1$
        // the current value is not among the proposals, so it is put in front of them
        String[] newList = new String[this.proposals.length + 1];
        newList[0] = currentValue;
        System.arraycopy(this.proposals, 0, newList, 1, this.proposals.length);
        return newList;
    } else {
        return this.proposals;
    }
  }

  @Override
protected String getThisElement() {
      return persistentLocation.getValue();
  }

  @Override
protected void setThisElement(String displayRepresentation) {
      // Text is trimmed before it is stored, so " a " is saved as "a".
      persistentLocation.setValue(displayRepresentation.trim());
  }

  @Override
protected void createNewListElement(String displayRepresentation) {
      // A value missing from getList is stored like any other, so the proposals never restrict
      // input.
      setThisElement(displayRepresentation);
  }

  @Override
public boolean acceptsEmptyString() {
      return true;
  }

  protected boolean isUsingEmptyStringSymbol() {
      return false;
  }
}
