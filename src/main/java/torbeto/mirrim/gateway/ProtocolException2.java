package torbeto.mirrim.gateway;

public class ProtocolException2 extends Exception {
  /**
   * Construct with no detail message.
   */
  public ProtocolException2() {
    super();
  }

  /**
   * Construct with specified detail message.
   */
  public ProtocolException2( String message ) {
    super( message );
  }
}
