package net.rim.shared.service.admin.command;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;
import net.rim.shared.service.admin.AdminServiceImpl;

/**
 * A request to update the device mapping configuration.
 */
public class UpdateDeviceMappingsCommand extends AdminCommand {
  
  /**
   * Constructor
   */
  public UpdateDeviceMappingsCommand() {
  }
  
  /**
   * Executes the command by calling the admin service's update method. Any exception is converted
   * into a CommandException.
   * 
   * @return a CommandResult with the command's result status.
   * @throws CommandException for any thrown exception.
   */
  public CommandResult execute() throws CommandException {
    try {
      // The "Admin" service is looked up on every call and cast to AdminServiceImpl. A failed cast
      // or a null result fails inside the try and is rethrown below.
      AdminServiceImpl adminService =
        (AdminServiceImpl) IPProxyServiceApplication.getServiceBroker().acquireService(
                                                                                       "Admin");
      
      return adminService.updateDeviceMappings(this);
    } catch (Exception e) {
      // Only e.toString() is kept, so the cause's stack trace is not carried into the
      // CommandException.
      throw new CommandException("UpdateDeviceMappingsCommand execute() failed: " + e.toString());
    }
  }
  
}
