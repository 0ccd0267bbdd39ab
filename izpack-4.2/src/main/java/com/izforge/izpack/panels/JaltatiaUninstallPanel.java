/*
 * Runs the uninstall or rollback of the packs selected in the install data and shows progress on
 * three bars: files, pack versions and packs. On activation it locks Next and starts a worker
 * thread that, for each pack, maps Pack copies to uninstaller JAR paths and runs each JAR through
 * JaltatiaInstallerBase.runUninstaller with this panel as the progress handler. The uninstaller's
 * callbacks arrive on that worker thread and push bar and label changes to the Swing event thread
 * through invokeAndWait. The counters noOfFiles, noOfPackVersions and noOfPacks are shared between
 * the worker and those event-thread updates as the denominators shown on the bars. When every pack
 * is done, stopAction fills the bars, unlocks Next and marks the panel validated.
 */
package com.izforge.izpack.panels;

import com.jaltatia.panther.installer.JaltatiaInstallerBase;
import com.jaltatia.panther.inventory.IInventoryUtil;
import com.jaltatia.panther.inventory.InventoryUtil;
import com.jaltatia.panther.inventory.beans.Version;
import com.jaltatia.panther.installer.JaltatiaInstaller;
import com.jaltatia.panther.installer.Pack;
import com.izforge.izpack.gui.IzPanelLayout;
import com.izforge.izpack.gui.LabelFactory;
import com.izforge.izpack.installer.InstallData;
import com.izforge.izpack.installer.InstallerFrame;
import com.izforge.izpack.installer.IzPanel;
import com.izforge.izpack.util.AbstractUIProgressHandler;
import com.izforge.izpack.util.Debug;
import org.apache.commons.io.FileUtils;

import java.awt.Dimension;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Customized Uninstaller panel that runs the uninstaller of each selected pack version
 * and shows the progress of files, pack versions and packs. <br>
 */
