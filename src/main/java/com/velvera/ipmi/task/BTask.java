/*
 * Runs one CLI command against an IPMI host as a Runnable. run() brackets runTask() with the hook
 * methods and timestamps, moving status from WAIT to RUNNING to END. runTask parses cmdString with
 * a new Parser, registers a buffered MOut under that parser and executes the resulting Command
 * with the host address and credentials. Exit code 180 marks a parse failure, 154 a command not
 * allowed in background mode, and any other value is the command's own status. The display methods
 * read the public fields, even while the task is still running.
 */
package com.velvera.ipmi.task;

import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.text.Command;
import com.velvera.ipmi.text.CommandIncompleteException;
import com.velvera.ipmi.text.MOut;
import com.velvera.ipmi.text.MOutFactory;
import com.velvera.ipmi.text.Parser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BTask implements Runnable {

    /**
     * Neither constructor sets this; callers assign it, and BTaskFlow uses it to look up its
     * variables.
     */
    public String taskID;
    public String ip;
    public String id;
    public String pw;
    public String[] cmdString;
   
    /**
     * Epoch milliseconds; 0 means "not yet", which the display methods test for.
     */
    public long startTime = 0;
    public long endTime = 0;
    public int status = STATE_WAIT;
    /**
     * Meaningful only once status is STATE_END; getExitCodeDisplay hides it before then.
     */
    public int exitCode;


    //status define
    public static final int STATE_WAIT = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_END = 2;


    protected Parser parser;
    protected MOut aMout;
    
    /**
     * Leaves every field at its default; BTaskFlow's constructor relies on this implicitly and
     * then fills the fields itself.
     */
    public BTask(){
    }
    
    
    public BTask(String ip,
                 String id,
                 String pw,
                 String[] cmdString)
    {
        this.ip = ip;
        this.id = id;
        this.pw = pw;
        this.cmdString = cmdString;
    }
    
    
    public MOut getMOut(){
        return aMout;
    }
    
    public void run(){
    	
      beforeRunTask();

      // Equivalent to the current epoch time in milliseconds.
      startTime = Calendar.getInstance().getTime().getTime();
      status = STATE_RUNNING;
      runTask();
      endTime = Calendar.getInstance().getTime().getTime();
      status = STATE_END;
      
      afterRunTask();
    }
    
    public void beforeRunTask(){
        
    }
    
    public void afterRunTask(){
        
    }
    
    public void runTask(){
        parser = new Parser();
        IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        config.setIp(ip);
        config.setUserName(id);
        config.setPassword(pw);   
        
    	aMout = MOutFactory.createMOutInstanceWtihBufferOutput();
    	// The buffer is registered under this parser, and clearMessageLinkForGC later removes it
    	// by the same key.
    	MOut.addMOut(parser, aMout);

    	Command command = null;
    	try {
    	    // An incomplete command is swallowed here, which leaves command null and turns it into
    	    // exit code 180 below.
    	    command = parser.parse(parser.getArgumentRoot(), cmdString);
    	} catch (CommandIncompleteException e){
    	}

    	if (command == null) {
    		exitCode = 180; //Parser Error
    		return;
    	} else if (command.isSupportBackgroundModeForTaskRunCommand == false){
    	    exitCode = 154; //Do not support such command during BackgroundTask run
    	    return;
    	}

        // The config and parser must be attached before execute(), which has no other source for
        // host or credentials.
        command.setConfig(config);
    	command.setOriginalParser(parser);     	
    	
    	try {
    	 
    	    command.execute();

    	 
    	} catch (Exception ex){
    	    // A thrown exception is only printed to the task output; the exit code is still read
    	    // from the command's status below.
    	    MOut.G(command).println(ex.getMessage());
    	}

    	exitCode = command.getStatusCode();
    }

    /**
     * Prefixes host, user and masked password. For example,
     * ("host","admin","abc",{"power","status"}) gives "host admin *** power status " with a
     * trailing space.
     */
    public String getCommandString(){
        if(cmdString == null) return "";
        String cmd = ip + " " + id + " " + helpHidePW(pw) + " ";
        for(int i = 0; i < cmdString.length; i++){
            cmd = cmd + cmdString[i] + " "; 
        }
        return cmd;
    }

    public String getShortCommandString(){
        if(cmdString == null) return "";
        String cmd = "";
        for(int i = 0; i < cmdString.length; i++){
            cmd = cmd + cmdString[i] + " ";
        }
        return cmd;
    }

    /**
     * Masks the password with one asterisk per character, so "abc" becomes "***" and the length
     * stays visible.
     */
    public String helpHidePW(String pw){
	String hidePW = "";
	for(int i = 0; i < pw.length(); i ++){
	    hidePW = hidePW + "*";
	}
	return hidePW;
    }

    public String getStateString() {
        switch (status) {
            case STATE_WAIT:
                return "WAIT";
            case STATE_RUNNING:
                return "RUNNING";
            case STATE_END:
                return "END";
        }
        // Any status value outside the three defined states shows as an empty string.
        return "";
    }

    public String getMessageDisplay(boolean tag) {
        String content = "No Message";
        if (getMOut() != null) {
            content = getMOut().getBufferContent();
        }
        String result = "";

        // With tag set, the buffered output gets a header naming the command and a footer
        // repeating the state.
        if(tag){
            result = "TaskID : " + taskID + " [Status = " + getStateString() +"] [Command : " + getCommandString() + "]" + "\n";
        }

        result += content + "\n";

        if(tag){
            result += "TaskID : " + taskID + " [STatus = " + getStateString() +"]" + "\n";
        }

        return result;
    }

    public void saveMessageToFile(String filename) throws Exception {
        getMOut().bufferToFile(filename);
    }

    /**
     * Finished tasks show end minus start, running tasks show now minus start, and tasks that have
     * not started show "".
     */
    public String getElapseTimeDisplay() {
        String elapse;
        if (endTime != 0) {
            elapse = BTaskManager.printTimeString(endTime - startTime);
        } else {
            if (startTime == 0) {
                elapse = "";
            } else {
                elapse = BTaskManager.printTimeString(Calendar.getInstance().getTime().getTime() - startTime);
            }
        }
        return elapse;
    }

    public String getStartTimeDisplay() {
        if (startTime == 0) {
            return "no start time";
        }
        // The format has no year and uses the default time zone.
        SimpleDateFormat f = new SimpleDateFormat("MM/dd HH:mm:ss");
        String s = f.format(new Date(startTime));
        return s;
    }

    public String getEndTimeDisplay() {
        if (endTime == 0) {
            return "no end time";
        }
        SimpleDateFormat f = new SimpleDateFormat("MM/dd HH:mm:ss");
        String e = f.format(new Date(endTime));
        return e;
    }

    public String getExitCodeDisplay() {
        if (status != STATE_END) {
          
            return "No Exit Code";
        }
        return ""+ exitCode;
    }

    /**
     * Remove reference to MOut so that the related MOut instances associated with
     * this task become GC candidates.
     */
    public void clearMessageLinkForGC() {
        // parser stays null until runTask has run, so there is nothing to unregister before then.
        if (parser != null) {
            MOut.removeMOut(parser);
        }
    }
}
