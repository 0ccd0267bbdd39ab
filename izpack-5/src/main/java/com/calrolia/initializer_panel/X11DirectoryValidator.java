/*
 * Accepts user input as an X11 library directory only when the path is non-empty and holds both
 * libX11.so and libXss.so files, as checked by PanelUtils.
 */
package com.calrolia.initializer_panel;

import com.izforge.izpack.panels.userinput.processorclient.ProcessingClient;
import com.izforge.izpack.panels.userinput.validator.Validator;
import com.calrolia.initializer_panel.util.PanelUtils;

import java.io.File;

public class X11DirectoryValidator implements Validator {

    @Override
  public boolean validate(ProcessingClient client) {
    String path = client.getText();
    if (path.length() == 0) {
      return false;
    }
    File baseDir = new File(path);

    return PanelUtils.isX11Directory(baseDir);
  }
}
