package com.jaltatia.panther.util;

/**
 * Used in IExecutableClass interface to indicate some error from Executable class
 *
 */
public class ExecutableClassException extends Exception  {
    private static final long serialVersionUID = 1L;
    String errorMsg;
    
    ExecutableClassException(){
        // With no message, getErrorMessage returns an empty string while getMessage returns null.
        errorMsg = "";
    }
    
    ExecutableClassException(String msg){
        super(msg);
        errorMsg = msg;
    }
    
    public String getErrorMessage() {
        return errorMsg;
    }
    
    

}
