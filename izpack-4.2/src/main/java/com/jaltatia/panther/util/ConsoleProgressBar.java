package com.jaltatia.panther.util;

/**
 * Console spinner shown until initialization is complete.
 */
public class ConsoleProgressBar extends Thread {

	/**
	 * The below object variable is tracking the message printing progress
	 * whether it is printing in forward order or reverse order.
	 */
	private boolean forward = true;
	/**
	 * The object variable containing the message which is to be printed on console
	 */
	private String msg=" ";
	/**
	 * The interval in milliseconds between changes of the banner length
	 */
	private int waitTime=1000;
	/**
	 * The object variable containing the time of the next banner length change
	 */
	private long changeTime=waitTime+System.currentTimeMillis();
	private final int patternLength=20;
	private int spinnerFrame=0;
	/**
	 * Static and extended by every constructor call, so each new instance makes the blank line 20
	 * characters longer.
	 */
	private static String emptyPattern = "" ;
	private static volatile boolean initialized = false; 
	
	private static String initMessages ="";
	
	public ConsoleProgressBar()
	{
		for(int j=0;j<patternLength;j++)
		{
			emptyPattern=emptyPattern+" ";
		}
	}

	public void run(){
		System.out.println("Please Wait");
		System.out.println("");
		while (!initialized)
		{
			// Drops the last spinner character before appending the next; msg starts as " " so
			// there is always one to drop.
			msg=msg.substring(0,msg.length()-1);
			if (spinnerFrame==0)
			{
				spinnerFrame=1;
				msg=msg +"-";
			}
			else if (spinnerFrame==1)
			{
				spinnerFrame=2;
				msg=msg+"/";
			}
			else if (spinnerFrame==2)
			{
				spinnerFrame=3;
				msg=msg+"|";
			}
			else if (spinnerFrame==3)
			{
				spinnerFrame=0;
				msg=msg+"\\";
			}
			// the below code of clearing the pattern from the console and displaying
			// the current pattern.
			System.out.print("\r" + emptyPattern);
			System.out.print("\r" + msg);
			
			// the below code checks whether the banner message is to be printed in 
			// forward order or reverse order
			if (System.currentTimeMillis()>= changeTime)
			{
				// Every waitTime ms the dotted banner grows by one up to patternLength characters,
				// then shrinks back to one, and repeats.
				if (msg.trim().length() == patternLength && forward == true)
				{
					forward = false;
				}
				else if (msg.trim().length() == 1 && forward == false)
				{
					forward = true;
				}
				if (forward==true)
				{
					msg="."+msg;
				}
				else
				{
					msg=msg.substring(1,msg.length());
				}
				changeTime=System.currentTimeMillis()+waitTime;
			}

			try {
				// Spinner frame rate: about 14 updates per second.
				Thread.sleep(70);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * @return the initialized
	 */
	public static boolean isInitialized() {
		return initialized;
	}
	/**
	 * @param inited the initialized to set
	 */
	public static void setInitialized(boolean inited) {
		// Sets the flag that stops the loop, then clears the spinner line and prints the collected
		// messages.
		ConsoleProgressBar.initialized = inited;
		if(inited){
			System.out.print("\r" + emptyPattern);
    		System.out.print("\r");
    		System.out.println(ConsoleProgressBar.initMessages);
		}
	}
	/**
	 * @return the initMessages
	 */
	public String getInitMessages() {
		return initMessages;
	}
	/**
	 * @param initMesg the message to append, or an empty string to reset the messages
	 */
	public static void setInitMessages(String initMesg) {
		// An empty string resets the messages; any other text is appended on a new line.
		if(initMesg.equals("")){
			ConsoleProgressBar.initMessages = initMesg;
		}else{
			ConsoleProgressBar.initMessages += "\n" + initMesg;
		}
	}
}
