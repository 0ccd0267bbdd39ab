package com.jaltatia.panther.util;

import com.jaltatia.panther.installer.JaltatiaInstallData;
import com.jaltatia.panther.panels.SimpleProcessingClient;
import com.izforge.izpack.Panel;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.panels.ProcessingClient;
import com.izforge.izpack.panels.Validator;
import com.izforge.izpack.util.NotEmptyValidator;

import java.util.HashMap;
import java.util.List;

/**
 * This class is used to validate the Port fields on InputPanel.
 */
public class JaltatiaPortValidator implements Validator {
	
	/**
	 * Maps panel id plus field variable name to the port last accepted for that field; shared by
	 * all fields so one port cannot be given twice.
	 */
	static HashMap<String,String> existPortMap = new HashMap<String,String>();
	//This is to track whether installer is going forward with user selection or modified selection
	static List alreadySelectedPacksList = null;
	
	/**
	 * Validates the Port fields
	 */
	public boolean validate(ProcessingClient client) {
		
		AutomatedInstallData installData = AutomatedInstallData.getInstance();
		// Concatenating with "" turns a missing attribute into the string "null", so fieldVarName
		// is never null below.
		String fieldVarName = installData.getAttribute("specRuleFieldVarName")+"";
		
		//If user goes backward and thereby the selction gets changed then clear the existPortMap 
		if(alreadySelectedPacksList != installData.selectedPacks){
			existPortMap.clear();
      		alreadySelectedPacksList = installData.selectedPacks;
		}
		
		boolean isValid = true;
		try{
			String panelId = getCurrPanelId(installData);
			
			boolean isNotEmpty = (new NotEmptyValidator()).validate(client);
	        
			if(!isNotEmpty){
	        	installData.setVariable("msgId", "true");
	        	return false;
	        }
			/* Without a panel id or field variable name there is nothing more to check.
			 */
			if(panelId == null || fieldVarName == null) {return isValid; }
			String portKey = panelId+fieldVarName;
			
			/* If this panel field is validated previously and user has modified the 
			 * corresponding value to this field before navigating to the panel just remove
			 * the old value from existPortMap. 
			 */
			refreshPortMap(portKey);
			
			/* 
			 * Validate the port format.
			 */
			ValidatorUtil validatorUtil = new ValidatorUtil();
			if(!validatorUtil.validatePortFormat(client.getText().trim())){
				installData.setVariable("PortFieldValidationError", installData.langpack.getString("port.range.validate.txt"));
				/* Set error msg to sync up with the message displayed on the 
	        	 * UI.
	        	 */
				SimpleProcessingClient.setErrorMsg(installData.getVariable("PortFieldValidationError"));
				
				/* Record the result of this validator in validatorMap
				 */
				JaltatiaInstallData.validatorMap.put(this.getClass().getName(), true);
				return false;
			}
		   
			/* Validate port to check the OS port range.
			 */
			if(!validatorUtil.validateOSPortFormat(client.getText().trim())){
				installData.setVariable("PortFieldValidationError", installData.langpack.getString("port.osrange.range.validate.txt"));
				
				/* Set the invalid field's corresponding content to false
				 * in validatorMap
				 */
				JaltatiaInstallData.validatorMap.put(this.getClass().getName(), false);
				
				/* Set error msg to sync up with the message displayed on the 
	        	 * UI.
	        	 */
				SimpleProcessingClient.setErrorMsg(installData.getVariable("PortFieldValidationError"));
				
	        	return false;
			}
	        
	        /* This condition is for verification of Port number which is already in use. */
	        if( existPortMap!=null && existPortMap.containsValue(client.getText().trim())){
	        	installData.setVariable("PortFieldValidationError", installData.langpack.getString("port.already.used.validate.txt"));
	        	
				/* Set the invalid field's corresponding content to false
				 * in validatorMap
				 */
				JaltatiaInstallData.validatorMap.put(this.getClass().getName(), false);
				
	        	/* Set error msg to sync up with the message displayed on the 
	        	 * UI.
	        	 */
				SimpleProcessingClient.setErrorMsg(installData.getVariable("PortFieldValidationError"));
				
	        	return false;
	        }else{
	        	//If vaidation of port field is successful then put it in existPortMap
	        	existPortMap.put(portKey, client.getText().trim());
			}
		}catch(Exception ex){
			isValid = false;
		}
		return isValid;
	}
	
	/**
	 * If this panel field is validated previously and user has modified the 
	 * corresponding value to this field before navigating to the panel just remove
	 * the old value from existPortMap. 
	 */
	private void refreshPortMap(String portkey){
		if(portkey !=null && existPortMap!=null &&  existPortMap.containsKey(portkey)){
			existPortMap.remove(portkey);
		}
	}
	
	private String getCurrPanelId(AutomatedInstallData installData){
     	int curPanelNumber = installData.curPanelNumber;
     	List panelsOrderList = installData.panelsOrder;
     	Panel panel = null;
     	if(panelsOrderList != null){
     	  // Throws when curPanelNumber is outside panelsOrder; the catch in validate then rejects
     	  // the field.
     	  panel = (Panel)panelsOrderList.get(curPanelNumber);
     	}
     	return ((panel != null) ? panel.getPanelid() : null);
     }
}
