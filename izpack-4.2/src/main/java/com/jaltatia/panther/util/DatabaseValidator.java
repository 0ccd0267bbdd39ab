package com.jaltatia.panther.util;

import com.izforge.izpack.panels.ProcessingClient;
import com.izforge.izpack.panels.Validator;

public class DatabaseValidator implements Validator
{
    /**
     * Validates the address entered in the first field of the client
     * @param client Reference to ProcessingClient object which gives access to the field contents
     * @return boolean true if the address is valid else false
     */
    public boolean validate(ProcessingClient client)
    {
        boolean isValid = false;
        try
        {
            // Only field 0 is checked; it is trimmed before validation.
            isValid = (new ValidatorUtil()).validateAddress(client.getFieldContents(0).trim());
        }
        catch (Exception ex)
        {
            // Do nothing since we are returning false from here.
        }
        return isValid;
    }
}
