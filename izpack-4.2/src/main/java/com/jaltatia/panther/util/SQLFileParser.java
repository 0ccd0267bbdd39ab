/*
 * Runs the statements of an SQL file through JDBC from the command line. main checks that at least
 * five arguments are present and passes them to parseSQLFile. parseSQLFile opens the file,
 * connects through getDBConnection and picks a statement delimiter. It then splits the file with a
 * Scanner and executes each non-empty piece on the one Statement held in a field, which
 * closeDBConnection releases in the finally block. Failures end the JVM with exit code 1 for the
 * database connection, 2 for the file and 3 for a failing statement.
 */
package com.jaltatia.panther.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLFileParser {
    
    private static final int DB_CONNECT_ERROR = 1;
    private static final int FILE_NOT_FOUND_ERROR = 2;
    private static final int SQL_EXECUTION_ERROR = 3;
    private static boolean USE_DEFAULT_TOKEN_DELIMITER = true;
    /**
     * A statement ends at a semicolon that starts a line; the line break is CRLF when os.name
     * contains "windows" and LF otherwise.
     */
    private static String DEFAULT_TOKEN_DELIMITER = System.getProperty("os.name").toLowerCase().indexOf("windows") > -1 ? 
                                                                   "\r\n;" : "\n;";
    private static String NEW_LINE = System.getProperty("os.name").toLowerCase().indexOf("windows") > -1 ? 
            "\r\n" : "\n";
    /**
     * Appended to the delimiter so that blanks, tabs, line breaks and slashes after the semicolon,
     * up to a line end, are consumed with it; with MULTILINE the $ matches at every line end.
     */
    private static final String TOKEN_REGEX_PATTERN = "[ \r\n\t/]*$";
    private Connection mConnection;
    private Statement mStatement;

    private void usage() {
        
        System.out.println("Usage:" + NEW_LINE + "required command line arguments:" 
                + NEW_LINE + "1. Database Connection URL" + NEW_LINE + "2. Database User Name" + NEW_LINE
                    + "3. Database Password" + NEW_LINE + "4. Database Driver" + NEW_LINE 
                        + "5. Absolute path of the SQL file to execute" + NEW_LINE +  
                        "optional command line arguments:" + NEW_LINE +
                             "6. Token Delimiter");
    
    }
    
    /**
     * Loads the driver class by name so it can register with DriverManager, then opens the
     * connection and one Statement that is reused for all SQL.
     */
    private void getDBConnection(String jdbcDriver,String url, String username, String password)
            throws ClassNotFoundException, SQLException {
        Class.forName(jdbcDriver);
        mConnection = DriverManager.getConnection(url,
                                             username, password);
        mStatement = mConnection.createStatement();
    }
    
    private void executeQuery(String sql) throws SQLException {
        if (mStatement != null && sql != null) {
            mStatement.execute(sql);
        }
    }
    
    private void closeDBConnection() throws SQLException {
        if (mStatement != null) {
            mStatement.close();
        }
        if (mConnection != null) {
            mConnection.close();
        }
    }
    
    public static void main(String[] args) {        
        if(args != null && args.length >= 5) {
            new SQLFileParser().parseSQLFile(args);
        }
        else {
            System.out.println("ERROR : Insufficient number of arguments.....");
            new SQLFileParser().usage();
        }
    }

    public void parseSQLFile(String[] args) {
        File file = null;
        String sql = null;
        try {
            file = new File(args[4]);
        }
        catch(Exception ex) {
            ex.printStackTrace();
            System.exit(FILE_NOT_FOUND_ERROR);
        }
        try {
            // The argument order differs from the parameter order: args[3] is the driver class,
            // args[0] the URL, and args[1] and args[2] the user and password.
            getDBConnection(args[3], args[0], args[1], args[2]);            
        }
        catch(Exception ex) {
            ex.printStackTrace();
            System.exit(DB_CONNECT_ERROR);
        }
        try {
            // A missing sixth argument throws ArrayIndexOutOfBoundsException, which is caught
            // below, so the default delimiter stays in use; a sixth argument equal to the default
            // also keeps it.
            USE_DEFAULT_TOKEN_DELIMITER = DEFAULT_TOKEN_DELIMITER.equals(args[5]);
        }
        catch (Exception ex) {
            USE_DEFAULT_TOKEN_DELIMITER = true;
            
        }
        Scanner scanner = null;
        try {
            try {
                scanner = new Scanner(file);
            } 
            catch (FileNotFoundException fnfEx) {
                fnfEx.printStackTrace();
                System.exit(FILE_NOT_FOUND_ERROR);
            }
            if (USE_DEFAULT_TOKEN_DELIMITER) {
                scanner.useDelimiter(Pattern.compile(DEFAULT_TOKEN_DELIMITER+TOKEN_REGEX_PATTERN, Pattern.MULTILINE));
            }
            else {
                // A custom delimiter is compiled as a regular expression, so characters such as a
                // dot or an asterisk keep their regex meaning.
                scanner.useDelimiter(Pattern.compile(args[5] + TOKEN_REGEX_PATTERN, Pattern.MULTILINE));
                System.out.println("INFO: Using "+ args[5] + " as the token delimiter");
            }            
            while (scanner.hasNext()) {
                sql = scanner.next();                
                // Line breaks inside a statement are turned into spaces only with the default
                // delimiter, e.g. "INSERT INTO t\nVALUES (1)" becomes "INSERT INTO t VALUES (1)".
                if(USE_DEFAULT_TOKEN_DELIMITER) {
                    sql = sql != null ? sql.trim().replaceAll(NEW_LINE," ") :null;
                }
                if(sql != null && !"".equals(sql)) {
                    try {
                        executeQuery(sql.trim());
                    } catch (SQLException sqlEx) {
                        // A failing statement that holds "drop" in any case (an object not there yet)
                        // is skipped and execution continues; any other failing statement ends the run.
                        Pattern pattern = Pattern.compile("[dD][rR][oO][pP]");
                        Matcher matcher = pattern.matcher(sql);
                        if(!matcher.find()) {
                            sqlEx.printStackTrace();
                            System.exit(SQL_EXECUTION_ERROR);
                        }
                    }
                }
            }
        } finally {
            // Runs when the loop ends or an exception escapes it; a failure while closing exits
            // with the connection error code 1.
            if(scanner != null) {
                scanner.close();
            }
            try {
                closeDBConnection();
            }
            catch (SQLException sqlEx) {
                sqlEx.printStackTrace();
                System.exit(DB_CONNECT_ERROR);
            }
        }
    }
}
