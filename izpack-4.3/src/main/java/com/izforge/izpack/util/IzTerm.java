package com.izforge.izpack.util;

import java.io.IOException;

import org.jboss.aesh.terminal.POSIXTerminal;

public class IzTerm extends POSIXTerminal
{

    private Shell shell;

    public IzTerm(Shell shell)
    {
        this.shell = shell;
    }

    @Override
    public int[] read() throws IOException
    {
        // Only a read of exactly one newline sets the flag; a newline among other input does not.
        int[] ret = super.read();
        // A lone newline means the user finished entering a line
        if (ret.length == 1 && ret[0] == '\n')
        {
            shell.lineRead = true;
        }
        return ret;
    }
}
