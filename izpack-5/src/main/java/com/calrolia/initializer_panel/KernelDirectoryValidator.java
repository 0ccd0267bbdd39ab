/*
 * Accepts user input as a kernel directory only when the path is non-empty and contains a
 * Module.symvers file. Empty input fails before any file check.
 */
package com.calrolia.initializer_panel;

import com.izforge.izpack.panels.userinput.processorclient.ProcessingClient;
import com.izforge.izpack.panels.userinput.validator.Validator;
import com.calrolia.initializer_panel.util.PanelUtils;

import java.io.File;

public class KernelDirectoryValidator implements Validator {

    @Override
    public boolean validate(ProcessingClient client) {
      String path = client.getText();
      if (path.length() == 0) {
        return false;
      }
        File baseDir = new File(path);
        return PanelUtils.isKernelDirectory(baseDir);
    }
}
