package com.jaltatia.panther.installer;

import com.izforge.izpack.LocaleDatabase;
import com.izforge.izpack.Pack;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.ResourceManager;
import com.izforge.izpack.rules.Condition;
import com.izforge.izpack.rules.RulesEngine;
import com.izforge.izpack.util.AbstractUIProcessHandler;
import com.izforge.izpack.util.Debug;
import com.izforge.izpack.util.IoHelper;
import com.izforge.izpack.util.OsConstraint;
import com.izforge.izpack.util.VariableSubstitutor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import net.n3.nanoxml.NonValidator;
import net.n3.nanoxml.StdXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLBuilderFactory;
import net.n3.nanoxml.XMLElement;

/**
 * Runs the jobs of one panel entry in CAFPanel.Spec.xml: the entry whose order attribute equals
 * instanceNumber or whose id equals panelID. Jobs run in spec order and stop at the first one that
 * fails.
 */
public class CAFWorker implements Runnable
{
    private static final String SPEC_RESOURCE_NAME = "CAFPanel.Spec.xml";
    private final VariableSubstitutor vs;

    private final ArrayList jobs = new ArrayList();
    private boolean result = true;
    /**
     * Static so the nested OutputMonitor can write to it. Every worker shares this one log file,
     * and the last run to open a file replaces it.
     */
    private static PrintWriter logfile = null;
    private String logfiledir = null;
    /** To write progress */
    protected AbstractUIProcessHandler handler;

    /** Shortcut to installdata */
    protected AutomatedInstallData idata;
    
    private String instanceNumber;
    private String panelID;
    
    /**
     * Static so ExecutableFile can reach it. Both constructors assign it.
     */
    private static LocaleDatabase langpack = null;

    /**
     * The constructor.
     * 
     * @param instanceNumber
     *            the order in which processing is to be run
     */
    public CAFWorker(AutomatedInstallData idata, AbstractUIProcessHandler handler, String instanceNumber) throws IOException
    {
        this.handler = handler; // required for progress event processing

        this.idata = idata;

        this.instanceNumber = instanceNumber;

        this.vs = new VariableSubstitutor(idata.getVariables());
        
        langpack = idata.langpack;
        
    }	 // end constructor
    
    /**
     * The constructor.
     * 
     * @param panelID
     *            the id of the panel whose processing is to be run
     * @param instanceNumber
     *            the order in which processing is to be run
     */
    public CAFWorker(AutomatedInstallData idata, AbstractUIProcessHandler handler, String panelID, String instanceNumber) throws IOException
    {
        this.handler = handler; 
        this.idata = idata;
        this.vs = new VariableSubstitutor(idata.getVariables());
        langpack = idata.langpack;
        this.panelID = panelID;
        this.instanceNumber = instanceNumber;
       
       
    }	 
    
    public String getInstanceNumber() {
        return instanceNumber;
    }
    
    public void setInstanceNumber(String instanceNumber) {
        this.instanceNumber = instanceNumber;
    }
    
    public String getPanelID() {
		return panelID;
	}

	public void setPanelID(String panelID) {
		this.panelID = panelID;
	}

