package net.rim.shared.command;

/**
 * A factory that can create various types of <i>Command</i>s.
 */
public interface CommandFactory {
	/**
	 * Instantiate a new Command object of the desired type.
	 * 
	 * @param	commandName	Name of the desired command type
	 * @return     Command
	 */
	public Command createCommand(String commandName) throws CommandException;

	/**
	 * Instantiate a new Command object of the desired type with the supplied arguments.
	 * 
	 * @param	commandName	Name of the desired command type
	 * @param	args	Command arguments
	 * @return     Command
	 */
	public Command createCommand(String commandName, String args) throws CommandException;
}
