package net.callaren.displayator;

import net.callaren.displayator.network.DisplayerServer;
import net.callaren.displayator.network.ManagerServer;
import net.callaren.displayator.network.ProviderServer;

/**
 * Entry point launching the displayer, the provider or the manager server
 * depending on the first argument
 */
public class Launcher {
   public static String displayer = "displayer";
   public static String provider = "provider";
   public static String manager = "manager";
    /**
     * main methods that parses the args and branches to the appropriate launch method
     *
     * @param args
     * @throws Exception
     */


    public static void main(String[] args) throws Exception {

        // With no arguments, only the banner and the list of accepted mode words are printed, and
        // nothing is launched.
        if (args.length == 0) {
            System.out.println("Displayator version 0.2 / 2007-02-11");
            System.out.println("Copyright Jane Sample 2007 . All rights reserved. jane.sample_AT_mail.example");
            System.out.println("");
            System.out.println("allowed first arguments : ");
            System.out.println(Launcher.provider);
            System.out.println(Launcher.manager);
            System.out.println(Launcher.displayer);
            return;
        }
        // Drops the mode word so each server's main sees only its own arguments. With a single
        // argument, newArgs is empty.
        String[] newArgs = new String[args.length - 1];
        for (int i = 0; i < newArgs.length; i++) {
            newArgs[i] = args[i + 1];
        }
 

        // This is an exact, case-sensitive match on the first argument. An unknown word launches
        // nothing, and main returns without a message.
        if (Launcher.displayer.compareTo(args[0]) == 0 ) {
        	DisplayerServer.main(newArgs);
        }
        if (Launcher.provider.compareTo(args[0]) == 0 ) {
        	ProviderServer.main(newArgs);
        }
        if (Launcher.manager.compareTo(args[0]) == 0 ) {
        	ManagerServer.main(newArgs);
        }

    }

}
