/*
 * Runs several commands in order as one task, sharing one Parser, one buffered MOut and one
 * connection config across all steps. Before each step, replaceVariable rewrites that step's
 * arguments in place. Each step's line is echoed with its 1-based number, and the flow stops at
 * the first step that fails to parse, is not background-capable, returns a nonzero status or
 * throws.
 */
package com.velvera.ipmi.task;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.text.Command;
import com.velvera.ipmi.text.CommandIncompleteException;
import com.velvera.ipmi.text.MOut;
import com.velvera.ipmi.text.MOutFactory;
import com.velvera.ipmi.text.Parser;

public class BTaskFlow extends BTask {

    //one argument array per step
    String[][] cmdStringArray;

    public BTaskFlow(String ip,
                     String id,
                     String pw,
                     String[][] cmdStringArray)
    {
        this.ip = ip;
        this.id = id;
        this.pw = pw;
        this.cmdStringArray = cmdStringArray;
    }

    /**
     * Parse errors use break, while execution failures use return; both end the flow with exitCode
     * from the last step (a command that throws reports 149).
     */
    public void runTask(){

    	Command command = null;
    	
    	parser = new Parser();
    	IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        config.setIp(ip);
        config.setUserName(id);
        config.setPassword(pw);
        aMout = MOutFactory.createMOutInstanceWtihBufferOutput();
        MOut.addMOut(parser, aMout);
        
        

        // With no steps the loop never runs and exitCode keeps its prior value (0 on a new task).
        for(int i = 0; i < cmdStringArray.length; i++){
            replaceVariable(cmdStringArray[i]);
            // This sets cmdString so that getCommandString prints the current step rather than the
            // previous one.
            cmdString = cmdStringArray[i];
            aMout.println("\n" + (i+1) + " >" + getCommandString());
            command = null;
            try {
                command = parser.parse(parser.getArgumentRoot(), cmdStringArray[i]);
            }catch (CommandIncompleteException e){
            }

        	if (command == null) {
        		//Parser Error
                exitCode = 180;
        		break;
        	} else if (command.isSupportBackgroundModeForTaskRunCommand == false){
        	    //Do not support such command during BackgroundTask run
                exitCode = 154;
        	    break;
        	}
        	
            command.setConfig(config);
        	command.setOriginalParser(parser);    
                    

        	
        	try {
        	    command.execute();
                exitCode = command.getStatusCode();
                aMout.println("[Exit Code =" + exitCode + "]" );
        	   // A nonzero status ends the flow with that status as exitCode; later steps never
        	   // run.
        	   if(command.getStatusCode() != 0) return; //stop when a command fails
        	} catch (Exception ex){
        	    MOut.G(command).println(ex.getMessage());
        	    //when happen some error
        	    exitCode = command.getStatusCode();
        	    return;
        	}

        }
    }

    /**
     * The date and time tokens and the task's named variables are replaced by plain substring
     * matching. All replacement happens inside the loop over variable names, so a task with no
     * registered names gets no date or time substitution either.
     */
    public void replaceVariable(String[] cmdString) {
        BTaskVariable bTaskVariable = BTaskManager.getInstance().getBTaskVariable(taskID);
        // When no variables are registered for taskID, the arguments are left completely
        // untouched.
        if(bTaskVariable == null) return;
        
        String[] variables = bTaskVariable.getNames();
        for(int i = 0; i < cmdString.length; i++){
            for(int j = 0; j < variables.length; j++){
                // $DATETIME must be replaced before $DATE, because $DATE is a prefix of it and
                // would otherwise leave a stray "TIME".
                if(cmdString[i].indexOf("$DATETIME") != -1){
                    cmdString[i] = cmdString[i].replace("$DATETIME",ByteUtility.getDateTimeShortString());
                }

                if(cmdString[i].indexOf("$DATE") != -1){
                    cmdString[i] = cmdString[i].replace("$DATE",ByteUtility.getDateShortString());
                }

                if(cmdString[i].indexOf("$TIME") != -1){
                    cmdString[i] = cmdString[i].replace("$TIME",ByteUtility.getTimeShortString());
                }


                // Substring matching means a name such as "$A" also rewrites part of "$AB".
                if(cmdString[i].indexOf(variables[j]) != -1){
                    cmdString[i] = cmdString[i].replace(variables[j], bTaskVariable.get(variables[j]));
                }
            }
        }

    }

        /**
         * This overrides the parent version with shorter tags that show only the state and omit
         * the per-step command.
         */
        public String getMessageDisplay(boolean tag) {
        String content = "No Message";
        if (getMOut() != null) {
            content = getMOut().getBufferContent();
        }
        String result = "";

        if(tag){
            result = "TaskID : " + taskID + " [" + getStateString() +"]" + "\n";
        }

        result += content + "\n";

        if(tag){
            result += "TaskID : " + taskID + " [" + getStateString() +"]" + "\n";
        }

        return result;
    }

    /**
     * Prints "TODAY_CC_DDD_BBBB", showing that replace matches a variable name inside a longer
     * token.
     */
    public static void main(String[] args){

        String input = "$AAA_CC_DDD_BBBB";

        System.out.println(input.replace("$AAA", "TODAY"));
    }

}