	/**
     * Reads the metadata from the xml spec.
     * 
     * @return true if the spec was read successfully
     * @throws IOException
     */
    private boolean readSpec() throws IOException
    {

        InputStream input;
        try
        {
            input = ResourceManager.getInstance().getInputStream(SPEC_RESOURCE_NAME);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        StdXMLParser parser = new StdXMLParser();
        parser.setBuilder(XMLBuilderFactory.createXMLBuilder());
        parser.setValidator(new NonValidator());
        XMLElement data = null;
        try
        {
            parser.setReader(new StdXMLReader(input));
            data = (XMLElement) parser.parse();
        }
        catch (Exception e)
        {
            System.err.println("Error parsing XML specification for processing.");
            System.err.println(e.toString());
            Debug.error("Error parsing XML specification for processing.");
            Debug.error(e.toString());
            return false;
        }
        // A spec with no children has no panel entries, so reading fails.
        if (data.hasChildren() == false)
        {
            return false;
        }

        Vector specElements = null;
        XMLElement spec = null;

        
        if (data.hasChildren()){
        	 specElements = data.getChildrenNamed("panel");
        	 
        	    for(int i=0;i<specElements.size();i++){
        	    	data = (XMLElement) specElements.elementAt(i);
        	    	String attribute = data.getAttribute("order");
        	    	String panelattribute = data.getAttribute("id");
        	    	// The first matching entry wins. instanceNumber must be non-null whenever an
        	    	// entry has an order attribute. A null panelID only turns off matching by id.
        	    	if ((attribute != null && instanceNumber.equals(attribute)) || (panelattribute != null && panelID != null && panelID.equals(panelattribute))) {
        	    		spec = data;
        	             input.close();
        	             break;
        	       }
        	    }
       }

       
       

        // With no matching entry, the jobs list is left as it was and reading still counts as
        // success. run then processes whatever jobs are already listed, which is none for a new
        // worker.
        if (spec != null)
        {
            XMLElement lfd = spec.getFirstChildNamed("logfiledir");
            if (lfd != null)
            {
                logfiledir = lfd.getContent();
            }
            // Cleared so that reading the spec again does not duplicate jobs.
            jobs.clear();

            Iterator job_it = spec.getChildrenNamed("job").iterator();
            while (job_it.hasNext())
            {
                XMLElement job_el = (XMLElement) job_it.next();

                String conditionid = job_el.getAttribute("conditionid");
                if (conditionid != null)
                {
                    Debug.trace("Condition for job.");
                    Condition cond = RulesEngine.getCondition(conditionid);

                    // An unknown condition id yields null, and the job runs as if it had no
                    // condition.
                    if ((cond != null) && (!cond.isTrue()))
                    {
                        Debug.trace("condition is not fulfilled.");
                        continue; // Condition given but not true
                    }
                }
                Debug.trace("Condition is fulfilled or not existent.");

                Vector forPacks = job_el.getChildrenNamed("executeForPack");
                // A job limited by executeForPack runs only if one of those packs is selected.
                if (!jobRequiredFor(forPacks))
                {
                    continue;
                }

                List constraints = OsConstraint.getOsList(job_el);
                /*
                 * The given job shall not be executed for the actual OS
                 */
                if (!OsConstraint.oneMatchesCurrentSystem(constraints))
                {
                    continue;
                }

                List ef_list = new ArrayList();
                String job_name = job_el.getAttribute("name", "");
                Iterator ef_it = job_el.getChildrenNamed("executefile").iterator();
                while (ef_it.hasNext())
                {

                    XMLElement ef = (XMLElement) ef_it.next();
                    // Get the name of the executable to execute
                    String ef_name = ef.getAttribute("name");
                    if (ef_name == null || ef_name.length() == 0)
                    {
                        System.err.println("missing \"name\" attribute for <executefile>");
                        Debug.error("missing \"name\" attribute for <executefile>");
                        // One executefile without a name fails the whole read, so run starts no
                        // job at all.
                        return false;
                    }

                    // check the expected return value of the executed file
                    String onFaliure = ef.getAttribute("failure");
                    // Starts as EXECUTE_ABORT, so any failure value other than abort, warn or
                    // success ends up as abort.
                    int faliure = ExecutableFile.EXECUTE_ABORT;

                    // default when no failure behaviour is given
                    if (onFaliure == null){
                        faliure = ExecutableFile.EXECUTE_NONE;
                    }else{
                    	// A value containing $ names a variable, and everything after the first
                    	// character is taken as its name. For example, "$ON_FAIL" looks up
                    	// ON_FAIL. An unset variable falls back to EXECUTE_NONE.
                    	if(onFaliure.contains("$")){
        					String variable = onFaliure.substring(1, onFaliure.length());
        					onFaliure = idata.getVariable(variable);
        				}

                    if(onFaliure == null){
                    	faliure = ExecutableFile.EXECUTE_NONE;
                    }else if (onFaliure.equals("abort")){
                        faliure = ExecutableFile.EXECUTE_ABORT;
                    }else if (onFaliure.equals("warn")){
                        faliure = ExecutableFile.EXECUTE_WARN;
                    }else if (onFaliure.equals("success")){
                        faliure = ExecutableFile.EXECUTE_NONE;
                    }
                    }

                    List args = new ArrayList();
                    Iterator arg_it = ef.getChildrenNamed("arg").iterator();
                    while (arg_it.hasNext())
                    {
                        XMLElement arg_el = (XMLElement) arg_it.next();
                        String arg_val = arg_el.getContent();
                        args.add(arg_val);
                    }

                    // Name and arguments keep their raw text here. Variables in them are
                    // substituted only when the file runs.
                    ef_list.add(new ExecutableFile(ef_name, args, faliure));
                }
                jobs.add(new ProcessingJob(job_name, ef_list));
            }
        }
        
        return true;
    }	 

    /**
     * Processing Thread.
     * 
     * @see java.lang.Runnable#run()
     */
    public void run()
    {   
        try
        {
            if (!readSpec())
            {
                System.err.println("Error parsing XML specification for processing.");
                Debug.error("Error parsing XML specification for processing.");
                result = false;
                handler.finishProcessing();
                return;
            }
        }
        catch (IOException ioe)
        {
            System.err.println(ioe.toString());
            Debug.error(ioe.toString());
            result = false;
            handler.finishProcessing();
            return;
        }

        if (logfiledir != null)
        {
            // Variables in the configured directory are resolved only now, at run time.
            logfiledir = IoHelper.translatePath(logfiledir, new VariableSubstitutor(idata.getVariables()));

            String appName = idata.getVariable("APP_NAME");
            // Output file
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_hh.mm.ss");
            Date date = new Date();

            if(appName != null)
            {
            	// The range A-z also covers [, \, ], ^ and `, so backslashes survive the first
            	// replace and the second replace turns them into underscores. For example, "My
            	// App" becomes "my_app" after lowercasing.
            	appName = appName.replaceAll("[^-a-zA-z0-9_]", "_").replaceAll("\\\\", "_");
            }
            else
            {
            	appName = "";
            }
            
            appName = appName.toLowerCase();
            
            String logFileName = appName + "_" + "process_panel" + "_" + dateFormat.format(date) + ".log"; 
            String logFilePath = new File(logfiledir, logFileName).getAbsolutePath();

            try
            {
                File lf = new File(logFilePath);
                // Auto-flush is on, so each line the monitors print is flushed at once. If opening
                // fails, processing continues without a new log file.
                logfile = new PrintWriter(new FileOutputStream(lf), true);
            }
            catch (IOException e)
            {
                Debug.error(e);
            }

        }

        // The progress total is the number of jobs.
        handler.startProcessing(jobs.size());
        ProcessingJob pj;
        Iterator job_it = jobs.iterator();
        while (job_it.hasNext())
        {
            pj = (ProcessingJob) job_it.next();
            handler.startProcess(pj.name);
            // result keeps the outcome of the last job run. The loop stops at the first failure,
            // so later jobs never run.
            result = pj.run(handler, vs);
            handler.finishProcess();

            if (!result)
            {
                break;
            }
        }
        handler.finishProcessing();
        if (logfile != null)
        {
            logfile.close();
        }

    }

    /**
     * Starts the (usually potentially long running) processing in an extra Thread
     */
    public void startThread()
    {
        // Returns at once. getResult is meaningful only after the handler receives
        // finishProcessing.
        Thread processingThread = new Thread(this, "processing thread");
        processingThread.start();
    }

    /**
     * Get result of processing.
     * 
     * @return Result.
     */
    public boolean getResult()
    {
        // Stays true until a job fails or the spec cannot be read.
        return result;
    }

    /**
     * A job represents the actions required to process List of really proccesable objects.
     * 
     */
    private static class ProcessingJob implements Processable
    {

        /** The name. */
        public String name;

        private final List processables;

        /**
         * The constructor.
         * 
         * @param name
         *            The configured name of this job.
         * @param proccessables
         *            Object with real things todo.
         */
        public ProcessingJob(String name, List proccessables)
        {
            this.name = name;
            this.processables = proccessables;
        }

        /**
         * Runs each file in order and stops at the first failure. A job with no files succeeds.
         */
        public boolean run(AbstractUIProcessHandler handler, VariableSubstitutor vs)
        {
            Processable pr;
            Iterator pr_it = processables.iterator();
            boolean result = true;
            while (pr_it.hasNext())
            {
                pr = (Processable) pr_it.next();
                result = pr.run(handler, vs);
                if (!result)
                { // Don't run further processes if one has failed
                    break;
                }
            }
            return (result);
        }
    }

    /**
     * A class wrapping an executable for execution.
     * 
     */
    private static class ExecutableFile implements Processable
    {

        private final String filename;

        private final List arguments;

        /** The identfier for the FAILURE behaviour */
        public final int onfaliure;

        protected AbstractUIProcessHandler handler;

        /** Constants for possible onfailure actions */
        public static final int EXECUTE_ABORT = 0;

        public static final int EXECUTE_WARN = 1;

        public static final int EXECUTE_NONE = 3;

        /**
         * The constructor.
         * 
         * @param fn
         *            The executable filename.
         * @param args
         *            Arguments for the file to execute.
         * @param onfaliure
         *            behaviour on faliure.
         */
        public ExecutableFile(String fn, List args, int onfaliure)
        {
            this.filename = fn;
            this.arguments = args;
            this.onfaliure = onfaliure;
        }

        /**
         * This method is a part of the Processable interface.
         * 
         * @return true on success, otherwise return false.
         */
        public boolean run(AbstractUIProcessHandler handler, VariableSubstitutor vs)
        {
            this.handler = handler;
            Process p;
            // Slot 0 holds the executable, and the arguments follow in spec order.
            String[] params = new String[this.arguments.size() + 1];

            if (params != null && params.length > 0)
            {
                params[0] = vs.substitute(filename, "plain");
            }
            
            int i = 1;
            // Fill up our array that we use for the exec call with the arguments for the executable
            for (Iterator arg_it = this.arguments.iterator(); arg_it.hasNext();)
            {
                params[i++] = vs.substitute((String) arg_it.next(), "plain");
            }

            try
            {
                if (params != null && params.length > 0)
                {
                    Debug.log("Started executing " + params[0]);
                }
                // The array form starts the program directly with no shell, so each argument
                // arrives as one word.
                p = Runtime.getRuntime().exec(params);

                // read stderr and stdout
                OutputMonitor stdoutMon = new OutputMonitor(this.handler, p.getInputStream(), false);
                OutputMonitor stderrMon = new OutputMonitor(this.handler, p.getErrorStream(), true);

                // Both streams are drained on their own threads so the child never blocks on a
                // full pipe. Daemon threads do not keep the JVM alive if a read hangs.
                Thread stdoutThread = new Thread(stdoutMon);
                Thread stderrThread = new Thread(stderrMon);
                stdoutThread.setDaemon(true);
                stderrThread.setDaemon(true);
                stdoutThread.start();
                stderrThread.start();
                try
                {
                    int exitStatus;
                    exitStatus = p.waitFor();
                    // after the command has terminated, we wait for the monitors to finish
                    // monitoring the streams
                    stopMonitor(stdoutMon, stdoutThread);
                    stopMonitor(stderrMon, stderrThread);

                    // Now that we have it all, log the results...
                    String[] output = new String[2];

                    output[0] = stdoutMon.toString();
                    Debug.trace("stdout:");
                    Debug.trace(output[0]);

                    output[1] = stderrMon.toString();
                    Debug.trace("stderr:");
                    Debug.trace(output[1]);

                    String message = output[0] + "\n" + output[1];
                    // Passwords are masked before the text can be shown anywhere.
                    message=JaltatiaInstallerBase.replacePassword(message);

                    // A length of 1 means both outputs were empty and only the joining newline
                    // remains.
                    if(message.length()==1)
                    {
                    	message=langpack.getString("file.execute.fail.message")+this.filename+".";
                    }
                    
                    // In the preinstall stage a non-zero exit sets the preinstall status to error.
                    // A warning is counted in every other stage, and in preinstall only in gui
                    // mode. With failure "abort" it also fails the job and the install, unless
                    // "-c true" asked to continue on failure.
                    if (exitStatus != 0)
                    {
                        if(JaltatiaInstaller.panther.getInstallStage().equals("preinstall")){
                            JaltatiaInstaller.panther.setPreInstallStatus("error");
                         }
                         
                         if (JaltatiaInstaller.panther.getInstallationMode().equals("gui") && JaltatiaInstaller.panther.getInstallStage().equals("preinstall"))
                         {
                             JaltatiaInstallData.install_warnings_count++;
                         }
                         
                         if (!JaltatiaInstaller.panther.getInstallStage().equals("preinstall"))
                         {
                             JaltatiaInstallData.install_warnings_count++;
                         }

                         if (onfaliure == EXECUTE_ABORT && !JaltatiaInstaller.panther.isContinueOnFailure())
                         {
                             JaltatiaInstaller.panther.setInstallStatus("error");
                             handler.emitError("execution failed", message);
                             Debug.error(message);
                             return false;
                         }
                    }
                    else
                    {
                        Debug.log("Execution of " + filename + " Completed");
                    }
                }
                catch (InterruptedException ie)
                {
                    // clean up the process.
                    p.destroy();
                    // An interruption or an I/O error fails the file's job, which stops later
                    // files and jobs.
                    JaltatiaInstaller.panther.setInstallStatus("error");
                    handler.emitError("process interrupted", ie.toString());
                    Debug.error("process interrupted\n" + ie.toString());
                    return false;
                }
            }
            catch (IOException ioe)
            {
                JaltatiaInstaller.panther.setInstallStatus("error");
                handler.emitError("I/O error", ioe.toString());
                Debug.error("I/O error\n" + ioe.toString());
                return false;
            }

            return true;
        }

        /**
         * Signal a monitor to stop and wait for it to complete.
         * 
         * @param m
         *            The monitor to stop.
         * @param t
         *            The thread of the monitor.
         */
        private void stopMonitor(OutputMonitor m, Thread t)
        {
            // The flag is checked only after a line is read, so a monitor blocked in readLine
            // needs the interrupt below. In the worst case this waits about 1 s per stream.
            m.doStop();
            long softTimeout = 500; // TODO: parameterize this?
            try
            {
                t.join(softTimeout); // not guaranteed to stop
            }
            catch (InterruptedException e)
            {
            }
            if (!t.isAlive())
                return;

            // thread is still running, likely blocked at input.readLine()
            // so we will interrupt it.
            t.interrupt();
            long hardTimeout = 500; // TODO: parameterize this?
            try
            {
                t.join(hardTimeout); // not guaranteed to stop
            }
            catch (InterruptedException e)
            {
            }
            // Possibly thread is hung in a native method that doesn't respect
            // Java interrupts, we can't do much more than wait.
        }

        /**
         * This class reads an InputStream line by line and passes each line, with passwords masked, to the handler, the debug log and the log file.
         * 
         */
        public static class OutputMonitor implements Runnable
        {

            /** The flag whether this OutputMonitor was created for stderr or not. */
            private boolean stderr = false;

            private final AbstractUIProcessHandler handler;

            private final BufferedReader reader;

            /** Stop flag. */
            private Boolean stop = false;

            /** The lines read, for the message of a failed file. */
            private final StringBuilder output = new StringBuilder();

            /**
             * The constructor.
             * 
             * @param handler
             *            The UIProccesHandler to log output informations.
             * @param is
             *            The source input stream.
             * @param stderr
             *            An flag indicating whether this OutputMonitor was created for stderr or not.
             */
            public OutputMonitor(AbstractUIProcessHandler handler, InputStream is, boolean stderr)
            {
                this.stderr = stderr;
                // Decodes with the platform default charset.
                this.reader = new BufferedReader(new InputStreamReader(is));
                this.handler = handler;
            }

            /**
             * Monitoring thread.
             * 
             * @see java.lang.Runnable#run()
             */
            public void run()
            {
                try
                {
                    String line;
                    while ((line = reader.readLine()) != null)
                    {
                        // A line with a password is masked; the others keep their spacing.
                        String masked = JaltatiaInstallerBase.replacePassword(line);
                        line = masked.contains("*****") ? masked : line;
                        this.handler.logOutput(line, this.stderr);
                        Debug.log(line);
                        output.append(output.length() > 0 ? "\n" : "").append(line);
                        if (logfile != null)
                        {
                            logfile.println(line);
                        }
                        // Checked after each line, so the line just read is still logged, and
                        // output already waiting in the stream is read before stopping.
                        synchronized (stop)
                        {
                            if (stop && !reader.ready())
                            {
                                break;
                            }
                        }
                    }
                }
                catch (IOException ioe)
                {
                    this.handler.logOutput(ioe.toString(), true);
                    if (logfile != null)
                    {
                        logfile.println(ioe.toString());
                    }
                }
            }

            /**
             * The lines read so far.
             */
            public String toString()
            {
                return output.toString();
            }

            /**
             * Signal this OutputMonitor to stop (it can't be guaranteed that it stops).
             */
            public void doStop()
            {
                synchronized (stop)
                {
                    stop = true;
                }
            }
        }

    }

    /**
     * The interface of an processable object. This method defines an method to process any required action for this object.
     */
    interface Processable
    {

        boolean run(AbstractUIProcessHandler handler, VariableSubstitutor vs);

    }

    /**
     * Checks whether this job shall be executed for the given pack.
     * 
     * @param packs
     *            A vectore containing all the pack elements.
     * @return true when job required for at least one selected packs
     */
    private boolean jobRequiredFor(Vector packs)
    {
        // If nothing found, this means all packs are valid
        if (packs.size() == 0)
        {
            // No executeForPack entries means the job applies to every selection of packs.
            return true;
        }

        for (int i = 0; i < idata.selectedPacks.size(); i++)
        {
            String selected = ((Pack) idata.selectedPacks.get(i)).name;

            for (int k = 0; k < packs.size(); k++)
            {
                String required = ((XMLElement) packs.elementAt(k)).getAttribute("name", "");

                // One selected pack matching any listed pack is enough.
                if (selected.equals(required))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the live list, which readSpec clears and refills.
     */
    public ArrayList getJobs(){
    	return this.jobs;
    }
}
