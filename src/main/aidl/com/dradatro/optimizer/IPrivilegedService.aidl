package com.dradatro.optimizer;

// The Shizuku user service: runs as the shell user on the phone.
interface IPrivilegedService {
    List<String> listPackages();
    boolean forceStopPackage(String packageName);
    boolean trimCaches();
    String runCommand(String command);
}
