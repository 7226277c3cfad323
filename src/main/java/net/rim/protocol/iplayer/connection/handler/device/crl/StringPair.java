/*
 * Holds a mutable pair of strings that counts as equal to another pair when both the key and the
 * value match; setValues replaces both strings at once.
 */
package net.rim.protocol.iplayer.connection.handler.device.crl;

class StringPair
{
  private String key;
  private String value;

  public StringPair(String key, String value)
  {
    this.key = key;
    this.value = value;
  }

  public boolean equals(Object o)
  {
    if ((o instanceof StringPair)) {
      StringPair sp2 = (StringPair)o;
      return (sp2.key.equals(this.key)) && (sp2.value.equals(this.value));
    }
    return false;
  }

  public void setValues(String first, String second)
  {
    this.key = first;
    this.value = second;
  }
}
