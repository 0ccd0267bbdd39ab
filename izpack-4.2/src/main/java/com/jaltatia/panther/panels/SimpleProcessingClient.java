package com.jaltatia.panther.panels;

import com.izforge.izpack.panels.ProcessingClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * ProcessingClient implementation for typical dynamic validation validate call.
 *
 */
public class SimpleProcessingClient implements ProcessingClient
{
	
	/*
	 * validator parameters 
	 */
    private Map validatorParams;

    /*
     * the text field content
     */
    private String contents;

    /*
     * separator for using multiple fields. 
     */
    private String separator;

    /*
     * tokenized contents according to separator param
     */
    private List<String> inputFields = new ArrayList<String>();

    /**
     * Shared by every instance; validators write the message last shown on the UI here, so it is
     * overwritten by whichever validation ran last.
     */
    public static String errorMsg = "";

    /**
     * constructor
     *
     * @param contents value to check
     * @param validatorParams parameters for the dynamic validator
     * @param separator separator splitting the contents into fields, or null for a single field
     */
    public SimpleProcessingClient(String contents, Map validatorParams, String separator)
    {
        this.contents = contents;
        this.validatorParams = validatorParams;
        this.separator = separator;
        populateInputField();
    }

    /**
     * parses the given text content to be checked on separator into collection 
     */
    private void populateInputField()
    {
        // With no separator the whole contents are one field, even when empty or null.
        if ( separator == null ){
            inputFields.add(contents);
            return;
        }
        try {
            // StringTokenizer treats every character of separator as a delimiter and never returns
            // empty tokens, so "a,,b" with "," yields two fields, not three.
            StringTokenizer st = new StringTokenizer(contents, separator);
            while (st.hasMoreTokens()){
                String fieldContent = st.nextToken();
                if (fieldContent != null && !fieldContent.equals(""))
                {
                    inputFields.add(fieldContent);
                }
            }
        } catch (Exception ex){
            // Any failure while tokenizing (for example null contents) falls back to the whole
            // text as a single field.
            inputFields.add(contents);
            return;
        }
    }

    /**
     * returns the validator parameters
     */
    public Map getValidatorParams()
    {
        // Callers never get null here; an absent map is replaced by a new empty one on each call.
        if ( validatorParams == null )
            return new HashMap();
        else
            return validatorParams;
    }

    /**
     * gets the content of a single field identified by the index.
     *
     * @param index to get the field for.
     * @throws ArrayIndexOutOfBoundsException
     */
    public String getFieldContents(int index) throws ArrayIndexOutOfBoundsException
    {
        // Valid indexes are 0 to getNumFields()-1; anything else throws instead of returning null.
        if (index >= 0 && index <= inputFields.size()-1)
        {
           return inputFields.get(index);
        }
        throw new ArrayIndexOutOfBoundsException("No Input Field available for index " + index);
    }

    /**
     * returns the count of fields in contents
     */
    public int getNumFields()
    {
        return inputFields.size();
    }

    /**
     * returns the whole field content
     */
    public String getText()
    {
        return this.contents;
    }

    /**
     * if any params present for dynamic validation
     */
    public boolean hasParams()
    {
        if(validatorParams == null || validatorParams.size() == 0 )
            return false;
        return true;
    }

	/**
	 * @return the errorMsg
	 */
	public static String getErrorMsg() {
		return errorMsg;
	}

	/**
	 * @param errorMsg the errorMsg to set
	 */
	public static void setErrorMsg(String errorMsg) {
		SimpleProcessingClient.errorMsg = errorMsg;
	}

	
}
