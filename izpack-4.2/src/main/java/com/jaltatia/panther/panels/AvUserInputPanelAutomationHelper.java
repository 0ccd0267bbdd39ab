package com.jaltatia.panther.panels;

import com.jaltatia.panther.installer.JaltatiaInstallData;
import com.jaltatia.panther.installer.JaltatiaInstaller;
import com.jaltatia.panther.installer.JaltatiaPanelAutomation;
import com.izforge.izpack.Pack;
import com.izforge.izpack.Panel;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.ResourceManager;
import com.izforge.izpack.panels.Validator;
import com.izforge.izpack.util.Debug;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import net.n3.nanoxml.NonValidator;
import net.n3.nanoxml.StdXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLBuilderFactory;
import net.n3.nanoxml.XMLElement;

/**
 * Represents the automation aspects of the UserInputPanel.
 *
 * <p/>{@link #runAutomated} calls {@link #isValidated} directly, so a field with an invalid or empty value is not
 * skipped but validated, and the installation is aborted.
 */
public class AvUserInputPanelAutomationHelper
        extends JaltatiaPanelAutomation
{

    /**
     * Shared by every instance; generatePropertyFile writes its fields only while this is 0, so
     * the property file gets them once per run.
     */
    static int count = 0;
    private static final String RULE_RESULT_FORMAT = "resultFormat";
    private static final String RULE_SPECIAL_SEPARATOR = "specialSeparator";
    private static final String RULE_SEPARATOR = "separator";

    /**
     * We don't do anything, since all the work is done by isValidated().
     */
    @Override
    public boolean runAutomated(AutomatedInstallData installData, XMLElement panelRoot)
    {
        // The XML is only checked here; a null validator value, an unsupported resultFormat or a
        // rejected value all make this return false.
        return isValidated(installData, panelRoot);
    }


    /**
     * Determines if the user input was valid.
     *
     * @param installData the internal installer data
     * @param panelRoot   the panel element of the automation data
     *
     * @return true for valid user data, false for invalid user data
     */
    @Override
    public boolean isValidated(AutomatedInstallData installData, XMLElement panelRoot)
    {

        String panelId = panelRoot.getAttribute("id");

        // A panel element without an id is not checked at all and counts as valid.
        if (null == panelId) {
            return true;
        }
        XMLElement panelElement;
        try {
            panelElement = getPanelElement(panelId);
        }
        catch (Exception e) {
            // Do nothing but return true.
            Debug.trace(e);
            // When the spec file cannot be read or has no panel with this id, the panel is treated
            // as valid and nothing is checked.
            return true;
        }

        // Checks if this panel is hidden by regular means
        if (!installData.getRules().canShowPanel(panelId, new Properties()))
        {
            Debug.log("Can not show panel " + panelId);
            return true;
        }

        // Also checks if this panel is hidden by the condition attribute in the xml
        String condition = panelRoot.getAttribute("condition");
        // A panel hidden by its condition is skipped, and so are all its fields.
        if (condition != null && !installData.getRules().isConditionTrue(condition))
        {
            Debug.log("Can not show panel " + panelId);
            return true;
        }

        Vector fieldElements = panelElement.getChildrenNamed("field");
        for (int i = 0; i < fieldElements.size(); i++)
        {
            XMLElement fieldElement = (XMLElement) fieldElements.elementAt(i);

            // If confirmationid exists, then the field marks the password text box.
            // In this case, we don't attempt to validate this field directly;
            // the password confirmation text field that will occur after this one will
            // be used for validation.
            String fieldCondition = null;
            fieldCondition = fieldElement.getAttribute("conditionid");
            boolean fieldFlag;

            // fieldFlag is only assigned here and never read; the condition call matters only for
            // its result in the test.
            if ((fieldCondition == null) || (fieldFlag = installData.getRules().isConditionTrue(fieldCondition)))
            {
                // if the field does not contain a condition, OR
                // if it does and its condition holds true, then
                // we run its validator, if it has one. This way,
                // if it has a conditionid, and it's false, we
                // essentialy do nothing.
                Vector forUnselectedPacks = fieldElement.getChildrenNamed("createForUnselectedPack");
                // A field is skipped when any pack listed under createForUnselectedPack is
                // selected.
                if (itemRequiredForUnselected(forUnselectedPacks, installData))
                {
                    String variableAttribute = fieldElement.getAttribute("variable");
                    // A password field with a non-empty confirmationid is skipped, and so is a
                    // field with no variable. Here getAttribute("type") is called with no null
                    // check, so a field without a type attribute throws.
                    if (!(fieldElement.getAttribute("type").equals("password") && (fieldElement.getAttribute("confirmationid") != null) && (!fieldElement.getAttribute("confirmationid").equals(""))) && variableAttribute != null)
                    {
                        XMLElement validatorElement = fieldElement.getFirstChildNamed("validator");
                        if (validatorElement != null)
                        {
                            String validatorClass = validatorElement.getAttribute("class");
                            Validator validator;
                            try
                            {
                                validator = (Validator) Class.forName(validatorClass).newInstance();
                            }
                            catch (Exception e)
                            {
                                Debug.trace(e);
                                // A validator class that cannot be loaded or made skips only this
                                // field, and the loop goes on to the next field.
                                continue;
                            }

                            String value = installData.getVariable(variableAttribute);
                            // A missing value fails at once, even when the validator would accept
                            // an empty value.
                            if (value == null)
                            { // Variable has not been set in the response file, so the installation fails.
                                Debug.error("Value for " + variableAttribute + " is null");
                                System.out.println("null value specified for variable: " + variableAttribute + " in the response file");
                                JaltatiaInstaller.panther.setInstallStatus("error");
                                return false;
                            }

                            // Now get the param map for this specific field.
                            Map validatorParams = null;
                            Vector paramElements = validatorElement.getChildrenNamed("param");
                            // validatorParams stays null when there are no param children, so
                            // SimpleProcessingClient can get a null map.
                            if (paramElements != null && paramElements.size() > 0)
                            { // Only create the map if it's going to be populated with elements.
                                validatorParams = new HashMap();
                                Iterator iter = paramElements.iterator();
                                while (iter.hasNext())
                                {
                                    XMLElement paramElement = (XMLElement) iter.next();
                                    String paramName = paramElement.getAttribute("name");
                                    String paramValue = paramElement.getAttribute("value");
                                    validatorParams.put(paramName, paramValue);
                                }
                            }

                            String separator = null;
                            XMLElement specElement = fieldElement.getFirstChildNamed("spec");
                            if (specElement != null)
                            {
                                String resultFormat = specElement.getAttribute(RULE_RESULT_FORMAT);
                                // Only specialSeparator is accepted. Any other resultFormat aborts
                                // the install, and a spec without resultFormat leaves the
                                // separator null.
                                if (resultFormat != null && resultFormat.equals(RULE_SPECIAL_SEPARATOR))
                                {
                                    separator = specElement.getAttribute(RULE_SEPARATOR);
                                }
                                else if (resultFormat != null)
                                {
                                    Debug.error("FATAL::" + RULE_RESULT_FORMAT + " other than " + RULE_SPECIAL_SEPARATOR + " is not supported, quitting the installation.");
                                    JaltatiaInstaller.panther.setInstallStatus("error");
                                    return false;
                                }
                            }

                            SimpleProcessingClient processingClient = new SimpleProcessingClient(value, validatorParams, separator);
                            // the validators key their results by the field's variable
                            installData.setAttribute("specRuleFieldVarName", variableAttribute);
                            boolean validationResult = validator.validate(processingClient);
                            if (!validationResult)
                            {
                                String validatorClassName = validatorClass;
                                // JaltatiaInstallData.validatorMap holds a Boolean for each class name. True
                                // means a failure is fatal. False means the failure is accepted
                                // and the next field is checked.
                                if (validatorClassName != null && JaltatiaInstallData.validatorMap != null && JaltatiaInstallData.validatorMap.containsKey(validatorClassName))
                                {
                                    if (((Boolean) JaltatiaInstallData.validatorMap.get(validatorClassName)).booleanValue())
                                    {
                                        JaltatiaInstaller.panther.setInstallStatus("error");
                                        Debug.error("Invalid value for variable: " + variableAttribute);
                                        return false;
                                    }
                                    else
                                    {
                                        continue;
                                    }
                                }
                                else
                                {
                                    JaltatiaInstaller.panther.setInstallStatus("error");
                                    Debug.error("Invalid value for variable: " + variableAttribute);
                                    System.out.println("Invalid/empty value for variable: " + variableAttribute + " in the response file");
                                    return false;
                                }

                            }
                        }  //chk null validator element
                    } // chk for variable not null
                }// chk for isItemRequired
            }
        } //chk for fieldelements loop

        // This is reached only when every checked field passed or was skipped.
        return true;
    }


    /**
     * Reads the user input spec and finds the panel element with the given ID.
     *
     * @param panelId the string ID to use to read the panel element
     *
     * @return the XMLElement representing the panel
     *
     * @throws Exception if the panel is not found
     */
    private XMLElement getPanelElement(String panelId)
            throws Exception
    {

        // The spec is read as a class resource under the resource base path. generatePropertyFile
        // instead reads it through ResourceManager.getInputStream, so the two look it up in
        // different ways.
        String specFileResourceName = ResourceManager.getInstance().resourceBasePathDefaultConstant + "userInputSpec.xml";
        InputStream specStream = getClass().getResourceAsStream(specFileResourceName);

        StdXMLParser parser = new StdXMLParser();
        parser.setBuilder(XMLBuilderFactory.createXMLBuilder());
        parser.setValidator(new NonValidator());
        parser.setReader(new StdXMLReader(specStream));
        XMLElement userInputSpecElement;
        try
        {
            userInputSpecElement = (XMLElement) parser.parse();
        }
        finally
        {
            specStream.close();
        }
        if (userInputSpecElement.hasChildren())
        {
            Vector panelElements = userInputSpecElement.getChildrenNamed("panel");
            for (int i = 0; i < panelElements.size(); i++)
            {
                XMLElement panelElement = (XMLElement) panelElements.elementAt(i);
                String panelIdFromAttribute = panelElement.getAttribute("id");
                // The first panel whose id matches wins, so later duplicates are ignored.
                if ((panelIdFromAttribute != null) && panelId.equals(panelIdFromAttribute))
                    return (panelElement);
            }
        }
        throw new Exception("Panel with ID: " + panelId + " + not found.");
    }

    /**
     * Writes the title comments and the variables of the user input fields to the property file. Runs only on the first
     * call.
     */
    @Override
    public void generatePropertyFile(Properties p, AutomatedInstallData installData)
            throws Exception
    {

        // Only the first call writes anything; count is bumped on every call, so later calls do
        // nothing.
        if (count == 0)
        {
            InputStream input = null;

            input = ResourceManager.getInstance().getInputStream("userInputSpec.xml");
            if (input == null)
            {
                Debug.error("Spec file for UserInput panel does not exist");
                // A missing spec file ends the whole JVM instead of throwing.
                System.exit(1);
            }
            StdXMLParser parser = new StdXMLParser();
            parser.setBuilder(XMLBuilderFactory.createXMLBuilder());
            parser.setValidator(new NonValidator());
            parser.setReader(new StdXMLReader(input));
            XMLElement data = (XMLElement) parser.parse();

            if (data.hasChildren())
            {
                Vector specElements = data.getChildrenNamed("panel");

                for (int i = 0; i < specElements.size(); i++)
                {

                    // data is reused for the current panel element, and then reused again for each
                    // field in the second loop.
                    data = (XMLElement) specElements.elementAt(i);

                    Vector forUnselectedPacks = data.getChildrenNamed("createForUnselectedPack");
                    if (itemRequiredForUnselected(forUnselectedPacks, installData))
                    {
                        String panelId = data.getAttribute("id");

                        boolean panelShown = false;
                        // panelShown stays false when no panel in panelsOrder has this id, so the
                        // panel's fields are left out.
                        for (Object o : installData.panelsOrder)
                        {
                            Panel panel = (Panel) o;
                            String panelCondition = null;
                            if (panel.getPanelid().equals(panelId))
                            {
                                if (panel.hasCondition())
                                {
                                    panelCondition = panel.getCondition();
                                    panelShown = installData.getRules().isConditionTrue(panelCondition);
                                }
                                else
                                {
                                    panelShown = true;
                                }

                                break;
                            }

                        }

                        // Title comments for all title fields are put first, then the variables;
                        // the Properties hash order decides where they show up in the file.
                        if (panelShown)
                        {
                            Vector fields = data.getChildrenNamed("field");
                            for (int j = 0; j < fields.size(); j++)
                            {
                                XMLElement element = (XMLElement) fields.elementAt(j);
                                String type = element.getAttribute("type");
                                if ((type != null) && type.equals("title"))
                                {
                                    String title = element.getAttribute("txt");
                                    if (title != null)
                                    {
                                        String comment = "# " + title;

                                        // The comment line is stored as a key with a null value.
                                        // Hashtable rejects null values, so this depends on p's
                                        // own put accepting them.
                                        p.put(comment, null);

                                    }
                                }

                            }
                            for (int j = 0; j < fields.size(); j++)
                            {
                                data = (XMLElement) fields.elementAt(j);

                                // It makes no sense for the user to supply a value
                                // for a confirmation field -- we skip it just like
                                // a field whose conditionid is false.

                                String fieldCondition = null;
                                fieldCondition = data.getAttribute("conditionid");
                                boolean fieldFlag;
                                // The same skips as isValidated: a false conditionid, a selected
                                // createForUnselectedPack, or a confirming password field. Unlike
                                // isValidated, fields with no validator are written too.
                                if ((fieldCondition == null) || (fieldFlag = installData.getRules().isConditionTrue(fieldCondition)))
                                {
                                    forUnselectedPacks = data.getChildrenNamed("createForUnselectedPack");
                                    if (itemRequiredForUnselected(forUnselectedPacks, installData))
                                    {

                                        if (!(data.getAttribute("type").equals("password") && (data.getAttribute("confirmationid") != null) && (!data.getAttribute("confirmationid").equals(""))))
                                        {
                                            String variable = data.getAttribute("variable");
                                            if (variable != null)
                                            {
                                                // A variable that is not set is written as an empty
                                                // string.
                                                String val = installData.getVariable(variable) == null ? "" : installData.getVariable(variable);
                                                // On Windows each backslash is doubled, so that
                                                // reading back the properties format gives the
                                                // single backslash again. For example, C:\app is
                                                // written as C:\\\\app and read back as C:\app.
                                                if (System.getProperty("os.name").toLowerCase().startsWith("windows"))
                                                    val = val.replace(File.separator, "\\\\");
                                                p.put(variable, val);


                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }

                }

            }

        }
        count++;
    }

    /**
     * Returns true when packs is empty or when none of the listed packs is selected. A pack entry
     * with no name attribute matches nothing, unless a selected pack has an empty name.
     */
    private boolean itemRequiredForUnselected(Vector packs, AutomatedInstallData idata)
    {

        if (packs.size() == 0)
            return true;

        for (int i = 0; i < idata.selectedPacks.size(); ++i)
        {
            String selected = ((Pack) idata.selectedPacks.get(i)).name;
            for (int k = 0; k < packs.size(); ++k)
            {
                String required = ((XMLElement) packs.elementAt(k)).getAttribute("name", "");
                if (selected.equals(required))
                {
                    // one of the listed packs is selected,
                    // so the item is not created
                    return false;
                }
            }
        }
        // None of the listed packs is selected, so the item shall be included.
        return true;
    }
}
