/*
 * Holds a SourceForwarder, exposed as the Stage end, and a SuspendingSink, exposed as the source
 * end. Both are built with this pair.
 */
package net.rim.utility.buffer2;

class PipePair{

  final SourceForwarder sink;
  final SuspendingSink source;
  
  final int bufferSize;
  
  PipePair(int bufferSize){
    // bufferSize is assigned before either end is constructed, so it is already set if they read
    // it.
    this.bufferSize = bufferSize;
    this.sink = new SourceForwarder(this);
    this.source = new SuspendingSink(this); 
  }
  
  public Stage getSink() {
    return sink;
  }
  public SuspendableSource getSource() {
    return source;
  }
}
