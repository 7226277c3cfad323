/*
 * Wraps a string that serves as both its name and its toString result.
 */
package torbeto.mirrim.gateway;

public class NamedValue extends NamedElement {
  String value;
  
  public boolean enabled = false;
  
  public NamedValue(String value) {
    this.value = value;
  }
  
  /**
   * Only a String with equal text matches. Another NamedValue never does, and a null value throws
   * when a String is given.
   */
  public boolean equals(Object other) {
    if(other instanceof String){
      return value.equals(other);
    } 
    else {
      return false;
    }
  }
  public String toString() {
    return getName();
  }
  
  public String getName() {
    return value;
  }
}
