package net.rim.shared.agent.utility;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Scanner;

import net.rim.application.ipproxyservice.MDSType;
import net.rim.protocol.bbm.service.BbmServiceContext;
import net.rim.protocol.bbm.service.jdbc.JdbcServiceFactory;
import net.rim.protocol.bbm.service.jdbc.JdbcServiceRegistry;
import net.rim.shared.agent.AgentProviderFactory;
import net.rim.shared.agent.AgentService;
import net.rim.shared.service.jdbc.JdbcService;

/**
 * Command line tool that adds or deletes agent data (device cods and server
 * plugins) in the agent database.
 */
public class AgentDbTool {

    /**
     * Possible command values.
     */
    public final static String DEVICE_TYPE = "device";
    public final static String AGENT_TYPE = "agent";

    /**
     * Possible action values.
     */
    public final static String ADD_ACTION = "add";
    public final static String DELETE_ACTION = "delete";

    /**
     * Reads user input from the console.
     */
    private static Scanner console = new Scanner(System.in);

    /**
     * Interface to the agent database.
     */
    private static AgentService agentService;

    /**
     * Main entry point.
     */
    public static void main(String[] args) {

        // Variables to store user input.
        boolean bIsDev = false;

        // Sanity check.
        if(args.length < 2) {
            // printUsageAndExit never returns, so past this check args[0] and args[1] always
            // exist.
            printUsageAndExit();
        }

        // Check the command value.
        if(!((args[0].equalsIgnoreCase(DEVICE_TYPE)) || (args[0].equalsIgnoreCase(AGENT_TYPE)))) {
            // Only "device" or "agent", in any letter case, get past here; anything else exits
            // with status 1.
            printUsageAndExit();
        }

        // Determine if we are deling with a device cod or agent plugin.
        if(args[0].equalsIgnoreCase(DEVICE_TYPE)) {
            // Any other accepted value is "agent", which selects server plugin byte code instead
            // of a device cod.
            bIsDev = true;
        }

        // Run in BBM mode.
        MDSType.setType(MDSType.BBM);

        // Start the JDBC service and register it.
        JdbcService jdbcService = openJdbcService();
        // openJdbcService returns null if creation throws, or an unstarted service if start
        // throws; either result is still registered. Registration comes before the agent provider
        // is fetched below.
        JdbcServiceRegistry.register(BbmServiceContext.getContext(), jdbcService);

        // Get access to the agent database as a resource.
        agentService = AgentProviderFactory.getProvider();

        // Human interface preamble.
        System.out.println("answer prompts or");
        // These commands are compared without regard to letter case in promptForEntries.
        System.out.println("enter: '!q' to quit, '!o' to start over, '!b' to go one prompt back");
        System.out.println();

        // Take user input for specifed action.
        try {
            if(args[1].equalsIgnoreCase(ADD_ACTION)) {
                promptForEntries(bIsDev, true);
            }
            else if(args[1].equalsIgnoreCase(DELETE_ACTION)) {
                promptForEntries(bIsDev, false);
            }
            else {
                printUsageAndExit();
            }
        }
        catch(Exception ex) {
            // Reached for any exception from the prompt loop, including Scanner.nextLine throwing
            // NoSuchElementException when console input ends.
            System.out.println("!!! data input problem");
            System.exit(1);
        }
    }

    /*
     * Obtain user input for the specified action (add or delete) and the
     * target (device cod or server plugin.)
     */
    private static void promptForEntries(boolean bIsDev, boolean bIsAdd) {

        // Variables to store user input, and exit flag.
        String[] listValues = null;
        // Prompt order fixes the indexes confirmAndApply reads: [0] class name, [1] file path.
        // Delete asks only the first prompt.
        String[] listPrompts = {"className: ", "full path fileName: "};

        int nIndex   = 0;
        int nNumVals = 0;
        // Never cleared; the method leaves only through System.exit on '!q' or through an
        // exception.
        boolean loop = true;

        // Determine the number of parameters to expect, and allocate space to accept them.
        nNumVals = bIsAdd ? 2 : 1;

        // Loop until the user quits.
        while(loop == true) {

            // Allocate space for user parameters.
            listValues = new String[nNumVals];

            // Loop through the listPrompts.
            nIndex = 0;
            // Ends when every prompt has a value, or early by break on '!o'; the check after the
            // loop tells these apart.
            while(nIndex < nNumVals) {

                // Prompt the user.
                System.out.print(listPrompts[nIndex]);
                listValues[nIndex] = console.nextLine();

                // If it's blank, ask the same prompt again.
                if(listValues[nIndex].equals("")) {
                    // nIndex is unchanged, so the same prompt is shown again.
                    continue;
                }

                // User wants out.
                if(listValues[nIndex].equalsIgnoreCase("!q")) {
                    // '!q' is accepted at any prompt and exits with status 1, the same status as
                    // an error.
                    System.exit(1);
                }

                // User wants to start over.
                if(listValues[nIndex].equalsIgnoreCase("!o")) {
                    System.out.println();
                    System.out.println();
                    // nIndex stays below nNumVals, so the confirm step is skipped and a fresh
                    // value array is started.
                    break;
                }

                // User wants to go back to the last prompt.
                if(listValues[nIndex].equalsIgnoreCase("!b")) {
                    // At the first prompt there is no earlier one, so the first prompt is asked
                    // again.
                    if(nIndex > 0) {
                        nIndex--;
                    }
                    continue;
                }

                nIndex++;
            }

            // Confirm a successful user data acquisition.
            if(nIndex >= nNumVals) {
                // Only reached when every prompt got a value; afterwards the outer loop starts a
                // new entry.
                confirmAndApply(listValues, bIsDev, bIsAdd);
            }

            // Continue until the user quits.
        }
    }

