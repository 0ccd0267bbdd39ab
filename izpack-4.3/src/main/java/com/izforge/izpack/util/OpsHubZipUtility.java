package com.izforge.izpack.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Utility to create a zip of any file
 *
 */
public class OpsHubZipUtility
{

    /**
     * Create zip into outputstream and delete the source file afterwards.
     *
     * @param file File instance of the file
     * @param outputStream The outputstream created
     * @throws IOException
     */
    public static void createZipFromFile( File file, OutputStream outputStream ) throws IOException
    {
        // Closing the zip stream closes outputStream too; the finally block closes it again and
        // then deletes the source file, even if zipping failed.
        try(ZipOutputStream zos = new ZipOutputStream( outputStream ))
        {
            FileInputStream fis = new FileInputStream( file );
            // The buffer is sized from available(), which can be zero for an empty file; then read
            // returns 0, the loop ends, and the entry is empty.
            byte[] buffer = new byte[fis.available()];

            ZipEntry zipEntry = new ZipEntry( file.getName() );
            zos.putNextEntry( zipEntry );

            int len = 0;
            while( ( len = fis.read( buffer ) ) > 0 )
            {
                zos.write( buffer, 0, len );
            }
            fis.close();
        }
        finally
        {
            outputStream.close();
            file.delete();
        }
    }

}
