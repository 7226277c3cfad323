package net.rim.shared.command;

/**
 * Base command exception.
 */
public class CommandException extends Exception {
   /**
    * Constructor.
    *
    * @param message the detail message
    */
   public CommandException(String message) {
      // The message is the only detail kept; no cause is attached.
      super(message);
   }
}
