/*
 * Shows and updates the access control switches that are packed into the ACL.Mask property. Pull
 * settings use bits 1, 2 and 4 and push settings use 16, 32 and 64, for authentication,
 * authorization and encryption; the ispush parameter picks the group and the page. With no form
 * submitted, the form is filled from the current mask; otherwise the form's boxes are written back
 * into the mask. A mask of 19 (1+2+16), for example, shows pull authentication and authorization
 * and push authentication as on.
 */
package net.rim.web.server.servlets.admincommands.accesscontrol;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.command.CommandException;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.command.WebCommand;
import net.rim.ippp.core.impl.common.service.ServiceException;
import net.rim.ippp.admin.AdminService;
import net.rim.ippp.admin.MDSProperty;
import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.shared.service.authorization.AuthorizationService;
import net.rim.web.server.servlets.WebForm;

/**
 * Updates the ACL settings.
 */
public class AccessControlSettingsWebCommand extends WebCommand {

  public CommandResult execute() throws CommandException {
    boolean isPush = (request.getParameter("ispush") != null);
    CommandResult result = new CommandResult();
    if (!isPush) {
      result.setTarget("PullSettings");
    }
    else {
      result.setTarget("PushSettings");
    }

    try {
      AuthorizationService authSvc = (AuthorizationService) IPProxyServiceApplication.getServiceBroker()
          .acquireService("AUTHORIZATION");
      WebForm form = getForm("settings");
      // A null submitted form name means the page was only opened, so the form is filled rather
      // than saved.
      if (getSubmittedFormName() == null) {
        initializeForm(authSvc, form, isPush);
      }
      else {
        updateSettings(authSvc, form, isPush, result);
        // This option is set only if updateSettings returns without throwing; any failure is
        // reported through the catch below.
        result.setOption("result", ApplicationLogger.getResource("OPERATION_SUCCEEDED"));
      }
    }
    catch (Exception e) {
      result.setData("exception", ApplicationLogger
          .getResource("ACCESS_CONTROL_ERROR")
          + ": " + e.getMessage());
    }
    return result;
  }

  private void initializeForm(AuthorizationService authSvc, WebForm form, boolean isPush) throws ServiceException {
    // Clearing first makes sure any switch not set in the mask has no attribute, and so shows as
    // off.
    form.reset();
    // A missing property counts as 0, so all switches show as off; a non-numeric value throws and
    // is reported as an error by execute.
    long mask = Long.parseLong(RimPublicProperties.getInstance().getProperty("ACL.Mask", "0"));
    if (!isPush) {
      boolean authMask = ((mask & 1L) != 0);
      if (authMask) {
        form.setAttributeValue("aclPullAuthentication", "true");
      }
      boolean authzMask = ((mask & 2L) != 0);
      if (authzMask) {
        form.setAttributeValue("aclPullAuthorization", "true");
      }
      boolean encryptionMask = ((mask & 4L) != 0);
      if (encryptionMask) {
        form.setAttributeValue("aclPullEncryption", "true");
      }
    }
    else {
      boolean authMask = ((mask & 0x10L) != 0);
      if (authMask) {
        form.setAttributeValue("aclPushAuthentication", "true");
      }
      boolean authzMask = ((mask & 0x20L) != 0);
      if (authzMask) {
        form.setAttributeValue("aclPushAuthorization", "true");
      }
      boolean encryptionMask = ((mask & 0x40L) != 0);
      if (encryptionMask) {
        form.setAttributeValue("aclPushEncryption", "true");
      }
    }
  }

  /**
   * Any non-null form value sets its bit and an absent one clears it, while the other group's bits
   * are kept. With mask 19 and only pull encryption ticked, bits 1 and 2 are cleared and 4 is set,
   * giving 20. The new mask goes to the authorization service and to the session's configuration
   * copy.
   */
  private void updateSettings(AuthorizationService authSvc, WebForm form, boolean isPush, CommandResult result)
      throws Exception {
    long mask = Long.parseLong(RimPublicProperties.getInstance().getProperty("ACL.Mask", "0"));
    if (!isPush) {
      mask = setBit(mask, 1L, form
          .getAttributeValue("aclPullAuthentication") != null);
      mask = setBit(mask, 2L, form.getAttributeValue("aclPullAuthorization") != null);
      mask = setBit(mask, 4L, form.getAttributeValue("aclPullEncryption") != null);
    }
    else {
      mask = setBit(mask, 16L, form.getAttributeValue("aclPushAuthentication") != null);
      mask = setBit(mask, 32L, form.getAttributeValue("aclPushAuthorization") != null);
      mask = setBit(mask, 64L, form.getAttributeValue("aclPushEncryption") != null);
    }

    authSvc.setAclMask(mask);
    String maskValue = Long.toString(mask);

    // The session must hold currentConfiguration; without it the next call fails and execute
    // reports the error.
    MDSConfiguration config = (MDSConfiguration) request.getSession().getAttribute("currentConfiguration");
    MDSProperty prop = config.getMDSProperty("ACL.Mask");
    prop.setValue(maskValue);
    // removeConfiguration is called only for a property defined as persistent.
    if (prop.getDefinition().isPersistent()) {
      AdminService adminSvc = (AdminService) IPProxyServiceApplication.getServiceBroker().acquireService(
          "Admin");
      adminSvc.removeConfiguration(config);
    }
    // The restart warning is added as a separate option, so the success message still appears.
    if (IPProxyServiceApplication.getApplication().getTomcatThread().isRestartRequired()) {
      result.setOption("warning", ApplicationLogger.getResource("ACCESS_CONTROL_TOMCAT_RESTART"));
    }
  }

  /**
   * Sets or clears the given bits; for example, num 7 with mask 2 gives 7 when enabled and 5 when
   * disabled.
   */
  private long setBit(long num, long mask, boolean enabled) {
    long result;
    if (enabled) {
      result = num | mask;
    }
    else {
      result = num & (~mask);
    }
    return result;
  }
}
