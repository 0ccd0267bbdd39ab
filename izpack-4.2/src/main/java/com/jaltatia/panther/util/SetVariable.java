/*
 * Stores args[1] as installer variable args[0] only when exactly two arguments are given; returns
 * -1 for none, otherwise 0.
 */
package com.jaltatia.panther.util;

import com.izforge.izpack.installer.AutomatedInstallData;

public class SetVariable implements IExecutableClass {
	public int execute(String[] args) {
		
		if(args.length == 0)
			return -1;
			
		if(AutomatedInstallData.getInstance() != null) {
			if(args.length == 2) {
				AutomatedInstallData.getInstance().setVariable(args[0],args[1]);
			}
		}
		
		return 0;
	}
}