public class JaltatiaUninstallPanel extends IzPanel implements
		AbstractUIProgressHandler, Runnable
{

	private static final long serialVersionUID = 1L;

	/**
	 * The main top label, Headline this panel if you will.
	 */
	protected JLabel tipLabel = null;

	/**
	 * The file label.
	 */
	protected JLabel fileLabel = null;

	/**
	 * The PackVersion label.
	 */
	protected JLabel packVersionLabel = null;

	/**
	 * The pack label.
	 */
	protected JLabel packLabel = null;

	/**
	 * The file progress bar.
	 */
	protected JProgressBar fileProgressBar = null;

	/**
	 * The overall progress bar.
	 */
	protected JProgressBar packProgressBar = null;

	/**
	 * The PackVersion progress bar.
	 */
	protected JProgressBar packVersionProgressBar = null;

	/**
	 * Read by isValidated. panelActivate sets it true as soon as the worker thread starts, and
	 * stopAction sets it again from the event thread, so it is volatile.
	 */
	private volatile boolean validated = false;

	/**
	 * Denominator for fileProgress text. startAction and startFileExecutionAction set it before
	 * the per-file callbacks arrive.
	 */
	private int noOfFiles = 0;

	/**
	 * Denominator for the version bar text: 1 in rollback, otherwise the number of non-patch
	 * versions that were collected for the current pack.
	 */
	private int noOfPackVersions = 0;

	private int noOfPacks = 0;

	/**
	 * Decided in panelActivate before the worker starts. It picks between rolling back the current
	 * version and uninstalling every recorded version.
	 */
	private boolean rollback = false;
	
	/**
	 * Holds the absolute file path of the uninstaller JAR being run. It stays null until the first
	 * JAR that exists is reached.
	 */
	private String packUninstallerURL = null;

	/**
	 * The constructor.
	 *
	 * @param parent The parent.
	 * @param idata  The installation data.
	 */
	public JaltatiaUninstallPanel( InstallerFrame parent, InstallData idata )
	{
		// Rows are added top to bottom: tip, file label, file bar, gap, version label, version
		// bar, gap, pack label, pack bar.
		super( parent, idata, new IzPanelLayout() );

		tipLabel = LabelFactory.create( parent.langpack
				.getString("JaltatiaUninstallPanel.tip"),
				parent.icons.getImageIcon( "information" ), JLabel.LEADING );
                
		add( tipLabel, IzPanelLayout.getDefaultConstraint(7) );
                
		fileLabel = LabelFactory.create( " ", // Need whitespace to properly size the panel
				JLabel.LEADING );
		add( fileLabel, IzPanelLayout.getDefaultConstraint(7) );

		// We prepare our progressbar
		fileProgressBar = new JProgressBar();
		fileProgressBar.setStringPainted( true );
		// This placeholder text stays until startAction or startFileExecutionAction writes a "0 /
		// n" count.
		fileProgressBar.setString( parent.langpack.getString( "InstallPanel.begin" ) );
		fileProgressBar.setValue( 0 );
		add( fileProgressBar , IzPanelLayout.getDefaultConstraint(7));
		
		add(IzPanelLayout.createParagraphGap());

		packVersionLabel = LabelFactory.create( "Pack Version progress",
				parent.icons.getImageIcon( "information" ), JLabel.LEADING );
                
		add( packVersionLabel, IzPanelLayout.getDefaultConstraint(7) );

		// We prepare our progressbar
		packVersionProgressBar = new JProgressBar();
		packVersionProgressBar.setStringPainted( true );
		packVersionProgressBar.setString( "" );
		packVersionProgressBar.setValue( 0 );
		add( packVersionProgressBar, IzPanelLayout.getDefaultConstraint(7) );

		add(IzPanelLayout.createParagraphGap());

        packLabel = LabelFactory.create( parent.langpack
                .getString("JaltatiaUninstallPanel.progress"),
                parent.icons.getImageIcon( "information" ), JLabel.LEADING );
        
		add( packLabel, IzPanelLayout.getDefaultConstraint(7) );

		// We prepare our progressbar
		packProgressBar = new JProgressBar();
		packProgressBar.setStringPainted( true );
		packProgressBar.setString( "" );
		packProgressBar.setValue( 0 );
		add( packProgressBar, IzPanelLayout.getDefaultConstraint(7) );

		// Must follow the last add so the layout helper sizes all rows together.
		getLayoutHelper().completeLayout();
	}
	

	/*
	 * (non-Javadoc)
	 *
	 * @see com.izforge.izpack.installer.IzPanel#isValidated()
	 */
	public boolean isValidated()
	{
		return validated;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.izforge.izpack.installer.IzPanel#panelActivate()
	 */
	public void panelActivate()
	{
		// Any value of the Uninstall variable other than exactly "rollback" means a full
		// uninstall.
		rollback = "rollback".equals(idata.getVariable("Uninstall"));

		if (rollback)
		{
			tipLabel.setText(idata.langpack.getString("JaltatiaUninstallPanel.rollback.tip"));
		}

		/*
		 * Set the panel to standard size, crop the dimension if necessary. (We
		 * do not resize here, because the containing window should not be any
		 * bigger than the biggest panel you have, but maybe shorter.)
		 */
		Dimension dim = parent.getPanelsContainerSize();
		// The width is cut by a quarter and the height is fixed. For example, an 800-wide
		// container gives 800 - 200 = 600 by 150.
		dim.width -= (dim.width / 4);
		dim.height = 150;
		setMinimumSize( dim );
		setMaximumSize( dim );
		setPreferredSize( dim );

		// Next stays locked until stopAction unlocks it at the end of the run.
		this.parent.lockNextButton();

		// The bars stay indeterminate until the worker knows the pack and version counts.
		packProgressBar.setIndeterminate( true );
		fileProgressBar.setIndeterminate( true );
		if ( rollback )
		{
			// A rollback handles one version per pack, so the version row is hidden.
			packVersionLabel.setVisible( false );
			packVersionProgressBar.setVisible( false );
		}
		else
		{
			packVersionProgressBar.setIndeterminate( true );
		}

		// The work runs off the event thread. run and the progress callbacks use
		// SwingUtilities.invokeAndWait, which throws an Error when called from the event thread
		// itself.
		Thread uninstallerThread = new Thread( this, "Uninstaller" );
		uninstallerThread.start();

		validated = true;
	}

	@SuppressWarnings ( "unchecked" )
	public void run()
	{

		IInventoryUtil inventoryUtil = InventoryUtil.getInventory();
		// Expects the attribute to hold an ArrayList of Pack. Its size becomes the pack bar
		// maximum.
		List< Pack > packs = ( ArrayList< Pack > ) idata
				.getAttribute( "SelectedPacks" );

		try
		{
			// invokeAndWait blocks until the bar range is set, so later updates see maximum = pack
			// count.
			SwingUtilities.invokeAndWait( new Runnable() {

				public void run()
				{
					packProgressBar.setMinimum( 0 );
					packProgressBar.setMaximum( packs.size() );
					packProgressBar.setIndeterminate( false );
				}

			} );
		}
		catch ( Exception e )
		{
			Debug.error( e.toString() );
			e.printStackTrace();
		}
		noOfPacks = packs.size();

		int packNumber = 0;
		Pack packObj = null;
		for ( Pack pack : packs )
		{

			// Shows packs finished so far. With three packs, the first iteration reads "0 / 3".
			packProgressBar.setString( packNumber + " / "
					+ Integer.toString( noOfPacks ) );

			// Maps each Pack copy to its uninstaller JAR path. HashMap iteration does not follow
			// insertion order, so versions may run in a different order than the inventory lists
			// them.
			Map< Pack, String > uninstallers = new HashMap< Pack, String >();
			String filePath = null;
			// set when a version of this pack is not uninstalled: its metadata stays
			boolean failed = false;
			// Metadata directory of the pack's selected version. In rollback its uninstaller.jar
			// is the only one run.
			String packUninstallerDir = JaltatiaInstallerBase
					.generatePackMetadataPath( pack.id, pack.getVersion(), null );
			// Fresh copy of the selected pack with null in the tenth argument. The per-version
			// clones below derive from this object.
			packObj = new Pack( pack.name, pack.id, pack.getVersion(),
					pack.description, pack.osConstraints, pack.dependencies,
					pack.required, pack.preselected, pack.loose, null,
					pack.uninstall );
			// call rollback logic instead of uninstall
			packVersionProgressBar.setMinimum( 0 );
			if ( rollback )
			{
				filePath = packUninstallerDir + File.separator
						+ "uninstaller.jar";
				uninstallers.put( packObj, filePath );

				List< Version > installedVersions = inventoryUtil.getPackVersions( pack.id );
				String currPackVersion = packObj.getVersion();
				// The version to roll back to: the highest installed version below the current one.
				Version prev = null;
				// Picks the highest installed version strictly below the current one. Example:
				// installed 1.0, 1.2 and 2.0 with current 2.0 gives 1.2. prev stays null when no
				// lower version exists, and the next step needs one.
				for ( Version v : installedVersions )
				{
					if ( v.compareTo( new Version( currPackVersion ) ) < 0 && ( prev == null || v.compareTo( prev ) > 0 ) )
						prev = v;
				}
				String prevPackVersion = prev.toString();

				// build the UUR file name from the first three version parts, each padded to two digits
				String currVersionStr = "";
				String prevVersionStr = "";
				StringTokenizer stCurrPackVersion = new StringTokenizer( currPackVersion, "." );
				StringTokenizer stPrevPackVersion = new StringTokenizer( prevPackVersion, "." );
				int i=0;
				 while(stCurrPackVersion.hasMoreTokens() && stPrevPackVersion.hasMoreTokens() && i != 3) {
					 i++;
					 String tmpCurrVerToken = stCurrPackVersion.nextToken().trim();
					 String tmpPrevVerToken = stPrevPackVersion.nextToken().trim();
					 if ( tmpCurrVerToken.length() == 1 )
		             {
						 tmpCurrVerToken = "0" + tmpCurrVerToken;
		             }
					 if ( tmpPrevVerToken.length() == 1 )
		             {
						 tmpPrevVerToken = "0" + tmpPrevVerToken;
		             }
					 currVersionStr = currVersionStr + tmpCurrVerToken;
					 prevVersionStr = prevVersionStr + tmpPrevVerToken;
				}
				// The variable is named after the pack id, for example "<id>_UUR_FILE" =
				// "020110_020009".
				idata.setVariable(pack.id + "_UUR_FILE", currVersionStr + "_" + prevVersionStr);

				Version newVersion = new Version( currPackVersion );
				Version oldVersion = new Version( prevPackVersion );
				try
				{
					// The install type of the current version relative to the previous one,
					// upper-cased. If it throws, the variable is simply not set.
					idata.setVariable( pack.id + "_INSTALLTYPE", ( newVersion
							.getInstallationType(oldVersion) ).toUpperCase() );
				}
				catch (Exception e)
				{
				}
				// One version is counted so the hidden version bar and its text stay consistent.
				noOfPackVersions = 1;
				packVersionProgressBar.setMaximum( 1 );
			}
			else
			{

				int versionCount = 0;
				// Every inventory version is collected except those whose install type is the
				// string "patch".
				for ( Version version : inventoryUtil.getPackVersions( pack.id ) )
				{
					// Create new pack object and set version and then add to
					// uninstaller map
					if ( !"PATCH".toLowerCase().equals(
							inventoryUtil.getInstallType( version.toString() ) ) )
					{
						versionCount++;
						filePath = 
								JaltatiaInstallerBase.generatePackMetadataPath( pack.id,
										version.toString(), null ) + File.separator + "uninstaller.jar";
						
						try
						{
							// Each version gets its own cloned key, copied from the previous
							// clone, so each uninstaller keeps its own version string.
							packObj = (Pack) packObj.clone();							
							packObj.setVersion( version.toString() );
						}
						catch ( CloneNotSupportedException e )
						{
						}
						uninstallers.put( packObj, filePath );
					}
				}
				// The anonymous runnable needs a final copy of the count.
				final int packVersions = versionCount;
				try
				{
					SwingUtilities.invokeAndWait( new Runnable() {
						public void run()
						{
							packVersionProgressBar.setValue( 0 );
							packVersionProgressBar.setMaximum( packVersions );
							packVersionProgressBar.setString( "0"+" / " + Integer.toString( packVersions ) );
						}
					} );
				}
				catch ( Exception e )
				{
					Debug.error( e.toString() );
					e.printStackTrace();
				}
				noOfPackVersions = versionCount;
			}

			packVersionProgressBar.setIndeterminate( false );

			// Restarts at zero for each pack. It advances after a run, even a failed one, but not
			// when the JAR is missing.
			int versionCount = 0;
			for ( Pack currPack : uninstallers.keySet() )
			{
				packVersionLabel.setText( "Version: " + currPack.name+" - "+currPack.getVersion() );

				// uninstaller JAR of this pack version
				File uninstallerFile = new File( uninstallers.get( currPack ) );

				// A missing uninstaller JAR is shown as an error and leaves this version installed;
				// the packs and versions still waiting are processed.
				if ( !uninstallerFile.exists() )
				{
					Debug.error( "Uninstaller JAR not found." );
					emitError( parent.langpack.getString( "installer.error" ), "Uninstaller JAR not found: " + uninstallerFile );
					failed = true;
					continue;
				}

				try
				{
				    // The absolute path is kept so callers can read it through
				    // getPackUninstallerURL.
				    packUninstallerURL = uninstallerFile.getAbsolutePath();
					// runUninstaller calls back into startAction, progress, fileProgress and the
					// other handler methods on this worker thread.
					JaltatiaInstallerBase.runUninstaller( currPack, uninstallerFile, this, rollback );
					// This deletes this version's metadata directory after its run, and queues
					// it for deletion again; a failed run keeps it.
					FileUtils.deleteQuietly( uninstallerFile.getParentFile() );
					// The directory is also queued on the installer's filesToBeDeleted list, in
					// addition to the immediate delete.
					JaltatiaInstaller.panther.filesToBeDeleted.add( uninstallerFile.getParent() );
				}
				catch ( Exception e )
				{
					Debug.error( e );
					e.printStackTrace();
					emitError( parent.langpack.getString( "installer.error" ), e.toString() );
					failed = true;
				}
				updatePackVersionProgressBar( currPack.name+" - "+currPack.getVersion(), ++versionCount );
			}
			// After a whole pack is uninstalled, its folder (with its patches' folders) goes too.
			if ( !rollback && !failed )
			{
				// Removes <installPath>/Uninstaller/<pack id> only on a full uninstall where every
				// version succeeded.
				FileUtils.deleteQuietly( new File( idata.getInstallPath() + File.separator
						+ "Uninstaller" + File.separator + pack.id ) );
			}

			// Counts the pack as done whether or not its versions succeeded.
			updatePackProgressBar( pack.name, ++packNumber );
		}

		// Cleanup runs only when the inventory returns an empty list; a null list skips it. It
		// removes installdata, the Uninstaller directory, and top-level files whose names contain
		// one of the three substrings, so "notes.txt.bak" also matches.
		if (inventoryUtil.getInstalledPacks() != null && inventoryUtil.getInstalledPacks().size() == 0) {
			FileUtils.deleteQuietly(new File(inventoryUtil.getInstallPath() + File.separator
					+ "installdata"));
			FileUtils.deleteQuietly(new File(inventoryUtil.getInstallPath() + File.separator
					+ "Uninstaller"));
			File[] files = new File(inventoryUtil.getInstallPath()).listFiles(new FilenameFilter()
			{
				public boolean accept(File dir, String name)
				{
					return (name != null && (name.contains(".installationinformation") || name.contains(".txt") || name.contains(".properties")));
				}
			});
			// listFiles returns null when the path is not a readable directory.
			if (files != null)
			{
				int size = files.length;
				for (int i = 0; i < size; i++)
					files[i].delete();
			}
		}

		// Runs after every pack, even when some versions failed, so Next is always released.
		this.stopAction();

	}
	
	/**
	 * Adds the given URL to the system class loader through reflection, unless it is already there.
	 */
    public void addURL(URL url) throws IOException {

    	// The cast needs the system class loader to be a URLClassLoader, as on Java 8 and earlier.
    	// Otherwise a ClassCastException is thrown outside the try.
    	URLClassLoader urlClassLoader = (URLClassLoader) ClassLoader
				.getSystemClassLoader();
		URL urls[] = urlClassLoader.getURLs();
		for (int i = 0; i < urls.length; i++) {
			// The match compares string forms ignoring case, so a URL that differs only in case is
			// treated as present.
			if (urls[i].toString().equalsIgnoreCase(url.toString())) {
				Debug.log("URL " + url + " is already in the CLASSPATH");
				return;
			}
		}
		Class<URLClassLoader> clazz = URLClassLoader.class;
		try {
			// Reaches the protected URLClassLoader.addURL by reflection. Any failure is rethrown
			// as IOException.
			Method method = clazz.getDeclaredMethod("addURL",
					new Class[] { URL.class });
			method.setAccessible(true);
			method.invoke(urlClassLoader, new Object[] { url });
			return;
		} catch (Throwable t) {
			Debug.error(t.getMessage());
			throw new IOException("Error, could not add URL to system classloader");
		}
    }

	/*
	 * (non-Javadoc)
	 *
	 * @see com.izforge.izpack.util.AbstractUIProgressHandler#nextStep(java.lang.String,
	 *      int, int)
	 */
	public void nextStep( String step_name, int step_no, int no_of_substeps )
	{
		;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.izforge.izpack.util.AbstractUIProgressHandler#progress(int,
	 *      java.lang.String)
	 */
	public void progress( final int substep_no, final String message )
	{

		try
		{
			SwingUtilities.invokeAndWait( new Runnable(){

				public void run()
				{
					// substep_no counts from zero, so the first substep fills one unit. The bar
					// text is left unchanged.
					fileProgressBar.setValue( substep_no + 1 );
					fileLabel.setText( message );
					revalidate();
					repaint();
				}

			} );
		}
		catch ( Exception e )
		{
			Debug.error( e );
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.izforge.izpack.util.AbstractUIProgressHandler#setSubStepNo(int)
	 */
	public void setSubStepNo( int no_of_substeps )
	{
		;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.izforge.izpack.util.AbstractUIProgressHandler#startAction(java.lang.String,
	 *      int)
	 */
	public void startAction( String name, final int no_of_steps )
	{
		// Later progress calls fill the bar in units of this step count.
		noOfFiles = no_of_steps;

		try
		{
			SwingUtilities.invokeAndWait( new Runnable(){

				public void run()
				{
					tipLabel.setText( "Removing Files" );
					fileProgressBar.setIndeterminate( false );
					fileProgressBar.setMinimum( 0 );
					fileProgressBar.setMaximum( no_of_steps );
					fileProgressBar.setString( "0" + " / " + Integer.toString( no_of_steps ) );
					revalidate();
					repaint();
				}

			} );
		}
		catch ( Exception e )
		{
			Debug.error( e );
			e.printStackTrace();
		}

	}

	/*
	 * update the pack progress bar
	 *
	 * @param name
	 *
	 * @param stepNo
	 */
	public void updatePackProgressBar( final String name, final int stepNo )
	{
		try
		{
			SwingUtilities.invokeAndWait( new Runnable() {
				public void run()
				{
					packProgressBar.setValue( stepNo );
					// Text uses noOfPacks. For example, stepNo 2 of 3 reads "2 / 3".
					packProgressBar.setString( stepNo + " / " + Integer.toString( noOfPacks ) );
					revalidate();
					repaint();
				}
			} );
		}
		catch ( Exception e )
		{
			Debug.error( e );
			e.printStackTrace();
		}
	}

	/*
	 * update the PackVersion progress bar
	 *
	 * @param name
	 *
	 * @param stepNo
	 */
	public void updatePackVersionProgressBar( final String name, final int stepNo )
	{
		try
		{
			SwingUtilities.invokeAndWait( new Runnable() {
				public void run()
				{
					// Replaces the label with the version just finished, read against
					// noOfPackVersions.
					packVersionLabel.setText( "Version: " + name );
					packVersionProgressBar.setValue( stepNo );
					packVersionProgressBar.setString( stepNo + " / " + Integer.toString( noOfPackVersions ) );
					revalidate();
					repaint();
				}
			} );
		}
		catch ( Exception e )
		{
			Debug.error( e );
			e.printStackTrace();
		}
	}

	/*
	 *
	 * @param max
	 */
	public void startFileExecutionAction( final int max )
	{

		// Resets the file bar for the next batch of executed files; later fileProgress calls are
		// read against this max.
		noOfFiles = max;

		try
		{
			SwingUtilities.invokeAndWait( new Runnable(){

				public void run()
				{
					fileProgressBar.setIndeterminate( false );
					tipLabel.setText( "Executing Files" );
					fileProgressBar.setMinimum( 0 );
					fileProgressBar.setMaximum( max );
					fileProgressBar.setValue( 0 );
					fileProgressBar.setString( "0" + " / " + max );
					revalidate();
					repaint();
				}

			} );
		}
		catch ( Exception e )
		{
			Debug.error( e );
			e.printStackTrace();
		}
	}

	/*
	 *
	 * @param val
	 *
	 * @param msg
	 */
	public void fileProgress( final int val, final String msg )
	{

		try
		{
			SwingUtilities.invokeAndWait( new Runnable(){

				public void run()
				{
					// val counts from zero. For example, val 4 with noOfFiles 20 shows 5 and "5 /
					// 20".
					fileProgressBar.setValue( val + 1 );
					fileProgressBar.setString( val + 1 + " / "
							+ Integer.toString( noOfFiles ) );
					fileLabel.setText( msg );
					revalidate();
					repaint();
				}

			} );
		}
		catch ( Exception e )
		{
			Debug.error( e );
			e.printStackTrace();
		}

	}

	/*
	 *
	 * @param val
	 *
	 * @param totalCount
	 *
	 * @param msg
	 */
	public void fileRestoreProgress( final int val, final int totalCount, final String msg )
	{

		try
		{
			SwingUtilities.invokeAndWait( new Runnable(){

				public void run()
				{
					fileProgressBar.setIndeterminate( false );
					tipLabel.setText( "Restoring Files" );
					// Unlike fileProgress, val is shown as given, against the caller's totalCount
					// rather than noOfFiles.
					fileProgressBar.setValue( val );
					fileProgressBar.setString( val + " / "
							+ Integer.toString( totalCount ) );
					fileLabel.setText( msg );
					revalidate();
					repaint();
				}

			} );
		}
		catch ( Exception e )
		{
			Debug.error( e );
			e.printStackTrace();
		}

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.izforge.izpack.util.AbstractUIProgressHandler#stopAction()
	 */
	public void stopAction()
	{
		try
		{
			SwingUtilities.invokeAndWait( new Runnable() {

				public void run()
				{
					// Previous is locked so the finished run cannot be re-entered.
					parent.releaseGUI();
					parent.lockPrevButton();

					// A maximum of 0 comes from startAction receiving zero steps. Raising it to 1
					// lets the bar show as full.
					int fileBarMax = fileProgressBar.getMaximum();
					if ( fileBarMax < 1 )
					{
						fileBarMax = 1;
						fileProgressBar.setMaximum( fileBarMax );
					}
					fileProgressBar.setValue( fileBarMax );
					fileProgressBar.setString( parent.langpack .getString( "JaltatiaUninstallPanel.finished" ) );
					fileProgressBar.setEnabled( false );

					packProgressBar.setValue( packProgressBar.getMaximum() );
					packProgressBar.setString( packProgressBar.getMaximum() + " / " + packProgressBar.getMaximum() );
					if ( rollback )
					{
						packLabel.setText( parent.langpack .getString( "rollback.processing.finished" ) );
					}
					else
					{
						packLabel.setText( parent.langpack .getString( "uninstall.processing.finished" ) );
					}
					packProgressBar.setEnabled( false );

					packVersionProgressBar.setValue( packVersionProgressBar
							.getMaximum() );
					packVersionProgressBar.setString( packVersionProgressBar.getMaximum() + " / " + packVersionProgressBar.getMaximum() );
					if ( rollback )
					{
						packVersionLabel.setText( parent.langpack.getString( "rollback.processing.finished" ) );
					}
					else
					{
						packVersionLabel.setText( parent.langpack .getString( "uninstall.processing.finished" ) );
					}
					packVersionProgressBar.setEnabled( false );

					tipLabel.setText( " " );
					tipLabel.setEnabled( false );
					fileLabel.setText( " " );
					fileLabel.setEnabled( false );
					packVersionLabel.setText( " " );
					packVersionLabel.setEnabled( false );

					parent.unlockNextButton( true );
					// Quit is disabled so the user leaves through Next; panelDeactivate enables it
					// again.
					quitButton().setEnabled( false );
					// Lets the frame close without confirmation now that the work is over.
					idata.canClose = true;
					validated = true;
				}

			} );
		}
		catch ( Exception e )
		{
			Debug.error( e );
			e.printStackTrace();
		}
	}
	
	/**
	 * Leaving for the finish panel, whose Done (the quit button) ends the run.
	 */
	public void panelDeactivate()
	{
		// Re-enables quit that stopAction disabled, so the following panel can end the run.
		quitButton().setEnabled( true );
	}

	/**
	 * InstallerFrame keeps its quit button in a protected field.
	 */
	private JButton quitButton()
	{
		try
		{
			// The field is read by name from InstallerFrame itself. Any reflection failure becomes
			// an IllegalStateException.
			Field quit = InstallerFrame.class.getDeclaredField( "quitButton" );
			quit.setAccessible( true );
			return (JButton) quit.get( parent );
		}
		catch ( Exception e )
		{
			throw new IllegalStateException( e );
		}
	}

	/**
	 * Returns the absolute path of the last uninstaller JAR started, or null before any run.
	 */
	public String getPackUninstallerURL() {
		return packUninstallerURL;
	}
	
	/**
	 * Gives callers the installer frame that hosts this panel.
	 */
	public InstallerFrame getParentFrame() {
		return this.parent;
	}

}
