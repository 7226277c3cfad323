/*
 * Holds the view names that access-control commands pass to setView; the commands here use
 * PushRole, PushRoles and PullRoles. Each constant is a plain string, so a view is named only by
 * this text.
 */
package net.rim.web.server.servlets.admincommands.accesscontrol;

public class Views
{
    public static final String accessControlView = "AccessControl";
    public static final String pullSettingsView = "PullSettings";
    public static final String pushSettingsView = "PushSettings";
    public static final String pushRolesView = "PushRoles";
    public static final String pushInitiatorsView = "PushInitiators";
    public static final String pushPrincipalsView = "PushPrincipals";
    public static final String pullRolesView = "PullRoles";
    public static final String pullPrincipalsView = "PullPrincipals";
    public static final String pushRoleView = "PushRole";
    public static final String pullRoleView = "PullRole";
    public static final String addPushRoleView = "AddPushRole";
    public static final String addPullRoleView = "AddPullRole";
    public static final String addUrlView = "AddURL";
    public static final String editUrlView = "EditURL";
    public static final String addPortView = "AddPort";
    public static final String addUriView = "AddURI";
    public static final String assignPushRolesView = "AssignPushRoles";
    public static final String assignPullRolesView = "AssignPullRoles";    
    public static final String pushInitiatorView = "PushInitiator";
    public static final String addPushInitiatorView = "AddPushInitiator";

    /**
     * The private constructor keeps the class from being instantiated, so the names are reached
     * only statically.
     */
    private Views() {};
}