    /**
     * Let the user know how to run the tool.
     */
    private static void printUsageAndExit() {

        StringBuilder sb = new StringBuilder();
        sb.append("USE:   java ");
        sb.append(AgentDbTool.class.getName());
        sb.append("  [cod|agent add|delete] \n");
        sb.append("Then you will be prompted for other parameters.");

        System.out.println(sb.toString());

        System.exit(1);
    }

    /*
     * Perform the add or delete, according to the user request.
     */
    private static void confirmAndApply(String[] params, boolean bIsDev, boolean bIsAdd) {

        StringBuilder sb = null;
        String answer = "n";
        // Stays -1 when the file could not be read, so the result is reported as failed.
        int nRC = -1;

        // Use line feed's for neatness, before we leave readline.
        System.out.println();
        System.out.println();

        // Describe what is about to happen.
        if(bIsAdd) {
            sb = new StringBuilder("You are about to add: \r\n");
        }
        else {
            sb = new StringBuilder("You are about to delete: \r\n");
        }
        sb.append(bIsDev ? "device cod for name " : "server plugin byte code for class name ");
        sb.append(params[0]);

        // File name is not applicable for delete action.
        if(bIsAdd) {
            sb.append("\r\nfrom file ");
            sb.append(params[1]);
        }

        System.out.println(sb.toString());

        System.out.print("is this correct? [y/n]");
        // Any answer other than 'y' or 'Y' drops the entry and returns to the prompts.
        answer = console.nextLine();

        // Yes!  Run the action.
        if(answer.equalsIgnoreCase("y")) {

            // Get the return code according to the type of action.
            if(bIsAdd) {
                // Get the content of the file.
                byte[] content = readFileBytes(params[1]);

                // Add the data if the file was found.
                if(content != null) {
                    // A return code of 0 is the only value reported as success below.
                    nRC = agentService.storeAgentData(params[0], content, bIsDev);
                }
            }
            else {
                // Delete the data.  (File isn't needed.)
                nRC = agentService.deleteAgentData(params[0], bIsDev);
            }

            // Report the success or failure of the db op.
            if(nRC == 0) {
                System.out.println("\n   !!! operation SUCCESSFUL !!!");
            }
            else {
                System.out.println("\n   !!! operation FAILED !!!");
            }

            System.out.println();
        }
    }

    /*
     * Create and start the JDBC service used by the agent database.
     */
    private static JdbcService openJdbcService() {
        JdbcService jdbcService = null;
        
        try {
            jdbcService = (JdbcService)new JdbcServiceFactory().createManagedObject();
            jdbcService.start();
        }
        catch(Exception e) {
            System.out.println("JDBC unavailable: " + e.toString());
        }

        return jdbcService;
    }
 
    /*
     * Read an agent from the local file system.  The returned information
     * is in the form of a byte array.
     */
    private static byte[] readFileBytes(String fileName) {
    
        byte[]      fileBytes = null;
        InputStream is        = null;

        // Try to read the agent file.
        try {  
            is = new BufferedInputStream(new FileInputStream(fileName));
            // The buffer is sized by available() and filled by a single read call.
            fileBytes = new byte[is.available()];
            is.read(fileBytes);
        }
        catch(Exception ex) {
            // Any exception here, not only a missing file, makes this method return null.
            System.out.println("File not found: " + ex.toString());
        }

        return fileBytes;
    }

}
