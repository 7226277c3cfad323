package net.rim.shared.service.admin.command;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;
import net.rim.shared.service.admin.AdminServiceImpl;

/**
 * A request to update a module's configuration.
 */
public class UpdateMDSConfigCommand extends AdminCommand {
  
  /**
   * Constructor
   */
  public UpdateMDSConfigCommand() {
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
      
      return adminService.updateMDSConfig(this);
    } catch (Exception e) {
      throw new CommandException("UpdateMDSConfigCommand execute() failed: " + e.toString());
    }
  }
  
  /**
   * Executes the command by calling the admin service's parameter update method. Any exception is
   * converted into a CommandException.
   * 
   * @return a CommandResult with the command's result status.
   * @throws CommandException for any thrown exception.
   */
  public CommandResult execute(String parameterName) throws CommandException {
    try {
      AdminServiceImpl adminService =
        (AdminServiceImpl) IPProxyServiceApplication.getServiceBroker().acquireService(
                                                                                       "Admin");
      
      // parameterName is passed through unchecked, so null or empty names reach the admin service
      // as given.
      return adminService.updateParameter(this, parameterName);
    } catch (Exception e) {
      throw new CommandException("UpdateMDSConfigCommand execute() failed: " + e.toString());
    }
  }
  
  /**
   * Executes the command by calling the update method. Any exception is converted into a
   * CommandException.
   * 
   * @param name - the parameter's name
   * @param value - the parameter's value
   * @param isDBParam - whether or not this is a DB parameter
   * @param mds - the mds number to which the parameter applies
   * @return a CommandResult with the command's result status.
   * @throws CommandException for any thrown exception.
   */
  public CommandResult execute(String name, String value, boolean isDBParam, int mds) throws CommandException {
    try {
      AdminServiceImpl adminService =
        (AdminServiceImpl) IPProxyServiceApplication.getServiceBroker().acquireService(
                                                                                       "Admin");
      
      // Database parameters ignore mds. Only non-DB parameters are routed to a specific MDS
      // number.
      if (isDBParam) {
        return adminService.updateDatabaseParameter(this, name, value);
      }
      else {
        return adminService.updateMDSParameter(this, name, value, mds);
      }
    } catch (Exception e) {
      // All three execute overloads use the same message, so the text does not show which overload
      // failed.
      throw new CommandException("UpdateMDSConfigCommand execute() failed: " + e.toString());
    }
  }
}
