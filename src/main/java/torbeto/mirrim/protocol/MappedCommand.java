/*
 * A command whose execute always returns null and whose request mapping is left to BaseCommand.
 */
package torbeto.mirrim.protocol;

import javax.servlet.http.HttpServletRequest;

import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;

public class MappedCommand extends BaseCommand {
    public MappedCommand() {
        super();
    }

    /**
     * Returns null rather than a result object, so callers that use the result must check for null
     * first.
     */
    public CommandResult execute() throws CommandException {
        try {
            return null;
        }
        catch (IllegalArgumentException | NullPointerException  e) {
            throw (e);
        }
    }

    /**
     * Delegates unchanged to BaseCommand, and any CommandException it throws reaches the caller.
     */
    @Override
    public void mapRequest(HttpServletRequest request) throws CommandException {
        try {
            super.mapRequest(request);
        }
        catch (NullPointerException  e) {
            throw e;
        }
        catch (IndexOutOfBoundsException  e) {
            throw e;
        }
    }
}
