package com.jaltatia.panther.compiler;

import com.izforge.izpack.compiler.CompilerException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.n3.nanoxml.IXMLReader;
import net.n3.nanoxml.NonValidator;
import net.n3.nanoxml.StdXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLBuilderFactory;
import net.n3.nanoxml.XMLElement;
import net.n3.nanoxml.XMLWriter;

/**
 * This class reads an IzPack installation file, adds a dummy automated
 * installation resource and the Jaltatia listeners to it, and writes the result
 * to a temporary installation file.
 */
public class PreCompiler {


	public static final String IZPACK_VERSION = "3.11.0";

	private String filename;

	private String basedir;

	private XMLElement data;

	private String installText;

	public static final String VERSION = "1.0";

	int exitCode = 1;
	
	File base;

	/**
	 * The constructor.
	 * 
	 * @param filename
	 *            The installation configuration XML file name.
	 * @param basedir
	 *            The base directory.
	 * 
	 * @exception CompilerException
	 *                Description of the Exception
	 */
	public PreCompiler(String filename, String basedir)
			throws CompilerException {
		this.filename = filename;
		this.basedir = basedir;
	}

	/**
	 * Takes IzPack's compiler arguments (install file first, base directory after -b), prepares the
	 * install file and compiles the prepared one with IzPack's compiler in this JVM, which keeps the
	 * prepared files until it exits.
	 */
	public static void main(String[] args) throws Exception {
		String dir = ".";
		for (int i = 1; i < args.length - 1; i++)
			if ("-b".equals(args[i]))
				dir = args[i + 1];
		args[0] = new PreCompiler(args[0], dir).process();
		com.izforge.izpack.compiler.Compiler.main(args);
	}

	/**
	 * The main processing method.
	 * 
	 * @return the path of the generated installation file
	 * 
	 * @exception Exception
	 * 
	 */
	public String process() throws Exception {

		// Determine base path in absolute form
		base = new File(basedir);
		// Making the path absolute lets the error message and the generated files name the full
		// directory.
		base = base.getAbsoluteFile();

		// Base directory must be exist and it must be a directory
		if (!base.canRead() || !base.isDirectory())
			throw new CompilerException("Invalid base directory: " + base);

		// Parsing
		this.getXMLTree();

		// get the result XMLElement
		modifyInstallXML(data);
		
		return generateNewInstallXML();
	}

	private void modifyInstallXML(XMLElement data) throws InterruptedException, IOException {
		// Both modifiers change the same tree in place, so generateNewInstallXML sees the resource
		// and the listener.
		ModifyResources mdRes = new ModifyResources(data, base);
		mdRes.getModifiedResourceElement();
		
		ModifyListeners modifyListeners  = new ModifyListeners(data, base);
		modifyListeners.getModifiedListenerElement();
		
	}

	private String generateNewInstallXML() throws IOException {
		
		// The fixed name means each run overwrites the previous temp_install.xml in basedir; it is
		// deleted at JVM exit.
		File outputInstallXML = new File(basedir, "temp_install.xml");
		outputInstallXML.deleteOnExit();
		FileOutputStream out = null;
		// A failure to open or write is printed and thrown, so no missing or partial file is
		// compiled.
		try {
			out = new FileOutputStream(outputInstallXML);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		}
		XMLWriter writer = new XMLWriter(out);

		try {
			writer.write(data);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		return outputInstallXML.toString();
	}

	/**
	 * Reads from filename when set, otherwise from installText; with neither a CompilerException
	 * is thrown.
	 */
	protected void getXMLTree() throws CompilerException, IOException {
		IXMLReader reader = null;
		if (filename != null) {
			File file = new File(filename);
			file = file.getAbsoluteFile();
			// Readability is checked on the absolute file, but the stream is opened with the name
			// as given, relative to the working directory.
			if (file.canRead())
				reader = new StdXMLReader(new FileInputStream(filename));
			else
				throw new CompilerException("Invalid file: " + file);
		} else if (installText != null) {
			reader = StdXMLReader.stringReader(installText);
		} else
			throw new CompilerException(
					"Neither install file nor text specified");

		StdXMLParser parser = new StdXMLParser();
		parser.setBuilder(XMLBuilderFactory.createXMLBuilder());
		parser.setReader(reader);
		parser.setValidator(new NonValidator());
		try {
			data = (XMLElement) parser.parse();
		} catch (Exception x) {
			throw new CompilerException("Error parsing installation file", x);
		}
		// The root name is compared ignoring case, so Installation is accepted too.
		if (!"installation".equalsIgnoreCase(data.getName()))
			parseError(data, "this is not an IzPack XML installation file");
	}

	/**
	 * Throws a parse error. The parse error message has the parse error file,
	 * the line number and the given text.
	 * 
	 * @param element
	 *            The bad element.
	 * @param msg
	 *            The error message.
	 * 
	 * @exception CompilerException
	 *                Description of the Exception
	 */
	protected void parseError(XMLElement element, String msg)
			throws CompilerException {
		// The message has the form file:line: msg, using the line number kept by the parser.
		throw new CompilerException(filename + ":" + element.getLineNr() + ": "
				+ msg);
	}

	public String getBasedir() {
		return basedir;
	}

	public void setBasedir(String basedir) {
		this.basedir = basedir;
	}

	public XMLElement getData() {
		return data;
	}

	public void setData(XMLElement data) {
		this.data = data;
	}
}
